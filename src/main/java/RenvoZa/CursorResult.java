/*
 * Wraps a driver result set as a DataResult. Column metadata is read once through the owner at
 * construction, and each value is converted by its column's type code. It never reports an update
 * count. Closing closes the result set and then the statement, if there is one.
 */
package RenvoZa;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

/**
 * The rows of a query, read from the driver's result set; the statement closes with it.
 */
public class CursorResult implements DataResult {
    private final Statement statement;

    private final ResultSet resultSet;

    private final RealDbDataAccess owner;

    private final ColumnInfo[] columns;

    public CursorResult(Statement statement, ResultSet resultSet, SqlStatement source, int capacity, RealDbDataAccess owner) throws Exception {
        this.statement = statement;
        this.resultSet = resultSet;
        this.owner = owner;
        List<ResultColumnInfo> list = owner.readResultColumns(resultSet, source);
        this.columns = list.toArray(new ColumnInfo[list.size()]);
    }

    @Override
    public ColumnInfo[] getColumns() {
        return this.columns;
    }

    @Override
    public boolean next() throws Exception {
        return this.resultSet.next();
    }

    @Override
    public Object getValue(int index) throws Exception {
        // The index is 0-based into columns, and the type passed is that column's JDBC type code.
        return this.owner.readColumnValue(this.resultSet, index, this.columns[index].getDataType());
    }

    @Override
    public int getUpdateCount() {
        return -1;
    }

    @Override
    public void close() throws Exception {
        try {
            this.resultSet.close();
        }
        finally {
            // The statement may be null, so a result set with no statement attached can be
            // wrapped; it is still closed in the finally even if closing the result set throws.
            if (this.statement != null) {
                this.statement.close();
            }
        }
    }
}
