package RenvoZa;

/**
 * Receives log messages; a caller may pass none.
 */
public interface Logger {
    /**
     * How params are combined with the message is up to the implementation.
     */
    void log(int level, LogContext context, String message, Object... params);
}
