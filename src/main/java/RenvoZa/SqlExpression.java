package RenvoZa;

/**
 * A value expression of the SQL tree: column, literal, parameter, function call or arithmetic.
 */
public interface SqlExpression {
    /**
     * Writes the expression to the builder, without any alias.
     */
    void appendTo(QueryBuilder builder);
}
