package RenvoZa;

import java.util.List;

/**
 * A column of a query result; the index is 0-based and the table alias is the one the query used.
 */
public class ResultColumnInfo extends ColumnInfo {
    /**
     * Kept next to the table and name given to ColumnInfo, so both the underlying table and column
     * and what the query called them stay available.
     */
    private final String tableAlias;

    private final String label;

    public ResultColumnInfo(int index, String catalog, String schema, String table, String tableAlias, String name, String label, int dataType,
            int subType, int size, int precision, int scale, boolean generated, boolean searchable, boolean hidden, boolean nullable,
            boolean readOnly, boolean key, boolean identity, String description, Object properties, List attributes) {
        super(index, catalog, schema, table, name, dataType, subType, size, precision, scale, generated, searchable, hidden, nullable, readOnly,
                key, identity, description, properties, attributes);
        this.tableAlias = tableAlias;
        this.label = label;
    }

    public String getTableAlias() {
        return this.tableAlias;
    }

    public String getLabel() {
        return this.label;
    }
}
