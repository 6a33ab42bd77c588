/*
 * Holds one row of index metadata: the table and index name, one indexed column and whether the
 * index is unique. Fields are final and set only by the constructor, so instances are immutable;
 * only table, name, column and unique have getters, while the rest are stored without being read
 * here.
 */
package RenvoZa;

/**
 * One column of an index.
 */
public class IndexInfo {
    private final String catalog;

    private final String schema;

    private final String table;

    private final String name;

    private final String column;

    private final boolean unique;

    private final boolean approximate;

    private final short type;

    private final String sortOrder;

    private final int ordinal;

    private final Object properties;

    /**
     * Arguments follow field order; no value is checked or defaulted.
     */
    public IndexInfo(String catalog, String schema, String table, String name, String column, boolean unique, boolean approximate, short type,
            String sortOrder, int ordinal, Object properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.column = column;
        this.unique = unique;
        this.approximate = approximate;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinal = ordinal;
        this.properties = properties;
    }

    public String getTable() {
        return this.table;
    }

    public String getName() {
        return this.name;
    }

    public String getColumn() {
        return this.column;
    }

    public boolean isUnique() {
        return this.unique;
    }
}
