package RenvoZa;

/**
 * A source of rows opened from a statement.
 */
public interface RowSource {
    /**
     * Rows are read forward, calling next before each getValue.
     */
    boolean next() throws Exception;

    Object getValue(int index) throws Exception;

    void close() throws Exception;
}
