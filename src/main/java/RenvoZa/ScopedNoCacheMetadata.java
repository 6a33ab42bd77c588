package RenvoZa;

/**
 * Scoped metadata read through on every call.
 */
public class ScopedNoCacheMetadata extends ScopedMetadataCache {
    public ScopedNoCacheMetadata(RealDbDataAccess owner, boolean loadIndexes, boolean loadKeys) {
        // Goes through the protected constructor, which passes false to MetadataCache.
        super(owner, loadIndexes);
    }
}
