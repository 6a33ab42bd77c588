/*
 * Lets an expression stand where a condition is expected: appendTo prints the wrapped expression
 * between parentheses, so it stays grouped when it is joined with AND, OR or NOT.
 */
package RenvoZa;

/**
 * An expression used as a condition, printed in parentheses.
 */
public class ExpressionCondition implements SqlCondition {
    private SqlExpression expression;

    public ExpressionCondition(SqlExpression expression) {
        this.expression = expression;
    }

    public SqlExpression getExpression() {
        return this.expression;
    }

    void setExpression(SqlExpression expression) {
        this.expression = expression;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("(");
        this.expression.appendTo(builder);
        builder.append(")");
    }
}
