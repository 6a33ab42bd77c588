package cdata.jdbc.couchbase;

import RenvoZa.dib;
import RenvoZa.egc;
import RenvoZa.wfc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC result set type with all behavior inherited from egc, which is constructed from the
 * statement and its connection.
 */
public class CouchbaseSPResultSet extends egc implements ResultSet {
  CouchbaseSPResultSet(dib statement, wfc connection) throws SQLException {
    super(statement, connection);
  }
}
