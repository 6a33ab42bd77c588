package cdata.jdbc.couchbase;

import RenvoZa.DriverConnection;
import RenvoZa.DriverResultSet;
import RenvoZa.DriverStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class CouchbaseStatement extends DriverStatement implements Statement {
  public CouchbaseStatement(DriverConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // The literal 2 is forwarded unchanged to DriverStatement along with the three JDBC result set options.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  protected DriverResultSet procedureResult() throws SQLException {
    return new CouchbaseSPResultSet(this, this.connection);
  }
}
