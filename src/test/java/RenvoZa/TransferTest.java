/*
 * Tests moving a query result from one SQLite file into a table of another through transfer, along
 * with column mapping, capability checks and two helpers of the shared base class. Before each
 * test, source.db holds three rows in src, and target.db holds dst with the same columns in
 * reverse order plus two rows, one sharing key 2 with the source. Both drivers are closed after
 * every test. Reads go through query, which passes no parameters, and rows, which renders each row
 * as comma-joined text and closes the result.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferTest {
    @TempDir
    File folder;

    private SqliteDriver source;

    private SqliteDriver target;

    @BeforeEach
    void openDatabases() throws Exception {
        this.source = open("source.db", "CREATE TABLE src (id INTEGER PRIMARY KEY, name TEXT, qty INTEGER)",
                "INSERT INTO src VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
        this.target = open("target.db", "CREATE TABLE dst (qty INTEGER, name TEXT, id INTEGER PRIMARY KEY)",
                "INSERT INTO dst VALUES (99, 'old', 2), (5, 'gone', 7)");
    }

    @AfterEach
    void closeDatabases() throws Exception {
        this.source.close();
        this.target.close();
    }

    /**
     * Unlike a connection string, the "database" setting takes the bare file path. Each file is
     * named by the caller, so source and target stay apart.
     */
    private SqliteDriver open(String file, String... statements) throws Exception {
        String path = new File(this.folder, file).getPath();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
        Map<String, String> settings = new HashMap<>();
        settings.put("database", path);
        SqliteDriver access = new SqliteDriver(new ConnectionOptions(settings, null));
        access.open();
        return access;
    }

    private DataResult query(SqliteDriver access, String sql) throws Exception {
        return access.execute(access.createStatement(new QueryCommand(SqlText.parse(sql), 1)), null, 0);
    }

    private List<String> rows(SqliteDriver access, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        DataResult result = this.query(access, sql);
        while (result.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < result.getColumns().length; i++) {
                row.append(i > 0 ? "," : "").append(result.getValue(i));
            }
            rows.add(row.toString());
        }
        result.close();
        return rows;
    }

    /**
     * Incremental mode is the only option set; every other TransferOptions field keeps its
     * default.
     */
    private TransferOptions options(boolean incremental) {
        TransferOptions options = new TransferOptions();
        options.incrementalMode = incremental;
        return options;
    }

    @Test
    void createsMissingTargetFromSourceColumns() throws Exception {
        // The table fresh does not exist in the target, so transfer creates it from the source
        // columns, and getRowsWritten reports 3.
        TransferResult result = this.target.transfer(this.query(this.source, "SELECT id, name, qty FROM src"), new TableName(null, null, "fresh"),
                this.options(true));
        assertEquals(3, result.getRowsWritten());
        assertEquals(List.of("1,a,10", "2,b,20", "3,c,30"), this.rows(this.target, "SELECT id, name, qty FROM fresh ORDER BY id"));
    }

    @Test
    void incrementalTransferUpsertsByKeyIntoReorderedColumns() throws Exception {
        // In incremental mode, columns are matched by name despite the reversed order. Key 2's
        // 'old' row is overwritten, ids 1 and 3 are added, and id 7, which is absent from the
        // source, stays.
        this.target.transfer(this.query(this.source, "SELECT * FROM src"), new TableName(null, null, "dst"), this.options(true));
        assertEquals(List.of("1,a,10", "2,b,20", "3,c,30", "7,gone,5"), this.rows(this.target, "SELECT id, name, qty FROM dst ORDER BY id"));
    }

    @Test
    void fullTransferLeavesExactlyTheSourceRows() throws Exception {
        // region is added with a default, so the full transfer must leave it to the default since
        // the source has no such column.
        this.query(this.target, "ALTER TABLE dst ADD COLUMN region TEXT DEFAULT 'north'").close();
        TransferResult result = this.target.transfer(this.query(this.source, "SELECT * FROM src WHERE id > 1"), new TableName(null, null, "dst"),
                this.options(false));
        // Only ids 2 and 3 pass the filter, and afterwards dst holds exactly those two rows. The
        // test also expects no dst_temp table to be left over.
        assertEquals(2, result.getRowsWritten());
        assertEquals(List.of("2,b,20,north", "3,c,30,north"), this.rows(this.target, "SELECT id, name, qty, region FROM dst ORDER BY id"));
        assertTrue(this.target.getTables(null, null, "dst_temp", null).length == 0);
    }

    @Test
    void columnMappingFollowsSourcePositions() throws Exception {
        ColumnInfo[] from = this.target.getColumns(null, null, "dst", null);
        ColumnInfo[] to = this.source.getColumns(null, null, "src", null);
        // For each column of dst (qty, name, id), the mapping gives its position in src (id, name,
        // qty): qty at 2, name at 1, id at 0.
        assertArrayEquals(new Integer[] {2, 1, 0}, this.target.buildColumnMapping(from, to, new TransferOptions()));
        ColumnInfo[] other = new ColumnInfo[] {from[0]};
        // A lone qty column checked against a lone id column finds no match, so the mapping fails
        // with this message.
        assertEquals("All columns can not be found in source.",
                assertThrows(RealDbException.class, () -> this.target.buildColumnMapping(other, new ColumnInfo[] {to[0]}, new TransferOptions()))
                        .getMessage());
    }

    @Test
    void capabilityChecksNameWhatAModeNeeds() throws Exception {
        // the full load before forces mode 4 for its own transfer only
        this.target.transfer(this.query(this.source, "SELECT * FROM src"), new TableName(null, null, "dst"), this.options(false));
        // The supported operations leave out upsert, rename and delete, so an upsert-mode transfer
        // must fail before it writes anything.
        this.target.getCapabilities().supportedOperations = new String[] {"CREATE", "DROP", "INSERT", "MERGE"};
        TransferOptions options = this.options(true);
        options.mode = 2;
        options.preferredMode = 2;
        Exception ex = assertThrows(Exception.class,
                () -> this.target.transfer(this.query(this.source, "SELECT * FROM src"), new TableName(null, null, "dst"), options));
        assertEquals("The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.", ex.getMessage());
        assertEquals("The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.",
                this.target.checkTransferCapabilities(4, options).getMessage());
        // A null result means the capability check passes; the mode it checks needs nothing beyond
        // the listed operations.
        assertNull(this.target.checkTransferCapabilities(1, options));
        options.mode = 4;
        assertEquals("The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.",
                this.target.checkTransferCapabilities(3, options).getMessage());
    }

    @Test
    void baseTypeListAndConnectionString() throws Exception {
        // The anonymous subclass stubs the abstract members with null, since the test only uses
        // the data-type and connection-string helpers.
        RealDbDataAccess base = new RealDbDataAccess(null) {
            @Override
            public String getProviderName() {
                return "Base";
            }

            @Override
            protected String buildConnectionString(HashMap<String, String> settings) {
                return null;
            }

            @Override
            protected ProviderDriver createDriver(String name, String connectionString, HashMap<String, String> settings) {
                return null;
            }

            @Override
            protected SqlDialect createDialect() {
                return null;
            }
        };
        // dataTypes has to be filled before findDataType can look anything up.
        base.dataTypes = base.createDataTypeList();
        // VARCHAR with length 100 gives empty size parameters, while BINARY with zeros gets
        // Integer.MAX_VALUE as its size. For DECIMAL with the arguments 0, 10, 20, the test
        // expects both parameters to be "10".
        assertArrayEquals(new String[] {"VARCHAR", "", ""}, RealDbDataAccess.buildTypeParams(base.findDataType("VARCHAR", 100, 0, 0), 100, 0, 0));
        assertArrayEquals(new String[] {"DECIMAL", "10", "10"}, RealDbDataAccess.buildTypeParams(base.findDataType("DECIMAL", 0, 10, 20), 0, 10, 20));
        assertArrayEquals(new String[] {"BINARY", Integer.MAX_VALUE + "", ""}, RealDbDataAccess.buildTypeParams(base.findDataType("BINARY", 0, 0, 0), 0, 0, 0));
        // An unknown type name falls back to VARCHAR.
        assertEquals("VARCHAR", base.findDataType("NO_SUCH_TYPE", 10, 0, 0).typeName);
        Hashtable expected = new Hashtable<>();
        expected.put("a", "1");
        expected.put("b", "2");
        // The "jdbc:x:" prefix is dropped and the rest is split into name=value pairs on ';'.
        assertEquals(expected, base.parseConnectionString("jdbc:x:a=1;b=2"));
        expected.put("Password", "p;w=1");
        expected.put("User", "bob smith");
        // A quoted value, in double or single quotes, keeps its ';' and '='. Spaces around names
        // and values are trimmed, and an entry with no '=' ("stray") is dropped.
        assertEquals(expected, base.parseConnectionString("jdbc:x:a=1;Password=\"p;w=1\"; User = 'bob smith' ;stray;b=2"));
    }
}
