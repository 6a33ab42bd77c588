/*
 * Lists the operators a Condition can render, each with the SQL text written after its left
 * operand.
 */
package RenvoZa;

/**
 * The operator of a Condition: comparisons, [NOT] LIKE, [NOT] IN, IS [NOT] NULL.
 */
public enum ComparisonOperator {
    EQUAL("="),
    NOT_EQUAL("<>"),
    LESS("<"),
    LESS_EQUAL("<="),
    GREATER(">"),
    GREATER_EQUAL(">="),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    IN("IN"),
    NOT_IN("NOT IN"),
    IS_NULL("IS NULL"),
    IS_NOT_NULL("IS NOT NULL");

    private final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Parses only the six symbolic comparisons, plus != as another spelling of <>. Words such as
     * LIKE or IN, and any other text, give null.
     */
    static ComparisonOperator fromSymbol(String symbol) {
        if ("!=".equals(symbol)) {
            return NOT_EQUAL;
        }
        for (ComparisonOperator op : new ComparisonOperator[] {EQUAL, NOT_EQUAL, LESS, LESS_EQUAL, GREATER, GREATER_EQUAL}) {
            if (op.text.equals(symbol)) {
                return op;
            }
        }
        return null;
    }
}
