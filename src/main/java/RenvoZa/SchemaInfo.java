/*
 * Holds the catalog and schema names of one schema, together with a properties object, all fixed
 * when it is constructed.
 */
package RenvoZa;

/**
 * A schema inside a catalog.
 */
public class SchemaInfo {
    private final String catalog;

    private final String schema;

    private final Object properties;

    public SchemaInfo(String catalog, String schema, Object properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.properties = properties;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }
}
