package RenvoZa;

/**
 * Metadata read through on every call.
 */
public class NoCacheMetadata extends MetadataCache {
    public NoCacheMetadata(RealDbDataAccess owner) {
        // false turns caching off, so every getColumns call reads from the owner.
        super(owner, false);
    }
}
