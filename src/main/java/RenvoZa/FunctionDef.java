package RenvoZa;

/**
 * A function evaluated on a string value.
 */
public interface FunctionDef {
    /**
     * Implementations may throw RealDbException when evaluation of the value fails.
     */
    String evaluate(String value, String[] args) throws RealDbException;
}
