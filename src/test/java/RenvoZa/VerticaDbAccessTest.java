/*
 * Runs VerticaDbAccess against a live Vertica database named in a connection string. Each test
 * opens a database name with a counter suffix (vdb1, vdb2, ...) and closes it afterwards. Setup
 * SQL goes straight through the JDBC connection in run, while statements under test go through
 * execute. execute names plain values by position (p0, p1, ...) and keeps ready-made QueryParams
 * as they are. rows joins the values of a row with spaces, joins rows with ", " and closes the
 * result.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VerticaDbAccessTest {
    /**
     * The counter is static because JUnit makes a new instance for every test; incrementAndGet
     * makes the first name end in 1.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private VerticaDbAccess access;

    @BeforeEach
    void open() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("ConnectionString", "jdbc:vertica://verticahost:5433/vdb" + DATABASES.incrementAndGet());
        this.access = new VerticaDbAccess(new MappedDataConnection(settings, (Logger) null));
        this.access.open();
    }

    @AfterEach
    void close() throws Exception {
        this.access.close();
    }

    private void run(String... statements) throws Exception {
        try (java.sql.Statement statement = this.access.getConnection().createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    private DataResult execute(String sql, Object... values) throws Exception {
        ParamList params = new ParamList();
        for (Object value : values) {
            // For execute(sql, 1, untyped), the value 1 becomes "p0", and the prepared QueryParam
            // named "body" is kept unchanged.
            params.add(value instanceof QueryParam ? (QueryParam) value : new QueryParam("p" + params.size(), value));
        }
        return this.access.execute(this.access.createStatement(new QueryCommand(SqlText.parse(sql), 1)), params, 0);
    }

    private String rows(String sql) throws Exception {
        DataResult result = this.execute(sql);
        List<String> rows = new ArrayList<>();
        while (result.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < result.getColumns().length; i++) {
                row.add(result.getValue(i));
            }
            rows.add(row.stream().map(String::valueOf).collect(Collectors.joining(" ")));
        }
        result.close();
        return String.join(", ", rows);
    }

    private static TableName table(String name) {
        return new TableName(null, null, name);
    }

    @Test
    void readsCatalogsSchemasTablesAndColumns() throws Exception {
        this.run("CREATE TABLE orders (id INT PRIMARY KEY, name VARCHAR(20), span INTERVAL DAY TO SECOND)",
                "CREATE VIEW order_names AS SELECT name FROM orders");
        String catalog = this.access.getConnection().getCatalog();
        assertEquals(catalog, this.access.getCatalogs()[0].getName());
        List<String> schemas = Arrays.stream(this.access.getSchemas(catalog)).map(SchemaInfo::getSchema).collect(Collectors.toList());
        // Besides the user schema public, the list must include the system schema v_catalog.
        assertTrue(schemas.containsAll(Arrays.asList("public", "v_catalog")), schemas.toString());
        assertEquals("orders order_names", Arrays.stream(this.access.getTables(catalog, "public", null, null))
                .map(TableInfo::getName).collect(Collectors.joining(" ")));
        ColumnInfo[] columns = this.access.getColumns(catalog, "public", "orders", null);
        // ordinals as the driver gives them; the interval column (SQL_DATETIME_SUB 10) is VARCHAR
        assertEquals("1 id 4 true, 2 name 12 false, 3 span 12 false", Arrays.stream(columns)
                .map(c -> c.getOrdinal() + " " + c.getName() + " " + c.getDataType() + " " + c.isKey()).collect(Collectors.joining(", ")));
    }

    @Test
    void keysFromVCatalogAcrossSchemas() throws Exception {
        this.run("CREATE SCHEMA sales", "CREATE TABLE sales.orders (region INT, id INT, PRIMARY KEY (region, id))",
                "CREATE TABLE lines (id INT PRIMARY KEY, region INT, order_id INT, FOREIGN KEY (region, order_id) REFERENCES sales.orders (region, id))");
        // Keys are read for a table outside public, and key sequence follows the PRIMARY KEY
        // clause: region is 1, id is 2.
        assertEquals("1 sales.orders.region, 2 sales.orders.id", Arrays.stream(this.access.getPrimaryKeys(null, "sales", "orders"))
                .map(k -> k.getKeySeq() + " " + k.getSchema() + "." + k.getTable() + "." + k.getColumn()).collect(Collectors.joining(", ")));
        // public has no orders table, so filtering by schema returns no keys.
        assertEquals(0, this.access.getPrimaryKeys(null, "public", "orders").length);
        this.run("CREATE TABLE \"ship notes\" (id INT PRIMARY KEY)");
        // A quoted table name with a space is still found.
        assertEquals(1, this.access.getPrimaryKeys(null, "public", "ship notes").length);
        // the referencing table lives in another schema than the referenced one: each mode filters
        // schema and table on the same side
        String expected = "1 sales.orders.region<-public.lines.region, 2 sales.orders.id<-public.lines.order_id";
        // With 1 the lookup starts from the referencing table lines in public, and with 2 from the
        // referenced table sales.orders. Both must give the same pairs.
        for (ForeignKeyInfo[] keys : new ForeignKeyInfo[][] {this.access.getForeignKeys(null, "public", "lines", 1),
            this.access.getForeignKeys(null, "sales", "orders", 2)}) {
            assertEquals(expected, Arrays.stream(keys).map(k -> k.getKeySeq() + " " + k.getPkSchema() + "." + k.getPkTable() + "." + k.getPkColumn()
                    + "<-" + k.getFkSchema() + "." + k.getFkTable() + "." + k.getFkColumn()).collect(Collectors.joining(", ")));
        }
        // sales.orders references nothing, so asking for it as the referencing side returns no
        // keys.
        assertEquals(0, this.access.getForeignKeys(null, "sales", "orders", 1).length);
    }

    @Test
    void mergeOnKeyColumns() throws Exception {
        this.run("CREATE TABLE target (id INT PRIMARY KEY, name VARCHAR(20))", "CREATE TABLE staged (id INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO target VALUES (1, 'a'), (2, 'b')", "INSERT INTO staged VALUES (2, 'B'), (3, 'c')");
        // With a primary key, merge matches rows on id: 2 is updated to 'B', 3 is inserted and 1
        // is left unchanged.
        this.access.merge(table("staged"), table("target"), new TransferOptions());
        assertEquals("1 a, 2 B, 3 c", this.rows("SELECT id, name FROM target ORDER BY id"));
    }

    @Test
    void mergeWithoutKeyMatchesEveryColumnUnlessOptionsNameKeys() throws Exception {
        this.run("CREATE TABLE log (id INT, name VARCHAR(20))", "CREATE TABLE staged (id INT, name VARCHAR(20))",
                "INSERT INTO log VALUES (1, 'a')", "INSERT INTO staged VALUES (1, 'a'), (1, 'b')");
        // With no key, rows match on every column, so staged (1, 'a') equals the existing row and
        // only (1, 'b') is inserted.
        this.access.merge(table("staged"), table("log"), new TransferOptions());
        assertEquals("1 a, 1 b", this.rows("SELECT id, name FROM log ORDER BY name"));
        this.run("DELETE FROM staged", "INSERT INTO staged VALUES (1, 'z'), (2, 'y')");
        TransferOptions options = new TransferOptions();
        options.keyColumns = new String[] {"id"};
        this.access.merge(table("staged"), table("log"), options);
        // Once keyColumns names id, both log rows with id 1 match staged (1, 'z') and are updated,
        // and 2 is inserted.
        assertEquals("1 z, 1 z, 2 y", this.rows("SELECT id, name FROM log ORDER BY id"));
    }

    @Test
    void mergeFailures() throws Exception {
        this.run("CREATE TABLE target (id INT PRIMARY KEY)");
        // An empty source name is reported with both tables shown as 'UNKNOWN' and the inner
        // reason in brackets. null options are accepted.
        assertEquals("Failed to merge temp table 'UNKNOWN' to table 'UNKNOWN'. Error message: "
                + "[Both the source table name and the temp table name are required.].",
                assertThrows(RealDbException.class, () -> this.access.merge(table(""), table("target"), null)).getMessage());
        // When the staged table is missing, the message shows the target name in double quotes.
        assertEquals("Failed to merge temp table 'missing' to table '\"target\"'. Error message: [Failed to retrieve the source table schema].",
                assertThrows(RealDbException.class, () -> this.access.merge(table("missing"), table("target"), null)).getMessage());
    }

    @Test
    void createTempTableReplacesAnOldOneLikeTheSource() throws Exception {
        this.run("CREATE TABLE source (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL)", "INSERT INTO source VALUES (1, 'a')",
                "CREATE TABLE temp (old INT)", "INSERT INTO temp VALUES (7)");
        // The old temp table (column old) is replaced by one with the source's columns, key flag
        // and NOT NULL; the test then expects it to be empty.
        this.access.createTempTable(table("source"), table("temp"), true, new TransferOptions());
        assertEquals("id true false, name false false", Arrays.stream(this.access.getColumns(null, null, "temp", null))
                .map(c -> c.getName() + " " + c.isKey() + " " + c.isNullable()).collect(Collectors.joining(", ")));
        assertEquals("", this.rows("SELECT * FROM temp"));
        // A missing source table fails with a message that starts with this fixed prefix.
        assertTrue(assertThrows(RealDbException.class, () -> this.access.createTempTable(table("nothing"), table("temp2"), true, null))
                .getMessage().startsWith("Create temporary table failed. "));
    }

    @Test
    void buildsSqlWithVerticaRulesAndBatchesInserts() throws Exception {
        this.run("CREATE TABLE items (id INT, label VARCHAR(20))");
        // buildSelectSql puts double quotes around every table and column name.
        assertEquals("SELECT \"id\", \"label\" FROM \"items\" WHERE \"id\" = ?",
                this.access.buildSelectSql(SqlText.parse("SELECT id, label FROM items WHERE id = ?").getStatement()));
        String insert = "INSERT INTO items (items.id, items.label) VALUES (?, @label)";
        // In an INSERT, the table qualifier is removed from the column names and the named marker
        // @label becomes '?'.
        assertEquals("INSERT INTO \"items\" (\"id\", \"label\") VALUES (?, ?)", this.access.buildSelectSql(SqlText.parse(insert).getStatement()));
        StatementHandle handle = this.access.createStatement(new QueryCommand(SqlText.parse(insert), 1));
        for (Object[] row : new Object[][] {{1, "a"}, {2, "b"}}) {
            ParamList params = new ParamList();
            params.add(new QueryParam("id", row[0]));
            // The parameter named "@label" matches the @label marker, and each queued row reports
            // one inserted row.
            params.add(new QueryParam("@label", row[1]));
            this.access.addBatch(handle, handle.getCommand().getText(), params);
        }
        assertArrayEquals(new int[] {1, 1}, this.access.executeBatch());
        assertEquals("1 a, 2 b", this.rows("SELECT id, label FROM items ORDER BY id"));
    }

    @Test
    void intervalResultsAreTextAndUntypedNullsBind() throws Exception {
        this.run("CREATE TABLE notes (id INT, body VARCHAR(20), span INTERVAL DAY TO SECOND)");
        QueryParam untyped = new QueryParam("body", null);
        // Data type 0 leaves the null value untyped; the insert must still bind it.
        untyped.setDataType(0);
        assertEquals(1, this.execute("INSERT INTO notes (id, body, span) VALUES (?, ?, INTERVAL '1 02:03:04' DAY TO SECOND)", 1, untyped)
                .getUpdateCount());
        DataResult result = this.execute("SELECT span, body FROM notes");
        // The interval column is reported as VARCHAR, and its value reads as Vertica's interval
        // literal text, while the null body prints as "null".
        assertEquals(Types.VARCHAR, result.getColumns()[0].getDataType());
        assertTrue(result.next());
        assertEquals("INTERVAL '1 02:03:04' DAY TO SECOND null", result.getValue(0) + " " + result.getValue(1));
        result.close();
    }
}
