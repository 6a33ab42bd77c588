package RenvoZa;

/**
 * The rows and columns of an executed statement. Column indexes are 0-based.
 */
public interface DataResult extends RowSource {
    ColumnInfo[] getColumns() throws Exception;

    /**
     * -1 when the statement returned rows rather than a count.
     */
    int getUpdateCount();
}
