/*
 * Describes one column of a table or query result with final fields. These cover its position, its
 * owning catalog, schema and table, a JDBC type code, size, precision, scale and several flags,
 * plus free-form properties and a flat attribute list. getTypeName derives a DDL type name from
 * the type code through RealDbDataAccess. getAttribute reads the attribute list as alternating
 * names and values.
 */
package RenvoZa;

import java.util.List;

/**
 * A column of a table or result. The attributes list holds name and value pairs, such as
 * "SystemDataType" and the provider's type name.
 */
public class ColumnInfo {
    /**
     * Position as supplied by the creator; CallResult passes 1-based parameter positions.
     */
    private final int ordinal;

    private final String catalog;

    private final String schema;

    private final String table;

    private final String name;

    /**
     * JDBC type code, which getTypeName uses and BulkWriterImpl passes to the owner's value
     * conversion.
     */
    private final int dataType;

    private final int subType;

    private final int size;

    private final int precision;

    private final int scale;

    private final boolean generated;

    private final boolean searchable;

    private final boolean hidden;

    private final boolean nullable;

    private final boolean readOnly;

    private final boolean key;

    private final boolean identity;

    private final String description;

    private final Object properties;

    /**
     * Read in pairs: even positions hold names, odd positions hold their values.
     */
    private final List attributes;

    /**
     * Every argument is stored as given, with no checks. The attributes list is kept by reference.
     */
    public ColumnInfo(int ordinal, String catalog, String schema, String table, String name, int dataType, int subType, int size, int precision,
            int scale, boolean generated, boolean searchable, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean identity,
            String description, Object properties, List attributes) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.dataType = dataType;
        this.subType = subType;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.generated = generated;
        this.searchable = searchable;
        this.hidden = hidden;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.identity = identity;
        this.description = description;
        this.properties = properties;
        this.attributes = attributes;
    }

    public int getOrdinal() {
        return this.ordinal;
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

    public String getName() {
        return this.name;
    }

    public int getDataType() {
        return this.dataType;
    }

    /**
     * The DDL type name of the column's JDBC type, as findDataType takes it.
     */
    public String getTypeName() {
        return RealDbDataAccess.typeNameOfCode(this.dataType);
    }

    public int getSize() {
        return this.size;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isKey() {
        return this.key;
    }

    public boolean isIdentity() {
        return this.identity;
    }

    public Object getProperties() {
        return this.properties;
    }

    /**
     * The value that follows the given name in the attributes list, or null.
     */
    public Object getAttribute(String name) {
        // Steps by two and requires a following value, so a trailing name with no value is
        // ignored. Each name is turned into text with String.valueOf, then compared through
        // StringUtils.equalsIgnoreCase, and the first match wins. For ["SystemDataType", "int"],
        // getAttribute("SystemDataType") returns "int".
        for (int i = 0; this.attributes != null && i + 1 < this.attributes.size(); i += 2) {
            if (StringUtils.equalsIgnoreCase(String.valueOf(this.attributes.get(i)), name)) {
                return this.attributes.get(i + 1);
            }
        }
        return null;
    }
}
