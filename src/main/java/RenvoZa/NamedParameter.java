package RenvoZa;

/**
 * A statement parameter, "?" or named like "@p1", printed as the rules' parameter marker.
 */
public class NamedParameter extends ColumnExpression {
    private final String name;

    public NamedParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The parameter's SQL text under the rules: their parameter marker.
     */
    public String toSql(IdentifierRules rules) {
        // A fresh builder on each call, so the text holds only this parameter under these rules.
        QueryBuilder builder = QueryBuilder.forSyntax(rules);
        this.appendTo(builder);
        return builder.getSql();
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // The name is passed on, and the builder decides what to print for it.
        builder.appendParameter(this.name);
    }
}
