package RenvoZa;

/**
 * A plain SqlContext holding the identifier rules the SQL is printed with.
 */
public class DefaultSqlContext implements SqlContext {
    /**
     * Null until setIdentifierRules is called, and getIdentifierRules returns it as is.
     */
    private IdentifierRules identifierRules;

    public void setIdentifierRules(IdentifierRules rules) {
        this.identifierRules = rules;
    }

    @Override
    public IdentifierRules getIdentifierRules() {
        return this.identifierRules;
    }
}
