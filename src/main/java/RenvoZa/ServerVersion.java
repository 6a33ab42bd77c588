package RenvoZa;

/**
 * The database server's major and minor version.
 */
public class ServerVersion {
    /**
     * Set once; 12 and 2 stand for 12.2.
     */
    public final int major;

    public final int minor;

    public ServerVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
