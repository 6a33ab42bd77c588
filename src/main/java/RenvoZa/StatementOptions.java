package RenvoZa;

/**
 * Statement settings derived from transfer options.
 */
public class StatementOptions {
}
