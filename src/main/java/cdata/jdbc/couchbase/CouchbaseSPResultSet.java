package cdata.jdbc.couchbase;

import RenvoZa.DriverConnection;
import RenvoZa.DriverResultSet;
import RenvoZa.DriverStatementBase;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC result set type with all behavior inherited from DriverResultSet, which is constructed from the
 * statement and its connection.
 */
public class CouchbaseSPResultSet extends DriverResultSet implements ResultSet {
  CouchbaseSPResultSet(DriverStatementBase statement, DriverConnection connection) throws SQLException {
    super(statement, connection);
  }
}
