package RenvoZa;

/**
 * What a transfer did: the target table and the rows written.
 */
public class TransferResult {
    private final TableName table;

    private final int rowsWritten;

    /**
     * Both values are fixed at construction; rowsWritten is stored unchecked.
     */
    public TransferResult(TableName table, int rowsWritten) {
        this.table = table;
        this.rowsWritten = rowsWritten;
    }

    public TableName getTable() {
        return this.table;
    }

    public int getRowsWritten() {
        return this.rowsWritten;
    }
}
