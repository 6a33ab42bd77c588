package RenvoZa;

/**
 * Creates statements for a provider.
 */
public interface StatementFactory {
}
