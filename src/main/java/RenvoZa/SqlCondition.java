package RenvoZa;

/**
 * A condition of the SQL tree, as found in WHERE and ON clauses.
 */
public interface SqlCondition {
    /**
     * Writes the condition into the builder, under the builder's identifier rules.
     */
    void appendTo(QueryBuilder builder);
}
