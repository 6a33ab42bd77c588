/*
 * Pairs each arithmetic or concatenation operator with its SQL text and a precedence level.
 * BinaryExpression compares these levels to decide where parentheses go.
 */
package RenvoZa;

/**
 * An arithmetic or string operator, with its SQL text and precedence (higher binds tighter).
 */
public enum BinaryOperator {
    CONCAT("||", 0),
    PLUS("+", 1),
    MINUS("-", 1),
    MULTIPLY("*", 2),
    DIVIDE("/", 2),
    MODULO("%", 2);

    private final String text;

    private final int precedence;

    BinaryOperator(String text, int precedence) {
        this.text = text;
        this.precedence = precedence;
    }

    public String getText() {
        return this.text;
    }

    int getPrecedence() {
        return this.precedence;
    }

    /**
     * Scans the six constants for an exact, case-sensitive text match. Unknown text such as "^"
     * returns null rather than throwing.
     */
    static BinaryOperator fromText(String text) {
        for (BinaryOperator op : values()) {
            if (op.text.equals(text)) {
                return op;
            }
        }
        return null;
    }
}
