package cdata.jdbc.couchbase;

import RenvoZa.egc;
import RenvoZa.fgc;
import RenvoZa.wfc;

import java.sql.SQLException;
import java.sql.Statement;

public class CouchbaseStatement extends fgc implements Statement {
  public CouchbaseStatement(wfc connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // The literal 2 is forwarded unchanged to fgc along with the three JDBC result set options.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  protected egc procedureResult() throws SQLException {
    return new CouchbaseSPResultSet(this, this.connection);
  }
}
