package RenvoZa;

/**
 * An operation the provider does not support.
 */
public class NotSupportedException extends RealDbException {
    public NotSupportedException(String message) {
        // Every instance gives its class name as the source.
        super("NotSupportedException", message);
    }
}
