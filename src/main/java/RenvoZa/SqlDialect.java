package RenvoZa;

/**
 * Rewrites a SELECT tree for a provider through overridable hooks before it is printed.
 */
public class SqlDialect {
    /**
     * What the rewrite reads from the owning connection.
     */
    protected static class Settings {
        /**
         * The owner stores values case-sensitively (its storeValueAsCaseSensitive).
         */
        public boolean caseSensitive = true;
    }

    protected final Settings settings = new Settings();

    private final RealDbDataAccess owner;

    /**
     * The short constructor passes -1, which turns truncation off because isTooLong needs a value
     * above 0.
     */
    private final int maxTableNameLength;

    // the FROM chain, as parsed, of the SELECT being walked
    private TableName from;

    /**
     * The two flags are kept for the providers' constructor calls; the rewrite does not depend on
     * them.
     */
    public SqlDialect(RealDbDataAccess owner, boolean isSource, boolean isResync) {
        this(owner, -1, isSource, isResync);
    }

    /**
     * A dialect that also cuts table names longer than maxTableNameLength (when above 0), and the
     * column qualifiers that use them, with RealDbDataAccess.truncateName.
     */
    public SqlDialect(RealDbDataAccess owner, int maxTableNameLength, boolean isSource, boolean isResync) {
        this.owner = owner;
        this.maxTableNameLength = maxTableNameLength;
    }

    /**
     * Rewrites the text's SELECT tree in place: the FROM chain (subqueries, join conditions), the
     * select list, WHERE, GROUP BY and ORDER BY go through the hooks and get back what they
     * return. Other statements are left as they are.
     */
    public void rewrite(SqlText text) throws Exception {
        if (this.owner != null) {
            // Read again on every call so a change to the owner's flag is seen; with no owner the
            // last value, first true, stays.
            this.settings.caseSensitive = this.owner.storeValueAsCaseSensitive;
        }
        // Null text and statements other than SELECT pass through untouched.
        if (text != null && text.getStatement() instanceof SelectStatement) {
            this.rewriteSelect((SelectStatement) text.getStatement());
        }
    }

