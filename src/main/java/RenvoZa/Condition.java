/*
 * Holds a left expression, an operator and an optional right expression, and renders them into a
 * QueryBuilder separated by single spaces. setOperands lets package code replace both operands
 * while the operator stays fixed.
 */
package RenvoZa;

/**
 * A comparison: left op right, [NOT] LIKE, [NOT] IN (list) or IS [NOT] NULL.
 */
public class Condition implements SqlCondition {
    private SqlExpression left;

    private final ComparisonOperator operator;

    private SqlExpression right;

    public Condition(SqlExpression left, ComparisonOperator operator, SqlExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return this.left;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    public SqlExpression getRight() {
        return this.right;
    }

    void setOperands(SqlExpression left, SqlExpression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        this.left.appendTo(builder);
        builder.append(" ").append(this.operator.getText());
        // A null right operand renders only the operator, as in x IS NULL, with no trailing space.
        if (this.right != null) {
            builder.append(" ");
            this.right.appendTo(builder);
        }
    }
}
