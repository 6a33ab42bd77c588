package RenvoZa;

/**
 * An expression that can stand in a select list, with its optional alias.
 */
public abstract class ColumnExpression implements SqlExpression {
    /**
     * Null until setAlias is called.
     */
    private String alias;

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The table (or alias) that qualifies this column, or null.
     */
    public TableName getTableReference() {
        // Subclasses that print a qualifier override this.
        return null;
    }
}
