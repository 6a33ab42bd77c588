package RenvoZa;

/**
 * Connection settings: properties by case-insensitive name, and an optional logger.
 */
public interface DataConnection {
    /**
     * ConnectionOptions matches names without regard to case by lowercasing them.
     */
    String getProperty(String name);

    Logger getLogger();
}
