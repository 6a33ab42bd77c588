/*
 * Holds one row of primary-key metadata: the column's position in the key, the key name, and the
 * catalog, schema, table and column it belongs to. Every field is final and set once by the
 * constructor; properties is stored but has no getter here.
 */
package RenvoZa;

/**
 * One column of a table's primary key.
 */
public class PrimaryKeyInfo {
    private final short keySeq;

    private final String keyName;

    private final String catalog;

    private final String schema;

    private final String table;

    private final String column;

    private final Object properties;

    public PrimaryKeyInfo(short keySeq, String keyName, String catalog, String schema, String table, String column, Object properties) {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.properties = properties;
    }

    public short getKeySeq() {
        return this.keySeq;
    }

    public String getKeyName() {
        return this.keyName;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getTable() {
        return this.table;
    }

    public String getColumn() {
        return this.column;
    }
}
