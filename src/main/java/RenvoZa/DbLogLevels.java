package RenvoZa;

/**
 * Log categories; each gives the context for one user connection.
 */
public enum DbLogLevels {
    MAIN, DIAGNOSTIC, BATCH;

    public LogContext forConnection(String connectionId) {
        // The constant's name becomes the category; the third argument is left null.
        return new LogContext(this.name(), connectionId, null);
    }
}
