/*
 * Holds the parts of a SELECT and prints them into a QueryBuilder through appendTo. The clauses go
 * out in SQL order: the select list with AS aliases, the FROM chain through the builder, WHERE,
 * GROUP BY, ORDER BY with DESC flags, then LIMIT/OFFSET. The FROM head and the select list are
 * stored in the SqlStatement base and reached through setTable, getTable and getColumns.
 * isIdentityQuery checks the same parts to spot a bare identity lookup.
 */
package RenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed or built SELECT: select list, FROM chain, WHERE, GROUP BY, ORDER BY and LIMIT/OFFSET.
 */
public class SelectStatement extends SqlStatement implements SelectQuery {
    private boolean distinct;

    private SqlCondition where;

    private ExpressionList<SqlExpression> groupBy = new ExpressionList<>();

    private ExpressionList<SqlExpression> orderBy = new ExpressionList<>();

    /**
     * Runs parallel to orderBy, index for index. Only addOrderBy keeps the two lists the same
     * length, and appendTo calls isDescending for every orderBy item.
     */
    private final List<Boolean> orderDescending = new ArrayList<>();

    private SqlRange range;

    public SelectStatement(IdentifierRules syntax) {
        super(syntax, QueryKind.SELECT);
        // Starts with an empty select list, so appendTo always has a list to walk.
        this.setColumns(new ExpressionList<>());
    }

    public void setFrom(TableName from) {
        // The head of the FROM chain; joined tables hang off it through getJoinedTable.
        this.setTable(from);
    }

    public SqlCondition getWhere() {
        return this.where;
    }

    public void setWhere(SqlCondition where) {
        this.where = where;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public ExpressionList<SqlExpression> getGroupBy() {
        return this.groupBy;
    }

    public ExpressionList<SqlExpression> getOrderBy() {
        return this.orderBy;
    }

    public void addOrderBy(SqlExpression expression, boolean descending) {
        this.orderBy.add(expression);
        this.orderDescending.add(Boolean.valueOf(descending));
    }

    public boolean isDescending(int index) {
        return this.orderDescending.get(index).booleanValue();
    }

    public SqlRange getRange() {
        return this.range;
    }

    public void setRange(SqlRange range) {
        this.range = range;
    }

    @Override
    public String getTableName() {
        return this.getTable() == null ? null : this.getTable().getName();
    }

    @Override
    public boolean isIdentityQuery() {
        // A FROM clause, or any number of columns other than one, rules out an identity query.
        if (this.getTable() != null || this.getColumns() == null || this.getColumns().size() != 1) {
            return false;
        }
        SqlExpression column = this.getColumns().get(0);
        if (column instanceof Literal) {
            // Matches a variable literal case-insensitively, so "select @@identity" counts.
            return ((Literal) column).getType() == LiteralType.VARIABLE && "@@IDENTITY".equalsIgnoreCase(((Literal) column).getText());
        }
        if (column instanceof FunctionCall) {
            FunctionCall function = (FunctionCall) column;
            // The function must have no arguments: LAST_INSERT_ID() counts, but LAST_INSERT_ID(5)
            // does not.
            return function.getArguments().isEmpty()
                    && ("SCOPE_IDENTITY".equalsIgnoreCase(function.getName()) || "LAST_INSERT_ID".equalsIgnoreCase(function.getName()));
        }
        return false;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append("SELECT ");
        if (this.distinct) {
            builder.append("DISTINCT ");
        }
        ExpressionList<SqlExpression> columns = this.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            SqlExpression column = columns.get(i);
            column.appendTo(builder);
            // Only a ColumnExpression with a non-blank alias gets " AS alias", and the alias is
            // cased and quoted like any identifier; other expressions print bare.
            if (column instanceof ColumnExpression && !StringUtils.isBlank(((ColumnExpression) column).getAlias())) {
                builder.append(" AS ");
                builder.appendIdentifier(((ColumnExpression) column).getAlias());
            }
        }
        // With no table the FROM clause is left out, as in "SELECT 1".
        if (this.getTable() != null) {
            builder.append(" FROM ");
            builder.appendFrom(this.getTable());
        }
        if (this.where != null) {
            builder.append(" WHERE ");
            this.where.appendTo(builder);
        }
        if (!this.groupBy.isEmpty()) {
            builder.append(" GROUP BY ");
            for (int i = 0; i < this.groupBy.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                this.groupBy.get(i).appendTo(builder);
            }
        }
        if (!this.orderBy.isEmpty()) {
            builder.append(" ORDER BY ");
            for (int i = 0; i < this.orderBy.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                this.orderBy.get(i).appendTo(builder);
                if (this.isDescending(i)) {
                    builder.append(" DESC");
                }
            }
        }
        // The range is printed only when the builder has no SqlContext; a limit or offset of 0 or
        // below is left out. Example: limit 10 with offset 0 prints " LIMIT 10", and limit 0 with
        // offset 20 prints " OFFSET 20".
        if (this.range != null && builder.writesRange()) {
            if (this.range.getLimit() > 0) {
                builder.append(" LIMIT ").append(String.valueOf(this.range.getLimit()));
            }
            if (this.range.getOffset() > 0) {
                builder.append(" OFFSET ").append(String.valueOf(this.range.getOffset()));
            }
        }
    }
}
