package RenvoZa;

/**
 * A parsed statement: kind, table, DDL object type, select list and identifier rules.
 */
public abstract class SqlStatement {
    private final IdentifierRules syntax;

    private QueryKind kind;

    private TableName table;

    private String objectType;

    private ExpressionList<SqlExpression> columns;

    protected SqlStatement(IdentifierRules syntax, QueryKind kind) {
        // A null syntax becomes STANDARD, so getSyntax never returns null.
        this.syntax = syntax == null ? IdentifierRules.STANDARD : syntax;
        this.kind = kind;
    }

    public IdentifierRules getSyntax() {
        return this.syntax;
    }

    public QueryKind getKind() {
        return this.kind;
    }

    void setKind(QueryKind kind) {
        this.kind = kind;
    }

    /**
     * The table the statement works on; for a SELECT the first table of its FROM clause, for a DDL
     * statement the object it names, for EXEC/CALL the procedure. Null when none is known.
     */
    public TableName getTable() {
        return this.table;
    }

    void setTable(TableName table) {
        this.table = table;
    }

    /**
     * The kind of object a CREATE, ALTER or DROP names, upper case ("TABLE", "INDEX", "VIEW"), or
     * null for other statements.
     */
    public String getObjectType() {
        return this.objectType;
    }

    void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * The select list, or null for a statement that has none.
     */
    public ExpressionList<SqlExpression> getColumns() {
        return this.columns;
    }

    public void setColumns(ExpressionList<SqlExpression> columns) {
        this.columns = columns;
    }

    /**
     * The table of the FROM chain whose alias, or else whose name, equals the given one ignoring
     * case; a null alias gives the first table.
     */
    public TableName getTableByAlias(String alias) {
        if (alias == null) {
            return this.table;
        }
        // All aliases are tried before any name, so in "a AS b JOIN b AS c" the alias "b" finds
        // the first table, not the one named b.
        for (TableName t = this.table; t != null; t = t.getJoinedTable()) {
            if (StringUtils.equalsIgnoreCase(t.getAlias(), alias)) {
                return t;
            }
        }
        for (TableName t = this.table; t != null; t = t.getJoinedTable()) {
            if (StringUtils.equalsIgnoreCase(t.getName(), alias)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Writes the statement's SQL to the builder.
     */
    public abstract void appendTo(QueryBuilder builder);
}
