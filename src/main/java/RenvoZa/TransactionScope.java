package RenvoZa;

/**
 * A unit of work over one connection.
 */
public class TransactionScope {
}
