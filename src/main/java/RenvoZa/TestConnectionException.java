package RenvoZa;

/**
 * testConnection failed; the message carries the driver's reason.
 */
public class TestConnectionException extends RealDbException {
    /**
     * The operation name is always "TestConnection"; only the message varies.
     */
    public TestConnectionException(String message) {
        super("TestConnection", message);
    }
}
