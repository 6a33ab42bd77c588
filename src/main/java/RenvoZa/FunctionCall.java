package RenvoZa;

/**
 * A function call, an expression that is also a condition when it stands alone in a WHERE.
 */
public class FunctionCall extends ColumnExpression implements SqlCondition {
    private final String name;

    private final String owner;

    private final ExpressionList<SqlExpression> arguments;

    private final String options;

    private SqlCondition filter;

    private final String over;

    /**
     * @param owner   the qualifier written before the name, e.g. a schema; null for none
     * @param options the set quantifier written before the arguments, e.g. "DISTINCT"; null for none
     * @param filter  the FILTER (WHERE ...) condition; null for none
     */
    public FunctionCall(String name, String owner, ExpressionList<SqlExpression> arguments, String options, SqlCondition filter) {
        // This form leaves over and alias null.
        this(name, owner, arguments, options, filter, null, null);
    }

    /**
     * @param over  the window specification written inside OVER (...); null for none
     * @param alias the select-list alias
     */
    public FunctionCall(String name, ExpressionList<SqlExpression> arguments, SqlCondition filter, String over, String alias) {
        // This form has no owner and no options.
        this(name, null, arguments, null, filter, over, alias);
    }

    FunctionCall(String name, String owner, ExpressionList<SqlExpression> arguments, String options, SqlCondition filter, String over, String alias) {
        this.name = name;
        this.owner = owner;
        // A null list becomes empty, so appendTo can loop without a check, and a call with no
        // arguments prints as name().
        this.arguments = arguments == null ? new ExpressionList<>() : arguments;
        this.options = options;
        this.filter = filter;
        this.over = over;
        this.setAlias(alias);
    }

    public String getName() {
        return this.name;
    }

    public String getOwner() {
        return this.owner;
    }

    public ExpressionList<SqlExpression> getArguments() {
        return this.arguments;
    }

    public String getOptions() {
        return this.options;
    }

    public SqlCondition getFilter() {
        return this.filter;
    }

    void setFilter(SqlCondition filter) {
        this.filter = filter;
    }

    public String getOver() {
        return this.over;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // Only the owner goes through appendIdentifier. The name is written as is, so identifier
        // rules never touch it.
        if (!StringUtils.isBlank(this.owner)) {
            builder.appendIdentifier(this.owner);
            builder.append(".");
        }
        builder.append(this.name).append("(");
        // For example, options DISTINCT with argument x gives name(DISTINCT x).
        if (!StringUtils.isBlank(this.options)) {
            builder.append(this.options).append(" ");
        }
        for (int i = 0; i < this.arguments.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Arguments print through their own appendTo, unlike ExpressionList, which uses
            // appendNode.
            this.arguments.get(i).appendTo(builder);
        }
        builder.append(")");
        // The order is fixed: arguments, then FILTER, then OVER, e.g. count(x) FILTER (WHERE ...)
        // OVER (...).
        if (this.filter != null) {
            builder.append(" FILTER (WHERE ");
            this.filter.appendTo(builder);
            builder.append(")");
        }
        if (this.over != null) {
            // The window text goes in verbatim. It is neither quoted nor checked.
            builder.append(" OVER (").append(this.over).append(")");
        }
    }
}
