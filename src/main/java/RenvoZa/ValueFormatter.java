package RenvoZa;

/**
 * Formats a value as SQL text.
 */
public interface ValueFormatter {
    /**
     * Returns rawValue as SQL text; for example, the Db2 writer turns o'k into o''k.
     */
    String format(String rawValue, String[] flags) throws RealDbException;
}
