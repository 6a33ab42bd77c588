/*
 * Holds one stored procedure's catalog, schema and name, set once by the constructor; type,
 * description and properties are stored, but only catalog, schema and name have getters.
 */
package RenvoZa;

/**
 * A stored procedure.
 */
public class ProcedureInfo {
    private final String catalog;

    private final String schema;

    private final String name;

    private final String type;

    private final String description;

    private final Object properties;

    public ProcedureInfo(String catalog, String schema, String name, String type, String description, Object properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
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
}
