package RenvoZa;

/**
 * A prepared command with its run settings.
 */
public interface StatementHandle {
    QueryCommand getCommand();

    boolean isPassThrough();

    /**
     * Timeout in seconds; 0 uses the connection's.
     */
    int getTimeout();

    void close() throws Exception;
}
