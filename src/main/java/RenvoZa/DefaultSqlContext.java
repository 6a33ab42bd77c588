package RenvoZa;

/**
 * A plain SqlContext holding the identifier rules the SQL is printed with.
 */
public class DefaultSqlContext implements SqlContext {
    private IdentifierRules version;

    public void setVersion(IdentifierRules rules) {
        this.version = rules;
    }

    @Override
    public IdentifierRules getVersion() {
        return this.version;
    }
}
