/*
 * Holds a target table and a list of row expressions and prints them as one multi-row INSERT
 * through a QueryBuilder. The column list is taken from the first row only. rows can be replaced
 * through setRows and is read only when appendTo runs.
 */
package RenvoZa;

/**
 * An INSERT INTO table [(columns)] VALUES (row), ... statement.
 */
public class ValuesQuery extends SqlStatement {
    private ExpressionList<SqlExpression> rows;

    public ValuesQuery(IdentifierRules syntax, TableName table, ExpressionList<SqlExpression> rows) {
        super(syntax, QueryKind.INSERT);
        this.setTable(table);
        this.rows = rows;
    }

    public ExpressionList<SqlExpression> getRows() {
        return this.rows;
    }

    public void setRows(ExpressionList<SqlExpression> rows) {
        this.rows = rows;
    }

    /**
     * Writes INSERT INTO ... VALUES; the column list comes from the first row's value names and is
     * left out when they are unnamed.
     */
    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("INSERT INTO ");
        builder.appendTableName(this.getTable());
        // first is null when there are no rows or the first row is not a ValuesRow, and in both
        // cases no column list is written.
        ExpressionList<?> first = this.rows.isEmpty() || !(this.rows.get(0) instanceof ValuesRow) ? null : ((ValuesRow) this.rows.get(0)).getValues();
        if (first != null && this.allNamed(first)) {
            builder.append(" (");
            for (int i = 0; i < first.size(); i++) {
                NamedItem item = (NamedItem) first.get(i);
                if (i > 0) {
                    builder.append(", ");
                }
                // A value with an owner is written as owner.name, with the owner printed like a
                // table name.
                if (item.getOwner() != null) {
                    builder.appendTableName(item.getOwner());
                    builder.append(".");
                }
                builder.appendIdentifier(item.getName());
            }
            builder.append(")");
        }
        builder.append(" VALUES ");
        // Each row prints itself, the first included, and later rows are not checked against the
        // column list taken from the first.
        for (int i = 0; i < this.rows.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            this.rows.get(i).appendTo(builder);
        }
    }

    private boolean allNamed(ExpressionList<?> values) {
        for (Object value : values) {
            if (!(value instanceof NamedItem) || StringUtils.isBlank(((NamedItem) value).getName())) {
                return false;
            }
        }
        // An empty value list counts as unnamed, so a row printed as () never produces an empty
        // "()" column list.
        return !values.isEmpty();
    }
}
