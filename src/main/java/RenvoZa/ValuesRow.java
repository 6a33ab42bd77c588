package RenvoZa;

/**
 * One row of INSERT ... VALUES: its column values, printed as (v1, v2, ...).
 */
public class ValuesRow implements SqlExpression {
    private final ExpressionList<SqlExpression> values;

    public ValuesRow(ExpressionList<SqlExpression> values) {
        this.values = values;
    }

    public ExpressionList<SqlExpression> getValues() {
        return this.values;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // The (v1, v2, ...) text is whatever values.appendTo writes; nothing is added around it.
        this.values.appendTo(builder);
    }
}
