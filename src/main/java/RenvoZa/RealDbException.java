package RenvoZa;

/**
 * An error of the data access layer, tagged with the part that raised it.
 */
public class RealDbException extends RuntimeException {
    private final String source;

    /**
     * Stays 0 unless the code constructor is used.
     */
    private int code;

    public RealDbException(String source, String message) {
        super(message);
        this.source = source;
    }

    public RealDbException(String source, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
    }

    public RealDbException(int code, String message) {
        // The code constructor always tags the source "RealDbException".
        this("RealDbException", message);
        this.code = code;
    }

    public String getSource() {
        return this.source;
    }

    public int getCode() {
        return this.code;
    }
}
