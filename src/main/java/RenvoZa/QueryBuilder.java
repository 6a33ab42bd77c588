package RenvoZa;

/**
 * Prints a statement tree back to SQL under identifier rules, collecting its parameters.
 */
public class QueryBuilder {
    /**
     * Never null: the constructor only replaces it with non-null rules, and setIdentifierRules
     * maps null back to STANDARD.
     */
    private IdentifierRules rules = IdentifierRules.STANDARD;

    private final SqlContext context;

    private final StringBuilder sql = new StringBuilder();

    private final ParamList parameters = new ParamList();

    private QueryBuilder(SqlContext context) {
        this.context = context;
        if (context != null && context.getIdentifierRules() != null) {
            this.rules = context.getIdentifierRules();
        }
    }

    public static QueryBuilder create() {
        return new QueryBuilder(null);
    }

    /**
     * A builder that takes its rules from the context and writes no LIMIT/OFFSET: the context's
     * owner pages the result itself (Oracle wraps the query in a ROWNUM filter).
     */
    public static QueryBuilder create(SqlContext context) {
        return new QueryBuilder(context);
    }

    public static QueryBuilder forSyntax(IdentifierRules rules) {
        QueryBuilder builder = create();
        builder.setIdentifierRules(rules);
        return builder;
    }

    public void setIdentifierRules(IdentifierRules rules) {
        this.rules = rules == null ? IdentifierRules.STANDARD : rules;
    }

    /**
     * Prints the statement, replacing what an earlier build printed, and returns its SQL.
     */
    public String build(SqlStatement statement) {
        // Both buffers are reset so a builder can be reused; a ParamList taken earlier from
        // getParameters is the same object and is emptied too.
        this.sql.setLength(0);
        this.parameters.clear();
        statement.appendTo(this);
        return this.getSql();
    }

    public String getSql() {
        return this.sql.toString();
    }

    /**
     * The parameters of the printed SQL in marker order; each is named as written ("?" or
     * "@name") and has no value.
     */
    public ParamList getParameters() {
        return this.parameters;
    }

    /**
     * The table's catalog, schema and name, each cased and quoted by the rules and joined with
     * '.'; blank parts are left out.
     */
    public String quoteTable(TableName table) {
        StringBuilder result = new StringBuilder();
        for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getName()}) {
            if (!StringUtils.isBlank(part)) {
                if (result.length() > 0) {
                    result.append('.');
                }
                // Unlike appendTableName, every part is quoted and catalog and schema are kept
                // whatever qualifiesNames says.
                result.append(this.rules.quote(IdentifierFormatter.format(part, this.rules)));
            }
        }
        return result.toString();
    }

    boolean writesRange() {
        // Only a builder made without a context prints LIMIT and OFFSET.
        return this.context == null;
    }

    QueryBuilder append(String text) {
        this.sql.append(text);
        return this;
    }

    /**
     * An identifier cased by the rules, quoted when the rules quote identifiers or when it is not
     * a plain name.
     */
    void appendIdentifier(String name) {
        String cased = IdentifierFormatter.format(name, this.rules);
        // Casing comes before the check, so the cased form decides; "order date" is quoted even
        // under rules that do not quote.
        if (this.rules.quotesIdentifiers() || !isPlainName(cased)) {
            this.sql.append(this.rules.quote(cased));
        }
        else {
            this.sql.append(cased);
        }
    }

    /**
     * A parameter: the rules' parameter marker, collected under its name.
     */
    void appendParameter(String name) {
        this.sql.append(this.rules.getParameterMarker());
        // Every marker adds an entry, so a name used twice yields two entries, matching positional
        // binding.
        this.parameters.add(new QueryParam(name, null));
    }

    /**
     * A literal: STRING in single quotes with embedded quotes doubled, NULL as NULL, the other
     * types as written.
     */
    void appendValue(LiteralType type, String text) {
        // A null text prints NULL whatever the declared type.
        if (type == LiteralType.NULL || text == null) {
            this.sql.append("NULL");
        }
        else if (type == LiteralType.STRING) {
            // O'Brien prints as 'O''Brien'.
            this.sql.append('\'').append(text.replace("'", "''")).append('\'');
        }
        else {
            this.sql.append(text);
        }
    }

    void appendNode(Object node) {
        if (node instanceof SqlExpression) {
            ((SqlExpression) node).appendTo(this);
        }
        else if (node instanceof SqlCondition) {
            ((SqlCondition) node).appendTo(this);
        }
        else {
            // Any other object prints as a literal: a String quoted, anything else unquoted
            // through toString, so 42 prints as 42 and null as NULL.
            this.appendValue(node instanceof String ? LiteralType.STRING : LiteralType.NUMBER, node == null ? null : node.toString());
        }
    }

    /**
     * A table name as a qualifier or target: [catalog.][schema.]name, qualified only when the
     * rules qualify names.
     */
    void appendTableName(TableName table) {
        if (this.rules.qualifiesNames()) {
            if (!StringUtils.isBlank(table.getCatalog())) {
                this.appendIdentifier(table.getCatalog());
                this.sql.append('.');
            }
            if (!StringUtils.isBlank(table.getSchema())) {
                this.appendIdentifier(table.getSchema());
                this.sql.append('.');
            }
        }
        this.appendIdentifier(table.getName());
    }

    /**
     * A FROM chain: each table or subquery with its alias, hints and options, then each joined
     * table as "TYPE JOIN table ON condition".
     */
    void appendFrom(TableName first) {
        this.appendTableRef(first);
        for (TableName t = first.getJoinedTable(); t != null; t = t.getJoinedTable()) {
            // A join with no type prints as INNER JOIN.
            this.sql.append(' ').append(t.getJoinType() == null ? "INNER" : t.getJoinType()).append(" JOIN ");
            this.appendTableRef(t);
            // Without a condition no ON is written.
            if (t.getJoinCondition() != null) {
                this.sql.append(" ON ");
                t.getJoinCondition().appendTo(this);
            }
        }
    }

    private void appendTableRef(TableName table) {
        if (table.getSubQuery() != null) {
            this.sql.append('(');
            table.getSubQuery().appendTo(this);
            this.sql.append(')');
        }
        else {
            this.appendTableName(table);
        }
        if (table.hasAlias()) {
            this.sql.append(' ');
            // The alias is cased and quoted like any identifier; hints and options follow
            // verbatim.
            this.appendIdentifier(table.getAlias());
        }
        if (!StringUtils.isBlank(table.getHints())) {
            this.sql.append(' ').append(table.getHints());
        }
        if (!StringUtils.isBlank(table.getOptions())) {
            this.sql.append(' ').append(table.getOptions());
        }
    }

    // a name that stands unquoted: a letter or '_' followed by letters, digits and '_'
    private static boolean isPlainName(String name) {
        // Character.isLetter accepts any Unicode letter, so such names also stand unquoted.
        if (StringUtils.isBlank(name) || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
