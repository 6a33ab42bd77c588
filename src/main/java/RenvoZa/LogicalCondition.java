/*
 * Builds a tree of conditions joined by AND or OR, or negated by NOT, and prints it into a
 * QueryBuilder. appendTo prints NOT followed by the left operand alone, or else left, operator and
 * right; appendOperand puts parentheses around a nested AND/OR node whose operator differs from
 * this one. Grouping therefore survives printing while chains with the same operator stay flat.
 */
package RenvoZa;

/**
 * Conditions joined by AND or OR, or one condition negated by NOT.
 */
public class LogicalCondition implements SqlCondition {
    public static final String AND = "AND";

    public static final String OR = "OR";

    public static final String NOT = "NOT";

    private final String operator;

    private SqlCondition left;

    private SqlCondition right;

    public LogicalCondition(String operator, SqlCondition left, SqlCondition right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public String getOperator() {
        return this.operator;
    }

    public SqlCondition getLeft() {
        return this.left;
    }

    public SqlCondition getRight() {
        return this.right;
    }

    /**
     * Package-private, so code in this package can rewrite the operands in place while the
     * operator stays fixed.
     */
    void setOperands(SqlCondition left, SqlCondition right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        if (NOT.equals(this.operator)) {
            builder.append("NOT ");
            // NOT prints only the left operand, so its right operand is never read and may be
            // null.
            this.appendOperand(builder, this.left);
            return;
        }
        this.appendOperand(builder, this.left);
        builder.append(" ").append(this.operator).append(" ");
        this.appendOperand(builder, this.right);
    }

    // AND/OR operands of another operator are wrapped: a AND (b OR c); NOT wraps any AND/OR
    private void appendOperand(QueryBuilder builder, SqlCondition operand) {
        // Worked case: an AND whose left is OR(b, c) prints as (b OR c) AND ..., while an AND
        // nested in an AND prints without parentheses.
        boolean wrap = operand instanceof LogicalCondition
                && !NOT.equals(((LogicalCondition) operand).operator)
                && !this.operator.equals(((LogicalCondition) operand).operator);
        if (wrap) {
            builder.append("(");
        }
        operand.appendTo(builder);
        if (wrap) {
            builder.append(")");
        }
    }
}
