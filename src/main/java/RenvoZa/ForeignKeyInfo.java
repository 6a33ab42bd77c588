/*
 * Holds one row of foreign-key metadata: the referenced primary-key column and the referencing
 * column, each with its catalog, schema and table, plus the two key names. Every field is final
 * and set once by the constructor, so an instance never changes after it is built. Getters cover
 * the key sequence, names and columns; deferrability and properties are stored but have no getter
 * here.
 */
package RenvoZa;

/**
 * One column of a foreign key: the referenced (primary key) side and the referencing side.
 */
public class ForeignKeyInfo {
    private final short keySeq;

    private final String pkCatalog;

    private final String pkSchema;

    private final String pkTable;

    private final String pkColumn;

    private final String fkCatalog;

    private final String fkSchema;

    private final String fkTable;

    private final String fkColumn;

    private final String pkName;

    private final String fkName;

    private final int deferrability;

    /**
     * Any value may be kept here; this class neither reads nor exposes it.
     */
    private final Object properties;

    /**
     * Arguments follow field order, with the primary-key side before the foreign-key side; most
     * are Strings, so swapping two of them still compiles, and call sites must keep this order.
     */
    public ForeignKeyInfo(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn, String fkCatalog, String fkSchema,
            String fkTable, String fkColumn, String pkName, String fkName, int deferrability, Object properties) {
        this.keySeq = keySeq;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
        this.pkName = pkName;
        this.fkName = fkName;
        this.deferrability = deferrability;
        this.properties = properties;
    }

    public short getKeySeq() {
        return this.keySeq;
    }

    public String getPkCatalog() {
        return this.pkCatalog;
    }

    public String getPkSchema() {
        return this.pkSchema;
    }

    public String getPkTable() {
        return this.pkTable;
    }

    public String getPkColumn() {
        return this.pkColumn;
    }

    public String getFkCatalog() {
        return this.fkCatalog;
    }

    public String getFkSchema() {
        return this.fkSchema;
    }

    public String getFkTable() {
        return this.fkTable;
    }

    public String getFkColumn() {
        return this.fkColumn;
    }

    public String getPkName() {
        return this.pkName;
    }

    public String getFkName() {
        return this.fkName;
    }
}
