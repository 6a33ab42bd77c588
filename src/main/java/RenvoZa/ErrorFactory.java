package RenvoZa;

/**
 * Builds error messages from {0}-style patterns, and exceptions carrying them.
 */
public class ErrorFactory {
    public static String format(String message, Object[] args) {
        return StringUtils.format(message, args);
    }

    /**
     * The message is formatted before the exception is built, so the exception holds the final
     * text.
     */
    public static RealDbException create(String source, String message, Object[] args) {
        return new RealDbException(source, format(message, args));
    }
}
