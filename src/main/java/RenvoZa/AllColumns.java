/*
 * Renders the select-list wildcard, bare or prefixed by a table and a dot. It also reports that
 * table as the column's qualifier, which is null for the bare form.
 */
package RenvoZa;

/**
 * The select-list item "*", or "t.*" when qualified by a table.
 */
public class AllColumns extends ColumnExpression {
    private final TableName table;

    public AllColumns() {
        this(null);
    }

    public AllColumns(TableName table) {
        this.table = table;
    }

    @Override
    public TableName getTableReference() {
        return this.table;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // A null table gives the bare *. A table t gives t.* through appendTableName.
        if (this.table != null) {
            builder.appendTableName(this.table);
            builder.append(".");
        }
        builder.append("*");
    }
}
