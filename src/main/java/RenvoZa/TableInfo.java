/*
 * Describes one table or view with values fixed in the constructor. Catalog, schema, name, type
 * and an untyped properties object can be read back.
 */
package RenvoZa;

/**
 * A table or view.
 */
public class TableInfo {
    private final String catalog;

    private final String schema;

    private final String name;

    private final String type;

    private final String alias;

    private final String description;

    private final boolean readOnly;

    private final Object properties;

    /**
     * The values are stored as given with no checks, so any reference may be null.
     */
    public TableInfo(String catalog, String schema, String name, String type, String alias, String description, boolean readOnly, Object properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.alias = alias;
        this.description = description;
        this.readOnly = readOnly;
        this.properties = properties;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Typed only as Object, so callers must cast it to whatever the provider stored.
     */
    public Object getProperties() {
        return this.properties;
    }
}
