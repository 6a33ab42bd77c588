package RenvoZa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/**
 * The driver's statement base: its connection, its kind and JDBC options, the service statement
 * and the result set handed out for its current result.
 */
public abstract class DriverStatementBase implements Statement {

    protected final DriverConnection connection;

    final int kind;

    final int resultSetType;

    final int resultSetConcurrency;

    final int resultSetHoldability;

    Statement service;

    DriverResultSet result;

    boolean closed;

    protected DriverStatementBase(DriverConnection connection, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this.connection = connection;
        this.kind = kind;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw unsupported()" and
     * the compiler sees the path end.
     */
    static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException();
    }

    /** The service's rows for the current result, which DriverResultSet reads. */
    ResultSet getServiceRows() throws SQLException {
        // Null means the current result is an update count or there are no more results. Throwing
        // here keeps DriverResultSet from wrapping null.
        ResultSet rows = this.service.getResultSet();
        if (rows == null) {
            throw new SQLException("The statement has no result set.");
        }
        return rows;
    }

    public int getResultSetType() {
        return this.resultSetType;
    }

    public int getResultSetConcurrency() {
        return this.resultSetConcurrency;
    }

    public int getResultSetHoldability() {
        return this.resultSetHoldability;
    }

    public boolean isClosed() {
        return this.closed;
    }
}
