package RenvoZa;

/**
 * Writes the rows of a result into a destination table.
 */
public interface TransferExecutor {
    /**
     * Declared to throw Exception, so implementations can let driver errors pass unwrapped.
     */
    TransferResult transfer(DataResult fromTable, TableName toTable, TransferOptions options) throws Exception;
}
