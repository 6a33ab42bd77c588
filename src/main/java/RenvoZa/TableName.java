package RenvoZa;

/**
 * A table named in SQL (catalog, schema, name, alias) or a subquery, linked to its joins.
 */
public class TableName {
    private final String catalog;

    private final String schema;

    private final String name;

    private final String alias;

    private final SqlStatement subQuery;

    private final String joinType;

    private final SqlCondition joinCondition;

    private final TableName joinedTable;

    private final String hints;

    private final String options;

    /**
     * The shorter constructors leave the alias, subquery, join, hints and options null.
     */
    public TableName(String catalog, String schema, String name) {
        this(catalog, schema, name, null, null, null, null, null, null, null);
    }

    public TableName(String catalog, String schema, String name, String alias) {
        this(catalog, schema, name, alias, null, null, null, null, null, null);
    }

    /**
     * In a FROM clause the tables form a chain: each table points to the table joined after it,
     * and a joined table carries its join type ("INNER", "LEFT", "RIGHT", "FULL", "CROSS") and ON
     * condition.
     *
     * @param hints   table hints written after the table, e.g. "WITH (NOLOCK)"
     * @param options further table options written after the hints
     */
    public TableName(String catalog, String schema, String name, String alias, SqlStatement subQuery, String joinType, SqlCondition joinCondition,
            TableName joinedTable, String hints, String options) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.subQuery = subQuery;
        this.joinType = joinType;
        this.joinCondition = joinCondition;
        this.joinedTable = joinedTable;
        this.hints = hints;
        this.options = options;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    /**
     * A blank alias counts as none.
     */
    public boolean hasAlias() {
        return !StringUtils.isBlank(this.alias);
    }

    /**
     * The unquoted dotted name, catalog.schema.name, without blank parts.
     */
    public String getFullName() {
        StringBuilder result = new StringBuilder();
        // Catalog null, schema "dbo" and name "T" give "dbo.T". Parts are joined as stored,
        // without quoting.
        for (String part : new String[] {this.catalog, this.schema, this.name}) {
            if (!StringUtils.isBlank(part)) {
                if (result.length() > 0) {
                    result.append('.');
                }
                result.append(part);
            }
        }
        return result.toString();
    }

    public SqlStatement getSubQuery() {
        return this.subQuery;
    }

    public String getJoinType() {
        return this.joinType;
    }

    public SqlCondition getJoinCondition() {
        return this.joinCondition;
    }

    public TableName getJoinedTable() {
        return this.joinedTable;
    }

    public String getHints() {
        return this.hints;
    }

    public String getOptions() {
        return this.options;
    }

    /**
     * True when another table is joined after this one.
     */
    public boolean isJoin() {
        // True on the table that has a follower, not on the table joined after it.
        return this.joinedTable != null;
    }

    /**
     * Instances never change, so a new name means a copy with every other field kept.
     */
    TableName withName(String newName) {
        return new TableName(this.catalog, this.schema, newName, this.alias, this.subQuery, this.joinType, this.joinCondition, this.joinedTable,
                this.hints, this.options);
    }

    TableName withJoin(SqlStatement newSubQuery, SqlCondition newCondition, TableName newJoinedTable) {
        // Keeps this table's join type while replacing the subquery, condition and following
        // table.
        return new TableName(this.catalog, this.schema, this.name, this.alias, newSubQuery, this.joinType, newCondition, newJoinedTable, this.hints,
                this.options);
    }

    @Override
    public String toString() {
        // Gives the full name without the alias.
        return this.getFullName();
    }
}
