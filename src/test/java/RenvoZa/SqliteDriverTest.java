/*
 * Tests the SQLite driver against real database files in a JUnit temporary folder. Each test first
 * builds a file with plain JDBC through database, then opens a SqliteDriver over it with open.
 * Statements go through run, which turns the values into positional parameters and executes a
 * statement handle. rows flattens a result to text and closes it, so assertions compare strings
 * such as "1,b,null;2,c,null". Every test closes its own driver, and each call to database makes a
 * new file, so no state passes between tests.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteDriverTest {
    /**
     * JUnit injects a fresh directory for each test, so database files from one test never reach
     * another.
     */
    @TempDir
    File folder;

    // a new database file, set up through the driver alone
    private String database(String... sqls) throws Exception {
        // Naming by the count of entries already in the folder gives db0.sqlite on the first call
        // and db1.sqlite on the next, because the first connection has created its file by then.
        String path = new File(this.folder, "db" + this.folder.list().length + ".sqlite").getPath();
        // The setup connection and statement are closed before the path is returned, so the driver
        // later opens the file with no other connection still holding it.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + path); Statement s = c.createStatement()) {
            for (String sql : sqls) {
                s.execute(sql);
            }
        }
        return path;
    }

    /**
     * Settings come as alternating name and value, so open(path, "QueryPassthrough", "true") adds
     * one entry. An odd count would index past the end of the array at settings[i + 1].
     */
    private static SqliteDriver open(String path, String... settings) throws Exception {
        // Map.of gives an immutable map, so it is copied into a HashMap before the extra settings
        // are put.
        Map<String, String> map = new HashMap<>(Map.of("connectionstring", "jdbc:sqlite:" + path));
        for (int i = 0; i < settings.length; i += 2) {
            map.put(settings[i], settings[i + 1]);
        }
        // The cast picks the constructor overload that takes a Logger; null means no logger is
        // given.
        SqliteDriver access = new SqliteDriver(new MappedDataConnection(map, (Logger) null));
        access.open();
        return access;
    }

    /**
     * Each value becomes an unnamed QueryParam in argument order, so the values fill the '?'
     * placeholders by position.
     */
    private static DataResult run(SqliteDriver access, String sql, Object... values) throws Exception {
        ParamList params = new ParamList();
        for (Object value : values) {
            params.add(new QueryParam(null, value));
        }
        return access.execute(access.createStatement(new QueryCommand(SqlText.parse(sql), 1)), params, 0);
    }

    // the rows as text: values joined by ',' and rows by ';'
    private static String rows(DataResult result) throws Exception {
        StringBuilder text = new StringBuilder();
        while (result.next()) {
            for (int i = 0; i < result.getColumns().length; i++) {
                // The separator is ',' between columns of a row and ';' before the first column of
                // every later row, because text is no longer empty by then. For example, rows
                // (1,a) and (2,b) give "1,a;2,b", and a null value prints as "null".
                text.append(i > 0 ? "," : text.length() > 0 ? ";" : "").append(result.getValue(i));
            }
        }
        // The result is closed here, so callers must not read it after passing it in.
        result.close();
        return text.toString();
    }

    private static String query(SqliteDriver access, String sql, Object... values) throws Exception {
        return rows(run(access, sql, values));
    }

    /**
     * Every item is followed by "; ", so an empty array gives "" and a single table gives "t; ".
     */
    private static <T> String list(T[] items, Function<T, ?> describe) {
        StringBuilder text = new StringBuilder();
        for (T item : items) {
            text.append(describe.apply(item)).append("; ");
        }
        return text.toString();
    }

    @Test
    void connectsByOptionsAndByConnectionString() throws Exception {
        // The three settings forms are a "database" key, a "datasource" key and a full connection
        // string. Each must reach the same file and list table t.
        String path = this.database("CREATE TABLE t (a INTEGER)");
        for (DataConnection settings : new DataConnection[] {new ConnectionOptions(Map.of("database", path), null),
                new ConnectionOptions(Map.of("datasource", path), null), new MappedDataConnection(Map.of("connectionstring", "jdbc:sqlite:" + path), (Logger) null)}) {
            SqliteDriver access = new SqliteDriver(settings);
            access.open();
            access.testConnection();
            assertEquals("t", access.getTables(null, null, null, null)[0].getName());
            access.close();
        }
    }

    @Test
    void connectFailuresNameTheirCause() throws Exception {
        String missing = new File(this.folder, "missing.sqlite").getPath();
        List<String> log = new ArrayList<>();
        // The logger lambda formats each message with its arguments and collects it, so the test
        // can check the exact log line written when opening fails.
        SqliteDriver access = new SqliteDriver(new ConnectionOptions(Map.of("database", missing), (level, context, text, args) -> log.add(StringUtils.format(text, args))));
        RealDbException ex = assertThrows(RealDbException.class, access::open);
        assertEquals("The specified database could not be found: " + missing + ".", ex.getMessage());
        assertTrue(log.contains("[RealDB:SQLite]Opening connection is failed. Error: " + ex.getMessage()), log.toString());
        // testConnection reports the same cause as open, with "Test Connection: " in front,
        // through its own exception type.
        assertEquals("Test Connection: " + ex.getMessage(), assertThrows(TestConnectionException.class, access::testConnection).getMessage());
        // An empty database value fails with a different message than a path that does not exist.
        assertEquals("You must provide a value for the database to connect to.",
                assertThrows(RealDbException.class, new SqliteDriver(new ConnectionOptions(Map.of("database", ""), null))::open).getMessage());
    }

    @Test
    void readsMetadata() throws Exception {
        // parent declares its composite key as (b, a), the reverse of column order, and child's
        // foreign key lists (pb, pa) to match it.
        SqliteDriver access = open(this.database("CREATE TABLE parent (a INTEGER, b TEXT, name VARCHAR(20) NOT NULL, big BIGINT, data BLOB, PRIMARY KEY (b, a))",
                "CREATE TABLE child (id INTEGER, user_id INTEGER PRIMARY KEY, pa INTEGER, pb TEXT, FOREIGN KEY (pb, pa) REFERENCES parent (b, a))",
                "CREATE VIEW child_view AS SELECT id FROM child", "CREATE INDEX child_id ON child (id)"));
        // The test expects a fixed catalog "CData" and schema "SQLite" whatever the file is, and a
        // schema filter of "x" returns nothing.
        assertEquals("CData", access.getCatalogs()[0].getName());
        assertEquals("CData.SQLite; ", list(access.getSchemas(null), x -> x.getCatalog() + "." + x.getSchema()));
        assertEquals(0, access.getSchemas("x").length);
        // Tables come before views, and the index child_id is not listed as a table.
        assertEquals("child TABLE; parent TABLE; child_view VIEW; ", list(access.getTables(null, null, null, null), t -> t.getName() + " " + t.getType()));
        assertEquals("child_view; ", list(access.getTables(null, null, null, new String[] {"VIEW"}), TableInfo::getName));
        // The filter "PARENT" finds "parent", so table name matching ignores case.
        assertEquals("parent; ", list(access.getTables(null, null, "PARENT", null), TableInfo::getName));

        Function<ColumnInfo, String> column = c -> c.getName() + " " + c.getDataType() + (c.isNullable() ? "" : " notnull") + (c.isKey() ? " key" : "");
        // The declared types map to JDBC codes: INTEGER to 4, TEXT and VARCHAR(20) to 12, BIGINT
        // to BIGINT and BLOB to BINARY. Only name shows notnull; the key columns a and b are
        // reported nullable.
        assertEquals("a 4 key; b 12 key; name 12 notnull; big " + Types.BIGINT + "; data " + Types.BINARY + "; ",
                list(access.getColumns(null, null, "parent", null), column));
        // a key column's name inside another's ("id" in "user_id") does not make it a key
        assertEquals("id 4; user_id 4 key; pa 4; pb 12; ", list(access.getColumns(null, null, "child", null), column));

        // Key sequence follows the PRIMARY KEY clause, so b is 1 and a is 2 even though a comes
        // first in the table.
        assertEquals("b 1; a 2; ", list(access.getPrimaryKeys(null, null, "parent"), k -> k.getColumn() + " " + k.getKeySeq()));
        Function<ForeignKeyInfo, String> key = k -> k.getKeySeq() + " " + k.getPkTable() + "." + k.getPkColumn() + " " + k.getFkTable() + "." + k.getFkColumn();
        // With 1 the given table is taken as the referencing side, and with 2 as the referenced
        // side. Both views give the same two rows.
        assertEquals("1 parent.b child.pb; 2 parent.a child.pa; ", list(access.getForeignKeys(null, null, "child", 1), key));
        assertEquals("1 parent.b child.pb; 2 parent.a child.pa; ", list(access.getForeignKeys(null, null, "parent", 2), key));
        // Nothing references child, so asking for it as the referenced side returns no keys.
        assertEquals("", list(access.getForeignKeys(null, null, "child", 2), key));
        // Each index column gives one entry; child_id is a plain index, so isUnique is false.
        assertEquals("child_id id false; ", list(access.getIndexes(null, null, "child"), i -> i.getName() + " " + i.getColumn() + " " + i.isUnique()));
        access.close();
    }

    @Test
    void runsStatements() throws Exception {
        SqliteDriver access = open(this.database("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, at TIME, stamp TIMESTAMP)"));
        Timestamp stamp = Timestamp.valueOf("2024-01-02 03:04:05.5");
        // The parameters include a Time and a Timestamp with half a second, to check that both
        // round-trip through SQLite.
        assertEquals(1, run(access, "INSERT INTO items (name, at, stamp) VALUES (?, ?, ?)", "alpha", Time.valueOf("10:11:12"), stamp).getUpdateCount());
        assertEquals(1, run(access, "INSERT INTO items (name) VALUES ('beta')").getUpdateCount());

        // A SELECT must come back as a CursorResult. Its columns carry the source table and a JDBC
        // type taken from the declared column types.
        DataResult result = assertInstanceOf(CursorResult.class, run(access, "SELECT id, name, at, stamp FROM items WHERE id >= ? ORDER BY id", 1));
        ColumnInfo[] columns = result.getColumns();
        assertEquals("name items " + Types.VARCHAR, columns[1].getName() + " " + columns[1].getTable() + " " + columns[1].getDataType());
        assertEquals(Types.TIME + " " + Types.TIMESTAMP, columns[2].getDataType() + " " + columns[3].getDataType());
        assertTrue(result.next());
        // A TIME column reads back as a TimeValue that prints as HH:mm:ss. The timestamp compares
        // equal, including its .5 seconds.
        assertEquals("10:11:12", assertInstanceOf(TimeValue.class, result.getValue(2)).toString());
        assertEquals(stamp, result.getValue(3));
        // rows continues from the current cursor position, so only the second row is left: beta,
        // with null time and stamp.
        assertEquals("2,beta,null,null", rows(result));

        // Both rows have id >= 1, so the update count is 2.
        assertEquals(2, run(access, "UPDATE items SET name = ? WHERE id >= ?", "delta", 1).getUpdateCount());
        assertEquals(1, run(access, "DELETE FROM items WHERE id = ?", 1).getUpdateCount());
        ParamList params = new ParamList();
        params.add(new QueryParam("name", "delta"));
        // The named parameter "name" still fills the single '?'. executeSimpleQuery returns a
        // RowReader that reads columns by name.
        RowReader reader = access.executeSimpleQuery("SELECT id FROM items WHERE name = ?", params);
        assertTrue(reader.next() && reader.getInt("id") == 2 && !reader.next());
        reader.close();
        access.close();
    }

    @Test
    void rewritesIndexOfAndAnswersIdentityAndDataTypes() throws Exception {
        SqliteDriver access = open(this.database("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)"));
        // Before any insert, @@IDENTITY yields no row at all, which gives empty text rather than
        // "null".
        assertEquals("", query(access, "SELECT @@IDENTITY"));
        run(access, "INSERT INTO items (name) VALUES ('alpha')");
        run(access, "INSERT INTO items (name) VALUES ('beta')");
        // After two inserts it answers the last generated id, 2.
        assertEquals("2", query(access, "SELECT @@IDENTITY"));
        // INDEXOF is rewritten to a zero-based position that is -1 when the text is not found:
        // "alpha" has "ph" at 2, and "beta" has none. Both names contain 'a', so the WHERE keeps
        // both rows.
        assertEquals("alpha,2;beta,-1", query(access, "SELECT name, INDEXOF(name, 'ph') AS pos FROM items WHERE INDEXOF(name, 'a') >= 0 ORDER BY id"));

        // sys_datatypes answers as a virtual table; the test pins its first and last rows and
        // expects 15 rows in all.
        String types = query(access, "SELECT * FROM sys_datatypes");
        assertTrue(types.startsWith("TEXT,12," + Integer.MAX_VALUE + ",TEXT,null,VARCHAR,true,false,null,null;TEXT,1,"), types);
        assertTrue(types.endsWith(";BLOB,66647,16,BLOB,null,UUID,false,false,null,null"), types);
        assertEquals(15, types.split(";").length);
        // Only SELECT * is accepted on sys_datatypes; naming a column fails with this message.
        assertEquals("The 'SELECT TypeName FROM sys_datatypes' metadata query does not support. Such as SELECT * FROM sys_datatypes.",
                assertThrows(RealDbException.class, () -> run(access, "SELECT TypeName FROM sys_datatypes")).getMessage());
        access.close();
    }

    @Test
    void followsPassthroughAndCaseSettings() throws Exception {
        String path = this.database("CREATE TABLE items (name TEXT)", "INSERT INTO items VALUES ('Alpha')");
        // With QueryPassthrough set, SQL reaches SQLite as written, so GLOB and || work but
        // INDEXOF is not rewritten and SQLite rejects it.
        SqliteDriver access = open(path, "QueryPassthrough", "true");
        assertEquals("Alpha!", query(access, "SELECT name || '!' FROM items WHERE name GLOB 'Al*'"));
        Exception ex = assertThrows(Exception.class, () -> run(access, "SELECT INDEXOF(name, 'a') FROM items"));
        assertTrue(ex.getMessage().contains("no such function: INDEXOF"), ex.getMessage());
        // Blank text is rejected by the driver before anything is sent.
        assertEquals("The query string is empty.", assertThrows(RealDbException.class, () -> run(access, " ")).getMessage());
        access.close();
        for (String caseSensitive : new String[] {"false", "true"}) {
            SqliteDriver caseAccess = open(path, "storevalueascasesensitive", caseSensitive);
            // With storevalueascasesensitive false, 'ALPHA' matches the stored 'Alpha'; with true,
            // the comparison is exact and no row comes back.
            assertEquals(caseSensitive.equals("false") ? "Alpha" : "", query(caseAccess, "SELECT name FROM items WHERE name = 'ALPHA'"));
            caseAccess.close();
        }
    }

    @Test
    void runsBatches() throws Exception {
        SqliteDriver access = open(this.database("CREATE TABLE items (id INTEGER, name TEXT)"));
        // One handle is reused for every row; each addBatch queues the command text with that
        // row's named parameters.
        StatementHandle handle = access.createStatement(new QueryCommand(SqlText.parse("INSERT INTO items (id, name) VALUES (?, ?)"), 1));
        for (int i = 1; i <= 3; i++) {
            ParamList params = new ParamList();
            params.add(new QueryParam("id", i));
            params.add(new QueryParam("name", "n" + i));
            access.addBatch(handle, handle.getCommand().getText(), params);
        }
        assertEquals(3, access.getBatchCount());
        // executeBatch returns one update count per queued row, and getBatchUpdateCount(2) reads
        // the count for the third row.
        assertArrayEquals(new int[] {1, 1, 1}, access.executeBatch());
        assertEquals(1, access.getBatchUpdateCount(2));
        access.clearBatch();
        // After clearBatch, both the queue size and the stored update counts read 0.
        assertEquals(0, access.getBatchCount() + access.getBatchUpdateCount(0));
        assertEquals("1,n1;2,n2;3,n3", query(access, "SELECT id, name FROM items ORDER BY id"));
        access.close();
    }

    @Test
    void commitsAndRollsBack() throws Exception {
        String path = this.database("CREATE TABLE items (name TEXT)");
        SqliteDriver access = open(path);
        // The test expects the value 4096 to set READ_COMMITTED on the underlying JDBC connection.
        access.setTransactionIsolation(4096);
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, access.getConnection().getTransactionIsolation());
        access.beginTransaction();
        run(access, "INSERT INTO items (name) VALUES (?)", "gone");
        // The rollback discards "gone". "kept" is inserted after it and committed, and reopening
        // the file shows that only "kept" reached disk.
        access.rollback();
        run(access, "INSERT INTO items (name) VALUES (?)", "kept");
        access.commit();
        access.close();
        access = open(path);
        assertEquals("kept", query(access, "SELECT name FROM items"));
        access.close();
    }

    @Test
    void upsertsAndCopiesTables() throws Exception {
        SqliteDriver access = open(this.database("CREATE TABLE kv (id INTEGER PRIMARY KEY, name TEXT, note TEXT)", "INSERT INTO kv VALUES (1, 'a', 'x')",
                "CREATE TABLE kv_copy (other TEXT)", "INSERT INTO kv_copy VALUES ('old')"));
        ColumnInfo[] columns = access.getColumns(null, null, "kv", null);
        // The mapping {0, 1, -1} sets id and name from the two values and leaves note out. Row 1
        // already exists and is updated; row 2 is new and is inserted.
        PreparedStatement upsert = access.prepareUpsertStatement(new TableName(null, null, "kv"), columns, new Integer[] {0, 1, -1});
        access.setUpsertParameters(upsert, new Object[] {1, "b"});
        assertEquals(1, upsert.executeUpdate());
        access.setUpsertParameters(upsert, new Object[] {2, "c"});
        assertEquals(1, upsert.executeUpdate());
        upsert.close();
        // Row 1's note, which was 'x', is now null, so the upsert replaces the whole row instead
        // of keeping unmapped columns.
        assertEquals("1,b,null;2,c,null", query(access, "SELECT id, name, note FROM kv ORDER BY id"));

        // With true, the old kv_copy (column other) is replaced by a table shaped like kv. The
        // test then expects kv's two rows in it.
        access.createTempTable(new TableName(null, null, "kv"), new TableName(null, null, "kv_copy"), true, new TransferOptions());
        assertEquals("1,b,null;2,c,null", query(access, "SELECT * FROM kv_copy ORDER BY id"));
        access.close();
    }
}
