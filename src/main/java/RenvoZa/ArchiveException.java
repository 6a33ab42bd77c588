package RenvoZa;

/**
 * An invalid archive value; the code tells which check failed.
 */
public class ArchiveException extends RuntimeException {
    /**
     * Set at construction; callers tell failures apart by this number rather than by the message.
     */
    private final int code;

    public ArchiveException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
