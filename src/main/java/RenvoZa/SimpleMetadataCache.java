package RenvoZa;

/**
 * A metadata cache that fills as tables are read.
 */
public class SimpleMetadataCache extends MetadataCache {
    public SimpleMetadataCache(RealDbDataAccess owner) {
        // Passes true to MetadataCache, as the public ScopedMetadataCache constructor does.
        super(owner, true);
    }
}
