/*
 * Declares a batch: add statements with or without a parameter list, clear them, run them
 * together, then look up each entry's update count or error by index.
 */
package RenvoZa;

/**
 * Collects statements and runs them as one batch.
 */
public interface BatchExecutor {
    void addBatch(StatementHandle cmd, SqlText text) throws Exception;

    void addBatch(StatementHandle cmd, SqlText text, ParamList commandParams) throws Exception;

    void clearBatch() throws Exception;

    int[] executeBatch() throws Exception;

    int getBatchUpdateCount(int index);

    Exception getBatchError(int index);

    int getBatchCount();
}
