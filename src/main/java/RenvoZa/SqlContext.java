package RenvoZa;

/**
 * What a provider prints its SQL under: the identifier rules; its owner pages the result.
 */
public interface SqlContext {
    /**
     * The identifier rules a QueryBuilder made for this context starts with.
     */
    IdentifierRules getIdentifierRules();
}
