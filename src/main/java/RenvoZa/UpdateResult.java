package RenvoZa;

/**
 * The outcome of a statement that returns no rows: its update count (-1 when none).
 */
public class UpdateResult implements DataResult {
    private final int updateCount;

    private final ColumnInfo[] columns;

    public UpdateResult(int updateCount, ColumnInfo[] columns) {
        this.updateCount = updateCount;
        // A null array becomes empty, so getColumns never returns null.
        this.columns = columns == null ? new ColumnInfo[0] : columns;
    }

    @Override
    public int getUpdateCount() {
        return this.updateCount;
    }

    @Override
    public ColumnInfo[] getColumns() {
        return this.columns;
    }

    @Override
    public boolean next() {
        // There are never rows, so callers looping on next() never reach getValue.
        return false;
    }

    @Override
    public Object getValue(int index) {
        throw new IndexOutOfBoundsException("The result has no rows.");
    }

    @Override
    public void close() {
        // Nothing is held open.
    }
}
