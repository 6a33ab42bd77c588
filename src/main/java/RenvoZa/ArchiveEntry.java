package RenvoZa;

/**
 * Base of the entries of an archive.
 */
public abstract class ArchiveEntry {
    /**
     * One shared zero-length array that subclasses can return instead of allocating new ones.
     */
    protected static final byte[] EMPTY_BYTES = new byte[0];
}
