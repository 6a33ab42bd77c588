/*
 * Tests CouchbaseMetaData against a fresh database for each test, reached through a JDBC driver
 * class loaded by name and a URL made new for each test. Setup SQL and result checks go straight
 * through DriverManager on that URL. The class under test is opened through a MappedDataConnection
 * whose logger collects formatted messages for later assertions. Each test builds tables with
 * server, opens the access with open, and then checks capability parsing, metadata, upsert, merge,
 * temp tables or transfer. closeAccess closes the access after every test.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// CouchbaseMetaData on the sys_-table stand-in (stubs/cdata/jdbc/db2/DB2Driver over in-memory H2).
class CouchbaseMetaDataTest {
    /**
     * Class.forName loads this driver class before each test so DriverManager can resolve the
     * jdbc:db2: URLs.
     */
    private static final String DRIVER = "cdata.jdbc.db2.DB2Driver";

    /**
     * Static, so the suffix keeps growing across all tests in the run.
     */
    private static int seq;

    private final StringBuilder logged = new StringBuilder();

    private String url;

    private CouchbaseMetaData access;

    @BeforeEach
    void newServer() throws Exception {
        Class.forName(DRIVER);
        // Incrementing before use gives couchbasemeta1, couchbasemeta2 and so on, so each test
        // works against its own database name.
        this.url = "jdbc:db2:couchbasemeta" + (++seq);
    }

    @AfterEach
    void closeAccess() throws Exception {
        this.access.close();
    }

    private void server(String... sql) throws Exception {
        // Each call opens and closes its own connection. Statements run in order, and the first
        // failure stops the rest.
        try (Connection c = DriverManager.getConnection(this.url); Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    private String query(String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection(this.url); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Columns in a row are joined by commas and rows by semicolons, so rows
                    // (1,new) and (2,two) give "1,new;2,two". A null column prints as null.
                    rows.append(i > 1 ? "," : rows.length() > 0 ? ";" : "").append(rs.getObject(i));
                }
            }
        }
        return rows.toString();
    }

    private CouchbaseMetaData open() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("providername", DRIVER);
        map.put("connectionstring", this.url);
        // Each message is formatted with its params and ends with a newline, so tests can search
        // logged for whole sentences.
        this.access = new CouchbaseMetaData(new MappedDataConnection(map, (Logger) (level, context, message, params) -> {
            this.logged.append(StringUtils.format(message, params)).append('\n');
        }));
        this.access.open();
        return this.access;
    }

    private DataResult select(String sql) throws Exception {
        // Runs sql through the access's own statement path with no parameters. The caller closes
        // the DataResult.
        return this.access.execute(this.access.createStatement(new QueryCommand(SqlText.parse(sql), 1)), new ParamList(), 0);
    }

    private static String tables(TableInfo[] tables) {
        // Each table prints as name:type, comma-joined in the order they were returned.
        return Arrays.stream(tables).map(t -> t.getName() + ":" + t.getType()).collect(Collectors.joining(","));
    }

    @Test
    void openReadsCapabilitiesAndTableTypes() throws Exception {
        // The spaced, comma-separated sql_cap and key_properties values must come back as trimmed
        // arrays, and the other rows set the boolean capabilities asserted below.
        this.server("CREATE TABLE T1 (ID INT PRIMARY KEY)", "CREATE VIEW V1 AS SELECT ID FROM T1", "INSERT INTO sys_sqlinfo VALUES"
                + " ('support_transaction', 'YES'), ('sql_cap', 'INSERT, MERGE,CREATE'), ('key_properties', ' ID , CODE '),"
                + " ('merge_always', 'true'), ('realdb', 'true')");
        ConnectionCapabilities caps = this.open().getCapabilities();
        assertTrue(caps.supportsTransactions && caps.mergeAlways && caps.realDb && caps.capabilitiesLoaded);
        assertEquals("INSERT,MERGE,CREATE/ID,CODE", String.join(",", caps.supportedOperations) + "/"
                + String.join(",", caps.keyProperties));
        assertEquals(DRIVER, this.access.getProviderName());
        // Each table type read on open lists its tables once: tables first, then views.
        assertEquals("T1:TABLE,V1:VIEW", tables(this.access.getTables(null, "PUBLIC", null, null)));
    }

    @Test
    void unreadableSqlInfoKeepsBaseCapabilities() throws Exception {
        // Without sys_sqlinfo the capability query fails. The access still opens, logs the failure
        // and keeps a base list of 12 operations, the first being CREATE, with no key properties.
        this.server("DROP TABLE sys_sqlinfo");
        ConnectionCapabilities caps = this.open().getCapabilities();
        assertTrue(this.logged.toString().contains("Unable to get the capabilities from the cdata driver"));
        assertEquals("12:CREATE:0", caps.supportedOperations.length + ":" + caps.supportedOperations[0] + ":" + caps.keyProperties.length);
        // With no providername setting, getProviderName falls back to the name checked here, and
        // the access is never opened for this.
        assertEquals("CDataDriver", new CouchbaseMetaData(new MappedDataConnection(new HashMap<>(), (Logger) null)).getProviderName());
    }

    @Test
    void metadataComesFromSysTables() throws Exception {
        this.server("CREATE SCHEMA S", "CREATE TABLE S.P (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL)",
                "CREATE TABLE S.C (ID INT PRIMARY KEY, PID INT, CONSTRAINT FK_C FOREIGN KEY (PID) REFERENCES S.P (ID))",
                "CREATE VIEW S.PV AS SELECT ID FROM S.P");
        this.open();
        // The single catalog reported is the connection's own catalog.
        assertEquals(this.access.getConnection().getCatalog(), this.access.getCatalogs()[0].getName());
        assertTrue(Arrays.stream(this.access.getSchemas(null)).anyMatch(s -> s.getSchema().equals("S")));

        // With no type filter, tables and views of schema S are listed together, and the view PV
        // comes last.
        assertTrue(tables(this.access.getTables(null, "S", null, null)).endsWith(",PV:VIEW"));
        assertEquals("PV:VIEW", tables(this.access.getTables(null, "S", null, new String[] {"VIEW"})));
        // Name P with type filter VIEW matches nothing, because P is a table.
        assertEquals("", tables(this.access.getTables(null, "S", "P", new String[] {"VIEW"})));
        // Extra sys_tables columns come as name/value properties.
        TableInfo p = this.access.getTables(null, "S", "P", new String[] {"table"})[0];
        // The lower-case "table" filter above still found P, since indexing [0] would otherwise
        // throw.
        assertEquals(Arrays.asList("ISINSERTABLE", "YES"), p.getProperties());

        ColumnInfo[] columns = this.access.getColumns(null, "S", "P", null);
        // 4 and 12 are the java.sql.Types codes INTEGER and VARCHAR. ID is reported as a key, and
        // NAME, declared NOT NULL, as not nullable.
        assertEquals("ID:4:true,NAME:12:false", columns[0].getName() + ":" + columns[0].getDataType() + ":" + columns[0].isKey() + ","
                + columns[1].getName() + ":" + columns[1].getDataType() + ":" + columns[1].isNullable());
        PrimaryKeyInfo[] keys = this.access.getPrimaryKeys(null, "S", "P");
        assertEquals("1:ID", keys.length + ":" + keys[0].getColumn());
        // Asked with 1 on C, the key is found from the referencing side. Asked with 2 on P, the
        // same key is found from the referenced side, naming C as the foreign key table.
        ForeignKeyInfo in = this.access.getForeignKeys(null, "S", "C", 1)[0];
        assertEquals("PID->P.ID", in.getFkColumn() + "->" + in.getPkTable() + "." + in.getPkColumn());
        assertEquals("C", this.access.getForeignKeys(null, "S", "P", 2)[0].getFkTable());
    }

    @Test
    void upsertReplacesKeyAndInsertsNew() throws Exception {
        this.server("CREATE TABLE U (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO U VALUES (1, 'old')");
        this.open();
        ColumnInfo[] columns = this.access.getColumns(null, "PUBLIC", "U", null);
        // {0, 1} picks ID and NAME from columns. One prepared statement is reused for two rows:
        // the first replaces key 1 and the second inserts key 2.
        try (PreparedStatement ps = this.access.prepareUpsertStatement(new TableName(null, "PUBLIC", "U"), columns, new Integer[] {0, 1})) {
            this.access.setUpsertParameters(ps, new Object[] {1, "new"});
            ps.executeUpdate();
            this.access.setUpsertParameters(ps, new Object[] {2, "two"});
            ps.executeUpdate();
        }
        assertEquals("1,new;2,two", this.query("SELECT ID, NAME FROM U ORDER BY ID"));
    }

    @Test
    void historyMergeClosesActiveRowsThenInserts() throws Exception {
        // Both tables carry an active flag plus start and end values next to the data columns, and
        // the temp rows are the new versions.
        String columns = " (ID INT, NAME VARCHAR(10), _CDATASYNC_ACTIVE BOOLEAN, _CDATASYNC_START INT, _CDATASYNC_END INT)";
        this.server("CREATE TABLE H" + columns, "CREATE TABLE H_TMP" + columns,
                "INSERT INTO H VALUES (1, 'a', TRUE, 1, NULL), (2, 'b', TRUE, 1, NULL), (3, 'c', FALSE, 0, 1)",
                "INSERT INTO H_TMP VALUES (1, 'a2', TRUE, 5, NULL), (3, 'c2', TRUE, 5, NULL)");
        this.open();
        TransferOptions options = new TransferOptions();
        options.keyColumns = new String[] {"ID"};
        // With mode 4 (fetch deletes), only H's active rows whose ID appears in H_TMP are closed.
        // Row 1 turns inactive with end 5, taken from the temp row's start. Row 2 has no temp
        // match and stays active. Row 3 was already inactive and keeps end 1.
        options.mode = 4;
        TableName temp = new TableName(null, "PUBLIC", "H_TMP");
        TableName history = new TableName(null, "PUBLIC", "H");
        this.access.merge(temp, history, options);
        // Ordering by ID and then by start keeps each key's old and new versions in sequence.
        String order = "SELECT * FROM H ORDER BY 1, 4";
        assertEquals("1,a,false,1,5;2,b,true,1,null;3,c,false,0,1", this.query(order));

        // With mode 0 the temp rows are added as new active versions, so IDs 1 and 3 each end with
        // an old and a new row. Row 1 is not changed a second time.
        options.mode = 0;
        this.access.merge(temp, history, options);
        assertEquals("1,a,false,1,5;1,a2,true,5,null;2,b,true,1,null;3,c,false,0,1;3,c2,true,5,null", this.query(order));
    }

    @Test
    void createTempTableReplacesOldTempInSchema() throws Exception {
        this.server("CREATE SCHEMA S", "CREATE TABLE S.ORIG (ID INT PRIMARY KEY, NAME VARCHAR(20))", "CREATE TABLE S.ORIG_TMP (OTHER INT)",
                "INSERT INTO S.ORIG_TMP VALUES (7)");
        this.open();
        // The old temp table, in a schema, is dropped: the new one has the original's columns.
        this.access.createTempTable(new TableName(null, "S", "ORIG"), new TableName(null, "S", "ORIG_TMP"), true, new TransferOptions());
        assertEquals("ID;NAME", this.query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'ORIG_TMP'"
                + " ORDER BY ORDINAL_POSITION"));
        // The recreated temp table starts empty, so the old row 7 is gone.
        assertEquals("0", this.query("SELECT COUNT(*) FROM S.ORIG_TMP"));
    }

    @Test
    void mergeAllCopiesTempRowsOrReportsWhy() throws Exception {
        this.server("CREATE TABLE M (ID INT PRIMARY KEY, NAME VARCHAR(20))", "CREATE TABLE M_TMP (ID INT PRIMARY KEY, NAME VARCHAR(20))",
                "INSERT INTO M VALUES (1, 'old'), (2, 'gone')", "INSERT INTO M_TMP VALUES (1, 'new'), (3, 'add')");
        this.open();
        TableName target = new TableName(null, "PUBLIC", "M");
        TransferOptions options = new TransferOptions();
        // With default options M ends equal to M_TMP: 1 is updated, 3 is inserted and 2, which is
        // absent from the temp table, is removed.
        this.access.mergeAll(new TableName(null, "PUBLIC", "M_TMP"), target, options);
        assertEquals("1,new;3,add", this.query("SELECT ID, NAME FROM M ORDER BY ID"));

        // A blank source name produces the UNKNOWN message checked below. A missing table NONE
        // fails while its schema is being read.
        TableName blank = new TableName(null, null, "");
        TableName none = new TableName(null, null, "NONE");
        assertTrue(assertThrows(RealDbException.class, () -> this.access.mergeAll(blank, target, options)).getMessage()
                .startsWith("Failed to merge temp table 'UNKNOWN' to table 'UNKNOWN'"));
        assertTrue(assertThrows(RealDbException.class, () -> this.access.mergeAll(none, target, options)).getMessage()
                .matches("Failed to merge temp table 'NONE'.*Failed to retrieve the source table schema.*"));
    }

    @Test
    void transferAdjustsCopyOfOptionsAndUpserts() throws Exception {
        // No DROP (so no DDL 6) and no MERGE, but BULKUPSERT: the writer upserts.
        this.server("INSERT INTO sys_sqlinfo VALUES ('sql_cap', 'CREATE,ALTER,INSERT,UPDATE,DELETE,BULKUPSERT')",
                "CREATE TABLE SRC (ID INT PRIMARY KEY, NAME VARCHAR(20))", "CREATE TABLE DST (ID INT PRIMARY KEY, NAME VARCHAR(20))",
                "INSERT INTO SRC VALUES (1, 'new'), (2, 'two')", "INSERT INTO DST VALUES (1, 'old')");
        this.open();
        TransferOptions options = new TransferOptions();
        // mode 1 asks for target alteration, and flags 48 sets both the size bit (16) and the data
        // type bit (32). These go with backup and incremental settings.
        options.mode = 1;
        options.backupFlags = 1;
        options.backupMode = 1;
        options.flags = 48;
        options.incrementalMode = true;
        DataResult source = this.select("SELECT ID, NAME FROM SRC");
        // transfer disables the backup rename and the data type alteration, logging each, and then
        // upserts SRC into DST: key 1 is replaced and key 2 is added.
        this.access.transfer(source, new TableName(null, "PUBLIC", "DST"), options);
        source.close();
        assertEquals("1,new;2,two", this.query("SELECT ID, NAME FROM DST ORDER BY ID"));
        String log = this.logged.toString();
        assertTrue(log.contains("The 'RENAME BACKUP MANAGER' is disabled") && log.contains("The column data type alteration is disabled."));
        // The caller's options are left as they were.
        assertEquals("1:48", options.backupMode + ":" + options.flags);
    }

    @Test
    void uuidColumnsAndTypeList() throws Exception {
        this.server("CREATE TABLE G (ID INT, GID UUID)");
        this.open();
        DataResult result = this.select("SELECT ID, GID FROM G");
        ColumnInfo[] columns = result.getColumns();
        result.close();
        // 66647 is the UUID code from TypeNames, and the column's SystemDataType attribute also
        // names it UUID.
        assertEquals("4,66647,UUID", columns[0].getDataType() + "," + columns[1].getDataType() + ","
                + columns[1].getAttribute("SystemDataType"));
        // The stand-in's getTypeInfo lists UUID.
        DataResult types = this.select("SELECT * FROM sys_datatypes");
        // Codes from every UUID row are concatenated, so a second UUID row would fail the check.
        // The check therefore also shows that UUID is listed only once.
        String uuid = "";
        while (types.next()) {
            uuid += "UUID".equals(types.getValue(0)) ? types.getValue(1) : "";
        }
        types.close();
        assertEquals("66647", uuid);
    }
}
