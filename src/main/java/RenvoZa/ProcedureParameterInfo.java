/*
 * Holds one procedure parameter's metadata, set once by the constructor and never changed. Getters
 * expose the procedure name, parameter name, parameter type, data type and type name; ordinal,
 * full name, catalog, schema, size, precision, scale, the nullable and read-only flags,
 * description and properties are stored without being read here.
 */
package RenvoZa;

/**
 * A parameter of a stored procedure. The parameter type is the JDBC procedure column type (1 in,
 * 2 in/out, 4 out, 5 return value).
 */
public class ProcedureParameterInfo {
    private final int ordinal;

    private final String fullName;

    private final String catalog;

    private final String schema;

    private final String procedureName;

    private final String name;

    /**
     * Holds one of the codes listed in the class comment, such as 4 for an out parameter or 5 for
     * the return value; no value is checked.
     */
    private final int parameterType;

    private final int dataType;

    private final int size;

    private final int precision;

    private final int scale;

    private final boolean nullable;

    private final boolean readOnly;

    private final String typeName;

    private final String description;

    private final Object properties;

    /**
     * Arguments follow field order; size, precision and scale are three adjacent ints, so mixing
     * them up compiles without error.
     */
    public ProcedureParameterInfo(int ordinal, String fullName, String catalog, String schema, String procedureName, String name, int parameterType,
            int dataType, int size, int precision, int scale, boolean nullable, boolean readOnly, String typeName, String description, Object properties) {
        this.ordinal = ordinal;
        this.fullName = fullName;
        this.catalog = catalog;
        this.schema = schema;
        this.procedureName = procedureName;
        this.name = name;
        this.parameterType = parameterType;
        this.dataType = dataType;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.typeName = typeName;
        this.description = description;
        this.properties = properties;
    }

    public String getProcedureName() {
        return this.procedureName;
    }

    public String getName() {
        return this.name;
    }

    public int getParameterType() {
        return this.parameterType;
    }

    public int getDataType() {
        return this.dataType;
    }

    public String getTypeName() {
        return this.typeName;
    }
}
