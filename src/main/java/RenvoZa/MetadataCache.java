/*
 * Returns a table's column metadata by delegating to the owner's getColumns. When built with
 * caching, results are stored under the table's full name and reused until clear() empties the
 * map; without caching, every call goes to the owner.
 */
package RenvoZa;

import java.util.HashMap;
import java.util.Map;

/**
 * A connection's table metadata, read through the owner and, when caching, kept until cleared.
 */
public class MetadataCache {
    protected final RealDbDataAccess owner;

    private final Map<String, ColumnInfo[]> columns;

    protected MetadataCache(RealDbDataAccess owner, boolean caching) {
        this.owner = owner;
        this.columns = caching ? new HashMap<>() : null;
    }

    public ColumnInfo[] getColumns(TableName table) throws Exception {
        if (this.columns == null) {
            return this.owner.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        }
        String key = table.getFullName();
        ColumnInfo[] result = this.columns.get(key);
        // A null result from the owner is stored but still reads as a miss, so that table is
        // fetched again on the next call.
        if (result == null) {
            result = this.owner.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            this.columns.put(key, result);
        }
        return result;
    }

    public void clear() {
        if (this.columns != null) {
            this.columns.clear();
        }
    }
}