    /**
     * Hook for every expression. The default rewrites the expression's parts (function arguments
     * and filter, operands, list items, and a column through rewrite(ColumnRef)) and returns it.
     */
    protected SqlExpression rewrite(SqlExpression expression) throws Exception {
        if (expression instanceof ColumnRef) {
            return this.rewrite((ColumnRef) expression);
        }
        // A qualified * over a truncated table becomes a new AllColumns with the cut name.
        if (expression instanceof AllColumns && this.isTruncatedTable(((AllColumns) expression).getTableReference())) {
            TableName qualifier = ((AllColumns) expression).getTableReference();
            return new AllColumns(qualifier.withName(RealDbDataAccess.truncateName(qualifier.getName(), this.maxTableNameLength)));
        }
        if (expression instanceof FunctionCall) {
            this.rewriteFunction((FunctionCall) expression);
        }
        else if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            // Both operands go through the hook, left first, and replace the old ones.
            binary.setOperands(this.rewrite(binary.getLeft()), this.rewrite(binary.getRight()));
        }
        else if (expression instanceof ExpressionList) {
            this.rewriteList((ExpressionList<?>) expression);
        }
        return expression;
    }

    /**
     * Hook for every condition. The default rewrites the condition's parts and returns it.
     */
    protected SqlCondition rewrite(SqlCondition condition) throws Exception {
        if (condition instanceof Condition) {
            Condition comparison = (Condition) condition;
            // A missing right operand stays null instead of going through the hook.
            SqlExpression right = comparison.getRight() == null ? null : this.rewrite(comparison.getRight());
            comparison.setOperands(this.rewrite(comparison.getLeft()), right);
        }
        else if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            SqlCondition right = logical.getRight() == null ? null : this.rewrite(logical.getRight());
            logical.setOperands(this.rewrite(logical.getLeft()), right);
        }
        else if (condition instanceof ExpressionCondition) {
            ExpressionCondition wrapped = (ExpressionCondition) condition;
            wrapped.setExpression(this.rewrite(wrapped.getExpression()));
        }
        else if (condition instanceof FunctionCall) {
            this.rewriteFunction((FunctionCall) condition);
        }
        return condition;
    }

    /**
     * Hook for every column reference. The default returns it, qualified by the new name when its
     * qualifier names a FROM table whose name is truncated.
     */
    protected ColumnRef rewrite(ColumnRef column) throws Exception {
        TableName qualifier = column.getTableReference();
        if (this.isTruncatedTable(qualifier)) {
            // Only the qualifier changes; the column name stays.
            return column.withTable(qualifier.withName(RealDbDataAccess.truncateName(qualifier.getName(), this.maxTableNameLength)));
        }
        return column;
    }

    private void rewriteFunction(FunctionCall function) throws Exception {
        this.rewriteList(function.getArguments());
        if (function.getFilter() != null) {
            function.setFilter(this.rewrite(function.getFilter()));
        }
    }

    // items that are expressions are replaced by their rewrite; other items stay
    @SuppressWarnings("unchecked")
    private void rewriteList(ExpressionList<?> list) throws Exception {
        // The unchecked cast lets items be replaced in a list of any element type; only
        // SqlExpression items reach the hook.
        ExpressionList<Object> items = (ExpressionList<Object>) list;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SqlExpression) {
                items.set(i, this.rewrite((SqlExpression) items.get(i)));
            }
        }
    }

    private void rewriteSelect(SelectStatement select) throws Exception {
        // The outer FROM is saved so a subquery sees its own FROM, and it is restored in finally
        // even when a hook throws.
        TableName outer = this.from;
        // Set to the chain as parsed, before truncation, because qualifiers in the statement still
        // use the full names.
        this.from = select.getTable();
        try {
            if (select.getTable() != null) {
                select.setFrom(this.rewriteFrom(select.getTable()));
            }
            ExpressionList<SqlExpression> columns = select.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                SqlExpression rewritten = this.rewrite(columns.get(i));
                // A label is carried over only when the hook returned a different object.
                if (rewritten != columns.get(i)) {
                    keepLabel(columns.get(i), rewritten);
                }
                columns.set(i, rewritten);
            }
            if (select.getWhere() != null) {
                select.setWhere(this.rewrite(select.getWhere()));
            }
            this.rewriteList(select.getGroupBy());
            this.rewriteList(select.getOrderBy());
        }
        finally {
            this.from = outer;
        }
    }

    // a replaced select-list item keeps the result column's label: the old alias, or the old
    // column's name unless the replacement is a plain column of that name
    private static void keepLabel(SqlExpression old, SqlExpression replacement) {
        if (!(old instanceof ColumnExpression) || !(replacement instanceof ColumnExpression)) {
            return;
        }
        // A plain column with the same name and no collation already yields the same label, so no
        // alias is added.
        if (old instanceof ColumnRef && replacement instanceof ColumnRef && StringUtils.isBlank(((ColumnRef) replacement).collation)
                && ((ColumnRef) old).getName().equals(((ColumnRef) replacement).getName())) {
            return;
        }
        ColumnExpression target = (ColumnExpression) replacement;
        String label = ((ColumnExpression) old).getAlias();
        if (label == null && old instanceof ColumnRef) {
            label = ((ColumnRef) old).getName();
        }
        // An alias the replacement already has wins.
        if (label != null && target.getAlias() == null) {
            target.setAlias(label);
        }
    }

    // the FROM chain rebuilt with truncated names, rewritten subqueries and join conditions
    private TableName rewriteFrom(TableName table) throws Exception {
        // The chain is rebuilt from the last joined table back, recursing once per joined table.
        TableName next = table.getJoinedTable() == null ? null : this.rewriteFrom(table.getJoinedTable());
        if (table.getSubQuery() instanceof SelectStatement) {
            this.rewriteSelect((SelectStatement) table.getSubQuery());
        }
        SqlCondition condition = table.getJoinCondition() == null ? null : this.rewrite(table.getJoinCondition());
        TableName result = table.withJoin(table.getSubQuery(), condition, next);
        // Subqueries have no name to cut; with a limit of 30 a 35-character table name is cut.
        if (table.getSubQuery() == null && this.isTooLong(table.getName())) {
            result = result.withName(RealDbDataAccess.truncateName(table.getName(), this.maxTableNameLength));
        }
        return result;
    }

    private boolean isTooLong(String name) {
        // With a limit of 30, a 30-character name is kept and a 31-character one is cut.
        return this.maxTableNameLength > 0 && name != null && name.length() > this.maxTableNameLength;
    }

    // true when the qualifier names (not aliases) a FROM table whose name is truncated
    private boolean isTruncatedTable(TableName qualifier) {
        if (qualifier == null || !this.isTooLong(qualifier.getName())) {
            return false;
        }
        for (TableName t = this.from; t != null; t = t.getJoinedTable()) {
            // Aliased tables are skipped since their qualifier is the alias; names match ignoring
            // case.
            if (!t.hasAlias() && t.getSubQuery() == null && StringUtils.equalsIgnoreCase(t.getName(), qualifier.getName())) {
                return true;
            }
        }
        return false;
    }
}
