package RenvoZa;

/**
 * What RealDbDataAccess reads of a parsed SELECT.
 */
public interface SelectQuery {
    /**
     * The name of the first FROM table, or null without a FROM clause.
     */
    String getTableName();

    /**
     * The first FROM table; joined tables follow through getJoinedTable.
     */
    TableName getTable();

    ExpressionList<SqlExpression> getColumns();

    /**
     * True for SELECT @@IDENTITY, SELECT SCOPE_IDENTITY() and SELECT LAST_INSERT_ID().
     */
    boolean isIdentityQuery();
}
