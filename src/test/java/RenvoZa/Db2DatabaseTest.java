/*
 * Exercises Db2Database through its public and protected entry points, on a database named by a
 * new Server setting for each test. Each test opens one instance, running any setup SQL on its raw
 * JDBC connection. Results are read back through the class's own execute path via rows, and the
 * instance is closed after the test. The logger records raw message templates so tests can assert
 * on them. The cases cover connection-string building, metadata, temp-table merges, type mapping,
 * transfer option handling and change-data merges.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Db2DatabaseTest {
    /**
     * Shared counter that gives each settings() call a new Server name (db2test1, db2test2 and so
     * on), so tests do not see each other's tables.
     */
    private static final AtomicInteger SERVERS = new AtomicInteger();

    private final List<String> messages = new ArrayList<>();

    /**
     * Only the template is kept and params are dropped, so assertions compare the unformatted
     * text.
     */
    private final Logger logger = (level, context, message, params) -> this.messages.add(message);

    private Db2Database db;

    private Map<String, String> settings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("Server", "db2test" + SERVERS.incrementAndGet());
        settings.put("Port", "50000");
        settings.put("Database", "SAMPLE");
        settings.put("User", "admin");
        settings.put("Password", "secret");
        return settings;
    }

    private Db2Database open(String... setup) throws Exception {
        this.db = new Db2Database(new ConnectionOptions(this.settings(), this.logger));
        this.db.open();
        // Setup statements go straight to the JDBC connection, skipping the class's statement
        // path, and run in order.
        try (Statement statement = this.db.getConnection().createStatement()) {
            for (String sql : setup) {
                statement.execute(sql);
            }
        }
        return this.db;
    }

    private List<String> rows(String sql) throws Exception {
        // Each row becomes its values joined by commas, so (1, 'a') gives "1,a", and a null prints
        // as null.
        DataResult result = this.db.execute(this.db.createStatement(new QueryCommand(SqlText.parse(sql), 1)), new ParamList(), 0);
        List<String> rows = new ArrayList<>();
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

    @AfterEach
    void close() throws Exception {
        // Guards against a test that fails before db is assigned.
        if (this.db != null) {
            this.db.close();
        }
    }

    @Test
    void connectionStringFromOptions() throws Exception {
        Map<String, String> settings = this.settings();
        HashMap<String, String> properties = new HashMap<>();
        // buildConnectionString is given lower-cased keys, while the expected output uses the
        // capitalised parameter names.
        settings.forEach((name, value) -> properties.put(name.toLowerCase(), value));
        Db2Database access = new Db2Database(new ConnectionOptions(settings, null));
        assertEquals("jdbc:db2://Server=" + properties.get("server") + ";Port=50000;Database=SAMPLE;User=admin;Password=secret;",
                access.buildConnectionString(properties));
        // Removing port and then server shows the order of the checks: with both missing, the
        // server message wins, so server is checked first.
        properties.remove("port");
        assertEquals("To connect please provide a value for port.",
                assertThrows(RealDbException.class, () -> access.buildConnectionString(properties)).getMessage());
        properties.remove("server");
        assertEquals("You must provide a server to connect.",
                assertThrows(RealDbException.class, () -> access.buildConnectionString(properties)).getMessage());

        this.open();
        assertEquals("PUBLIC", this.db.getSchemas(null)[0].getSchema());
    }

    @Test
    void metadataFromSysTables() throws Exception {
        this.open("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL)",
                "CREATE TABLE F (ID INT PRIMARY KEY, TID INT REFERENCES T (ID))");
        String catalog = this.db.getCatalogs()[0].getName();
        assertEquals("PUBLIC", this.db.getSchemas(catalog)[0].getSchema());
        // Schema and table arguments accept % wildcards, so PUB% and T% match PUBLIC.T and leave F
        // out.
        ColumnInfo[] columns = this.db.getColumns(null, "PUB%", "T%", null);
        assertEquals("T.ID T.NAME", columns[0].getTable() + "." + columns[0].getName() + " " + columns[1].getTable() + "."
                + columns[1].getName());
        assertTrue(columns[0].isKey());
        assertEquals(20, columns[1].getSize());

        // After setLogLevel(2), the TID column's properties hold the column it references as a
        // fully quoted catalog.schema.table.column path.
        this.db.setLogLevel(2);
        ColumnInfo tid = this.db.getColumns(catalog, "PUBLIC", "F", null)[1];
        assertEquals("\"" + catalog + "\".\"PUBLIC\".\"T\".\"ID\"", tid.getProperties());

        assertEquals("ID", this.db.getPrimaryKeys(null, "PUBLIC", "T")[0].getColumn());
        ForeignKeyInfo key = this.db.getForeignKeys(null, "PUBLIC", "F", 1)[0];
        assertEquals("TID>T.ID", key.getFkColumn() + ">" + key.getPkTable() + "." + key.getPkColumn());
    }

    @Test
    void mergeUpdatesMatchesAndInsertsTheRest() throws Exception {
        this.open("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL)", "INSERT INTO T VALUES (1, 'a'), (2, 'b')");
        TableName target = new TableName(null, "PUBLIC", "T");
        TransferOptions options = new TransferOptions();
        // The returned temp table name is the one used as the merge source below.
        TableName temp = this.db.createTempTable(target, new TableName(null, "PUBLIC", "T_NEW"), true, options);
        this.rows("INSERT INTO T_NEW VALUES (2, 'B'), (3, 'c')");
        // Matching key 2 is updated to B, key 3 is inserted, and unmatched key 1 is kept.
        this.db.merge(temp, target, options);
        assertEquals(Arrays.asList("1,a", "2,B", "3,c"), this.rows("SELECT ID, NAME FROM T ORDER BY ID"));

        // Calling createTempTable again with true on the existing T_NEW leaves it empty.
        this.db.createTempTable(target, temp, true, options);
        assertEquals(Arrays.asList(), this.rows("SELECT * FROM T_NEW"));
    }

    @Test
    void typesAndValues() throws Exception {
        this.open("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO T VALUES (1, 'abc'), (5, 'xyz')");
        // A 5000-character VARCHAR and a 40000-byte BINARY map to the large-object create formats
        // checked here.
        assertEquals("CLOB", this.db.findDataType("VARCHAR", 5000, 0, 0).createFormat);
        assertEquals("BLOB", this.db.findDataType("BINARY", 40000, 0, 0).createFormat);
        List<String> listed = new ArrayList<>();
        for (Object type : this.db.createDataTypeList()) {
            listed.add(((DataTypeInfo) type).typeName);
        }
        // sys_datatypes must list the same types as createDataTypeList, one for one and in the
        // same order, each row starting with the type name.
        List<String> rows = this.rows("SELECT * FROM sys_datatypes");
        assertEquals(listed.size(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(rows.get(i).startsWith(listed.get(i) + ","), rows.get(i));
        }
        UUID id = UUID.randomUUID();
        // For code 66647 a UUID is converted to its string form, and null passes through as null.
        assertEquals(id.toString(), this.db.convertValue(id, 66647, 0));
        assertEquals(null, this.db.convertValue(null, 66647, 0));
        this.rows("CREATE TABLE TAGS (TAG UUID)");
        this.rows("INSERT INTO TAGS VALUES ('" + id + "')");
        // TAGS_COPY is never created by the setup, so the transfer must create it and copy the
        // UUID value across.
        this.db.transfer(this.db.execute(this.db.createStatement(new QueryCommand(SqlText.parse("SELECT TAG FROM TAGS"), 1)), null, 0),
                new TableName(null, "PUBLIC", "TAGS_COPY"), new TransferOptions());
        assertEquals(Arrays.asList(id.toString()), this.rows("SELECT TAG FROM TAGS_COPY"));
        // 'b' in 'abc' gives 1, a zero-based position.
        assertEquals(Arrays.asList("1"), this.rows("SELECT INDEXOF(NAME, 'b') FROM T WHERE ID = 1"));
        // The identity query for T.ID yields 5 for rows with IDs 1 and 5.
        assertEquals(Arrays.asList("5"), this.rows(this.db.buildIdentityValueSql("ID", null, "PUBLIC", "T")));
    }

    @Test
    void sqlWriterIsTheDb2Formatter() throws Exception {
        this.open();
        ValueFormatter writer = this.db.getSqlWriter();
        assertInstanceOf(Db2StringFormatter.class, writer);
        // A single quote is doubled, and null flags are accepted.
        assertEquals("o''k", writer.format("o'k", null));
    }

    @Test
    void transferKeepsColumnTypesUnaltered() throws Exception {
        // A one-element array lets the anonymous writer record the flags it receives.
        int[] passed = new int[1];
        // Overriding createBulkWriter lets the test see the options that transfer hands to the
        // writer.
        this.db = new Db2Database(new ConnectionOptions(this.settings(), this.logger)) {
            @Override
            protected TransferExecutor createBulkWriter() {
                return new BulkWriterImpl(this, null, 1) {
                    @Override
                    public TransferResult transfer(DataResult from, TableName to, TransferOptions options) throws Exception {
                        passed[0] = options.flags;
                        return super.transfer(from, to, options);
                    }
                };
            }
        };
        this.db.open();
        this.rows("CREATE TABLE S (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        this.rows("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        this.rows("INSERT INTO S VALUES (1, 'a'), (2, 'b')");
        TransferOptions options = new TransferOptions();
        options.mode = 1;
        // flags 48 requests both size (16) and data type (32) alteration, and preferredMode 1 is
        // merge.
        options.flags = 48;
        options.incrementalMode = true;
        options.preferredMode = 1;
        DataResult source = this.db.execute(this.db.createStatement(new QueryCommand(SqlText.parse("SELECT ID, NAME FROM S"), 1)), null, 0);
        this.db.transfer(source, new TableName(null, "PUBLIC", "T"), options);
        // The writer received 16 because bit 32 was cleared on its copy, while the caller's
        // options still hold 48.
        assertEquals(16, passed[0]);
        assertEquals(48, options.flags);
        assertTrue(this.messages.contains("The column data type alteration is disabled."));
        assertEquals(Arrays.asList("1,a", "2,b"), this.rows("SELECT ID, NAME FROM T ORDER BY ID"));
    }

    @Test
    void changeDataMergesWithKeysFromMetadata() throws Exception {
        this.assertChangeDataMerges("ID INT PRIMARY KEY", new TransferOptions());
    }

    @Test
    void changeDataMergesWithKeysFromOptions() throws Exception {
        TransferOptions options = new TransferOptions();
        options.keyColumns = new String[] {"ID"};
        // ID is not declared as a key here, so the key has to come from options.keyColumns.
        this.assertChangeDataMerges("ID INT", options);
    }

    private void assertChangeDataMerges(String key, TransferOptions options) throws Exception {
        this.open("CREATE TABLE SRC (VER INT, ID INT, NAME VARCHAR(20), \"_cdatasync_deleted\" BOOLEAN)",
                "INSERT INTO SRC VALUES (1, 1, 'a1', FALSE), (2, 1, 'a2', FALSE), (3, 2, 'b1', FALSE), (4, 2, 'b2', TRUE),"
                        + " (5, 3, 'c1', FALSE)",
                "CREATE TABLE CHG (ID INT, NAME VARCHAR(20), \"_cdatasync_deleted\" BOOLEAN)",
                "INSERT INTO CHG VALUES (1, 'x', TRUE), (2, 'b9', FALSE), (4, 'd9', FALSE)",
                "CREATE TABLE T (" + key + ", NAME VARCHAR(20), \"_cdatasync_deleted\" BOOLEAN)",
                "INSERT INTO T VALUES (1, 'a0', FALSE), (2, 'b0', FALSE)");
        // useKeyColumns is on only when options supply key columns. One run therefore uses them,
        // and the other uses the table's primary key.
        this.db.getCapabilities().useKeyColumns = options.keyColumns != null;
        // Capping identifiers at 20 characters lets the loop at the end check that every generated
        // t_temp_ name was cut to fit.
        this.db.maxIdentifierLength = 20;
        TableName source = new TableName(null, "PUBLIC", "SRC");
        TableName changes = new TableName(null, "PUBLIC", "CHG");
        TableName target = new TableName(null, "PUBLIC", "T");
        ColumnInfo[] columns = this.db.getColumns(null, "PUBLIC", "SRC", null);
        String table = "SELECT ID, NAME, \"_cdatasync_deleted\" FROM T ORDER BY ID";

        // The highest VER per ID wins: ID 1 takes VER 2 (a2), ID 2 takes VER 4 (b2, deleted) and
        // ID 3 takes VER 5 (c1).
        this.db.mergeLatestRows(source, columns, "VER", target, options);
        assertEquals(Arrays.asList("1,a2,false", "2,b2,true", "3,c1,false"), this.rows(table));
        // Only rows not marked deleted count here, so ID 2 falls back to VER 3 (b1, false).
        this.db.mergeLatestInsertUpdateRows(source, columns, "VER", target, options);
        assertEquals(Arrays.asList("1,a2,false", "2,b1,false", "3,c1,false"), this.rows(table));
        // The latest deleted row for ID 2 only sets its deleted flag, and the name b1 stays.
        this.db.mergeLatestDeleteRows(source, columns, "VER", target, options);
        assertEquals(Arrays.asList("1,a2,false", "2,b1,true", "3,c1,false"), this.rows(table));
        // Non-deleted change rows update ID 2 to b9 and insert ID 4. The deleted row for ID 1 is
        // skipped.
        this.db.mergeInsertUpdateRows(changes, target, options);
        assertEquals(Arrays.asList("1,a2,false", "2,b9,false", "3,c1,false", "4,d9,false"), this.rows(table));
        // The deleted change row for ID 1 sets only its flag, and the name a2 stays.
        this.db.mergeDeleteRows(changes, target, options);
        assertEquals(Arrays.asList("1,a2,true", "2,b9,false", "3,c1,false", "4,d9,false"), this.rows(table));

        // Temp table names appear in the logged templates, and each one found must fit the
        // 20-character cap.
        Matcher temp = Pattern.compile("t_temp_\\w+").matcher(String.join("\n", this.messages));
        assertTrue(temp.find());
        do {
            assertTrue(temp.group().length() <= 20, temp.group());
        } while (temp.find());
    }
}
