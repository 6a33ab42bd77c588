package RenvoZa;

/**
 * Two expressions joined by an arithmetic or string operator, e.g. a - 1.
 */
public class BinaryExpression extends ColumnExpression {
    private final BinaryOperator operator;

    private SqlExpression left;

    private SqlExpression right;

    public BinaryExpression(BinaryOperator operator, SqlExpression left, SqlExpression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public BinaryOperator getOperator() {
        return this.operator;
    }

    public SqlExpression getLeft() {
        return this.left;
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
        this.appendOperand(builder, this.left, false);
        // Operators are spaced on both sides, so a-1 always prints as a - 1.
        builder.append(" ").append(this.operator.getText()).append(" ");
        this.appendOperand(builder, this.right, true);
    }

    // a left operand needs parentheses when it binds more loosely, a right one also when it binds
    // equally: (a + b) * c, a - (b - c)
    private void appendOperand(QueryBuilder builder, SqlExpression operand, boolean isRight) {
        // Only nested binary expressions are ever wrapped; any other operand prints as it stands.
        boolean wrap = false;
        if (operand instanceof BinaryExpression) {
            int inner = ((BinaryExpression) operand).getOperator().getPrecedence();
            int outer = this.operator.getPrecedence();
            // An equal left operand stays bare because these operators group left to right: (a -
            // b) - c prints as a - b - c.
            wrap = inner < outer || (isRight && inner == outer);
        }
        if (wrap) {
            builder.append("(");
        }
        operand.appendTo(builder);
        if (wrap) {
            builder.append(")");
        }
    }
}
