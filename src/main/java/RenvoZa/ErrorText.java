package RenvoZa;

/**
 * The message of an exception, or of its cause when it has none of its own.
 */
public class ErrorText {
    /**
     * What a null argument gives is up to StringUtils.errorMessage.
     */
    public static String describe(Throwable ex) {
        return StringUtils.errorMessage(ex);
    }
}
