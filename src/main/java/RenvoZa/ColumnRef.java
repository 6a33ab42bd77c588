package RenvoZa;

/**
 * A column reference, optionally qualified by a table or alias, with an optional collation.
 */
public class ColumnRef extends ColumnExpression {
    private final TableName table;

    private final String name;

    /**
     * The collation written after the column, e.g. "NOCASE"; null for none.
     */
    public String collation;

    public ColumnRef(String name) {
        this(null, name);
    }

    public ColumnRef(TableName table, String name) {
        this.table = table;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public TableName getTableReference() {
        return this.table;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        if (this.table != null) {
            builder.appendTableName(this.table);
            builder.append(".");
        }
        builder.appendIdentifier(this.name);
        // A null or blank collation adds nothing, so no empty COLLATE clause is printed.
        if (!StringUtils.isBlank(this.collation)) {
            builder.append(" COLLATE ").append(this.collation);
        }
    }

    /**
     * A copy with the same table, name, alias and collation.
     */
    @Override
    public ColumnRef clone() {
        // Built fresh rather than through Object.clone; the table reference itself is shared, not
        // copied.
        ColumnRef copy = new ColumnRef(this.table, this.name);
        copy.setAlias(this.getAlias());
        copy.collation = this.collation;
        return copy;
    }

    /**
     * Same as clone but qualified by another table; passing null drops the qualifier.
     */
    ColumnRef withTable(TableName newTable) {
        ColumnRef copy = new ColumnRef(newTable, this.name);
        copy.setAlias(this.getAlias());
        copy.collation = this.collation;
        return copy;
    }
}
