/*
 * Exercises CouchbaseStatement against an in-memory H2 database that plays the service, reached
 * through a DriverConnection wrapping the H2 connection. Each test gets a fresh database seeded
 * with a two-row ORDERS table and an ORDERS_OVER procedure. The tests then check how statements
 * run queries, updates and procedure calls, read typed columns, honour row limits and refuse the
 * wrong kind of SQL.
 */
package cdata.jdbc.couchbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenvoZa.DriverConnection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The statement and its result sets over an in-memory H2 database standing in for the service. */
public class CouchbaseStatementTest {

    private Connection service;

    @BeforeEach
    void openService(TestInfo info) throws SQLException {
        // Naming the database after the test method gives each test its own H2 database, so
        // updates in one test never leak into another; H2 drops an unnamed-delay in-memory
        // database when its last connection closes.
        this.service = DriverManager.getConnection("jdbc:h2:mem:" + info.getTestMethod().get().getName());
        try (Statement setup = this.service.createStatement()) {
            setup.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
            setup.execute("INSERT INTO ORDERS VALUES (1, 'apple', 3), (2, 'pear', NULL)");
            // H2 binds the alias to the static method ordersOver below and supplies the current
            // connection as its first argument, so callers pass only min.
            setup.execute("CREATE ALIAS ORDERS_OVER FOR \"cdata.jdbc.couchbase.CouchbaseStatementTest.ordersOver\"");
        }
    }

    @AfterEach
    void closeService() throws SQLException {
        // Closing the only connection discards the in-memory database.
        this.service.close();
    }

    /** The stored procedure ORDERS_OVER(min) on the service. */
    public static ResultSet ordersOver(Connection connection, int min) throws SQLException {
        // Rows with a NULL QTY never satisfy QTY >= ?, so the seeded pear row is never returned.
        PreparedStatement query = connection.prepareStatement("SELECT ID, NAME FROM ORDERS WHERE QTY >= ? ORDER BY ID");
        query.setInt(1, min);
        return query.executeQuery();
    }

    private CouchbaseStatement statement() throws SQLException {
        // Forward-only, read-only and close-at-commit options, so tests that check settings start
        // from known values.
        return new CouchbaseStatement(new DriverConnection(this.service), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    @Test
    void statementKeepsItsResultSetOptions() throws SQLException {
        CouchbaseStatement statement = new CouchbaseStatement(new DriverConnection(this.service), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, statement.getResultSetType());
        assertEquals(ResultSet.CONCUR_UPDATABLE, statement.getResultSetConcurrency());
        assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, statement.getResultSetHoldability());
    }

    @Test
    void runsQueriesAndUpdates() throws SQLException {
        CouchbaseStatement statement = this.statement();
        ResultSet rows = statement.executeQuery("SELECT ID, NAME, QTY FROM ORDERS ORDER BY ID");
        ResultSetMetaData meta = rows.getMetaData();
        assertEquals("NAME", meta.getColumnName(2));
        assertEquals(Types.INTEGER, meta.getColumnType(3));
        assertTrue(rows.next());
        assertEquals(1, rows.getInt(1));
        assertEquals("apple", rows.getString("NAME"));
        assertEquals(3, rows.getObject("QTY"));
        assertTrue(rows.next());
        // Pear's QTY is NULL: getInt reports 0 and wasNull then tells it apart from a stored zero.
        assertEquals(0, rows.getInt("QTY"));
        assertTrue(rows.wasNull());
        assertFalse(rows.next());

        assertEquals(1, statement.executeUpdate("UPDATE ORDERS SET QTY = 5 WHERE ID = 2"));
        // execute returns false for an INSERT, leaving an update count and no result set.
        assertFalse(statement.execute("INSERT INTO ORDERS VALUES (3, 'plum', 1)"));
        assertEquals(1, statement.getUpdateCount());
        assertNull(statement.getResultSet());

        assertTrue(statement.execute("SELECT COUNT(*) FROM ORDERS"));
        ResultSet count = statement.getResultSet();
        assertTrue(count.next());
        // Three rows by now: two seeded plus plum, inserted above.
        assertEquals("3", count.getString(1));
        // Moving past the only result closes it and sets the update count to -1, meaning no more
        // results.
        assertFalse(statement.getMoreResults());
        assertTrue(count.isClosed());
        assertEquals(-1, statement.getUpdateCount());

        // The failing query must not leave the statement unusable: the next query still runs.
        assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM NO_SUCH_TABLE"));
        ResultSet last = statement.executeQuery("SELECT NAME FROM ORDERS");
        statement.close();
        assertTrue(statement.isClosed());
        // Closing the statement closes its open result set too.
        assertTrue(last.isClosed());
    }

    @Test
    void callsStoredProcedure() throws SQLException {
        CouchbaseStatement statement = this.statement();
        // With min 2 only apple (QTY 3) qualifies, since pear's QTY is NULL.
        ResultSet rows = statement.executeQuery("EXEC ORDERS_OVER 2");
        assertInstanceOf(CouchbaseSPResultSet.class, rows);
        assertTrue(rows.next());
        assertEquals("apple", rows.getString("NAME"));
        assertFalse(rows.next());
        // The JDBC escape form of the call reaches the same procedure and also yields a procedure
        // result set.
        assertTrue(statement.execute("{CALL ORDERS_OVER(0)}"));
        assertInstanceOf(CouchbaseSPResultSet.class, statement.getResultSet());
    }

    @Test
    void readsTypedColumnsAndHonoursStatementSettings() throws SQLException {
        try (Statement setup = this.service.createStatement()) {
            setup.execute("CREATE TABLE BOATS (ID BIGINT, PRICE DECIMAL(10, 2), BUILT DATE)");
            setup.execute("INSERT INTO BOATS VALUES (9000000000, 12.50, DATE '2020-05-01'), (2, 1, DATE '2021-01-01')");
        }
        CouchbaseStatement statement = this.statement();
        // With max rows 1, only the first row in descending ID order (9000000000) is returned, so
        // next then returns false.
        statement.setMaxRows(1);
        statement.setQueryTimeout(5);
        ResultSet rows = statement.executeQuery("SELECT ID, PRICE, BUILT FROM BOATS ORDER BY ID DESC");
        assertTrue(rows.next());
        // 9000000000 exceeds the int range, so the BIGINT column is read with getLong.
        assertEquals(9000000000L, rows.getLong("ID"));
        assertEquals(new BigDecimal("12.50"), rows.getBigDecimal(2));
        assertEquals(Date.valueOf("2020-05-01"), rows.getDate("BUILT"));
        assertEquals(ResultSet.TYPE_FORWARD_ONLY, rows.getType());
        assertFalse(rows.next());
    }

    @Test
    void refusesTheWrongKindOfStatementBeforeItRuns() throws SQLException {
        CouchbaseStatement statement = this.statement();
        // A statement of the wrong kind is refused up front: the check below shows apple's QTY is
        // still 3, not 99.
        assertThrows(SQLException.class, () -> statement.executeQuery("UPDATE ORDERS SET QTY = 99 WHERE ID = 1"));
        assertThrows(SQLException.class, () -> statement.executeUpdate("SELECT 1"));
        ResultSet rows = statement.executeQuery("SELECT QTY FROM ORDERS WHERE ID = 1");
        assertTrue(rows.next());
        assertEquals(3, rows.getInt(1));
    }
}
