/*
 * Index lookups depend on a flag fixed when the cache is constructed. With the flag off,
 * getIndexes returns an empty array; with it on, the owner is queried on every call.
 */
package RenvoZa;

/**
 * A metadata cache refilled for a scope; indexes are read only when asked for.
 */
public class ScopedMetadataCache extends MetadataCache {
    private final boolean loadIndexes;

    public ScopedMetadataCache(RealDbDataAccess owner, boolean loadIndexes, boolean loadKeys) {
        super(owner, true);
        this.loadIndexes = loadIndexes;
    }

    protected ScopedMetadataCache(RealDbDataAccess owner, boolean loadIndexes) {
        super(owner, false);
        this.loadIndexes = loadIndexes;
    }

    public IndexInfo[] getIndexes(TableName table) throws Exception {
        if (!this.loadIndexes) {
            // An empty array rather than null, so callers can loop over the result without a null
            // check.
            return new IndexInfo[0];
        }
        return this.owner.getIndexes(table.getCatalog(), table.getSchema(), table.getName());
    }
}
