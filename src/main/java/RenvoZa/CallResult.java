/*
 * Runs a callable statement during construction and exposes its outcome as a DataResult. If the
 * call returns a result set, rows and column metadata come from it. Otherwise a single row is
 * built from the parameters whose direction is non-zero, read back from the statement by their
 * 1-based positions. The update count is captured once, right after execute, and close releases
 * the result set and then the statement even if the first close fails.
 */
package RenvoZa;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a procedure call: the rows it returns, or else one row of its output parameters.
 * The statement closes with the result.
 */
public class CallResult implements DataResult {
    private final CallableStatement statement;

    private final ResultSet resultSet;

    private final RealDbDataAccess owner;

    private final ColumnInfo[] columns;

    /**
     * These are the 1-based statement positions of the output parameters, in list order. Value
     * index i reads outIndexes[i].
     */
    private final int[] outIndexes;

    private final int updateCount;

    /**
     * Set by the first next() on the output-parameter row, so that row is reported at most once.
     */
    private boolean outRowRead;

    public CallResult(CallableStatement statement, ParamList params, RealDbDataAccess owner) throws Exception {
        this.statement = statement;
        this.owner = owner;
        // The procedure runs here. The result set and update count are read immediately after it,
        // before anything else touches the statement.
        statement.execute();
        this.resultSet = statement.getResultSet();
        this.updateCount = statement.getUpdateCount();
        List<ColumnInfo> outColumns = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; params != null && i < params.size(); i++) {
            QueryParam param = params.get(i);
            // Any non-zero direction counts as output. A parameter at list position 2 reads back
            // from statement position 3.
            if (param.getDirection() != 0) {
                outColumns.add(new ColumnInfo(i + 1, null, null, null, param.getName(), param.getDataType(), 0, 0, 0, 0, false, true, false, true,
                        true, false, false, null, null, null));
                indexes.add(i + 1);
            }
        }
        this.outIndexes = indexes.stream().mapToInt(Integer::intValue).toArray();
        if (this.resultSet != null) {
            List<ResultColumnInfo> list = owner.readResultColumns(this.resultSet, null);
            this.columns = list.toArray(new ColumnInfo[list.size()]);
        }
        else {
            this.columns = outColumns.toArray(new ColumnInfo[outColumns.size()]);
        }
    }

    @Override
    public ColumnInfo[] getColumns() {
        return this.columns;
    }

    @Override
    public boolean next() throws Exception {
        if (this.resultSet != null) {
            return this.resultSet.next();
        }
        // With no output parameters this returns false at once. Otherwise only the first call
        // returns true.
        boolean hasRow = !this.outRowRead && this.outIndexes.length > 0;
        this.outRowRead = true;
        return hasRow;
    }

    @Override
    public Object getValue(int index) throws Exception {
        if (this.resultSet != null) {
            // The index is 0-based into columns, as DataResult requires.
            return this.owner.readColumnValue(this.resultSet, index, this.columns[index].getDataType());
        }
        // Output values come from the statement itself, not from a result set.
        return this.statement.getObject(this.outIndexes[index]);
    }

    @Override
    public int getUpdateCount() {
        return this.updateCount;
    }

    @Override
    public void close() throws Exception {
        try {
            if (this.resultSet != null) {
                this.resultSet.close();
            }
        }
        finally {
            this.statement.close();
        }
    }
}
