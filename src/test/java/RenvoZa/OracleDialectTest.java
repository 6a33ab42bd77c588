/*
 * Tests OracleDialect against a fresh named database for each test instance; the counter in the
 * connection string gives every test class instance its own database, while repeated open calls
 * within one test share it. open builds the connection from key/value settings, routes every
 * logged message into the log list and registers the dialect so closeAll shuts it after the test.
 * rows and raw are the two ways SQL reaches the dialect: parsed and bound through execute, or
 * passed unparsed through runStatement. Several tests then check ordering by searching the
 * captured log with indexOfLog.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OracleDialectTest {
    /**
     * Shared across instances, so each new test instance takes the next number and gets a database
     * no earlier test has touched.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();

    /**
     * Longer than 30 characters, so temp tables named after it must be shortened under the low
     * name limit.
     */
    private static final String LONG_NAME = "TARGET_STAGING_TABLE_FOR_THE_NIGHTLY_LOAD";

    /**
     * Evaluated once per test instance; every open call in the same test uses this URL and
     * therefore sees the same data.
     */
    private final String url = "jdbc:oracleoci:Server=oracle_test;Database=db" + DATABASES.incrementAndGet() + ";User=scott;";

    /**
     * Filled by the logger lambda in open with each message followed by its parameter array, so
     * SQL text and bound values can be searched together.
     */
    private final List<String> log = new ArrayList<>();

    private final List<OracleDialect> opened = new ArrayList<>();

    @AfterEach
    void closeAll() throws Exception {
        // Closes every dialect opened in the test, including ones a failing assertion left open.
        for (OracleDialect access : this.opened) {
            access.close();
        }
    }

    /**
     * Settings are read in key/value pairs, so an odd count indexes past the end of the array; a
     * key equal to connectionstring replaces the URL.
     */
    private OracleDialect open(String... settings) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("connectionstring", this.url);
        for (int i = 0; i < settings.length; i += 2) {
            map.put(settings[i], settings[i + 1]);
        }
        OracleDialect access = new OracleDialect(new MappedDataConnection(map,
                (Logger) (level, context, message, params) -> this.log.add(message + " " + Arrays.toString(params))));
        access.open();
        this.opened.add(access);
        return access;
    }

    /**
     * Binds values in order under the names p0, p1 and so on, then returns each row's columns as
     * strings (a null value becomes "null").
     */
    private static List<List<String>> rows(OracleDialect access, String sql, Object... values) throws Exception {
        ParamList params = new ParamList();
        for (int i = 0; i < values.length; i++) {
            params.add(new QueryParam("p" + i, values[i]));
        }
        DataResult result = access.execute(access.createStatement(new QueryCommand(SqlText.parse(sql), 1)), params, 0);
        List<List<String>> rows = new ArrayList<>();
        // Statements that produce no result set, such as INSERT or DROP, report no columns, so the
        // loop ends at once and an empty list comes back.
        while (result.getColumns() != null && result.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < result.getColumns().length; i++) {
                row.add(String.valueOf(result.getValue(i)));
            }
            rows.add(row);
        }
        result.close();
        return rows;
    }

    // setup SQL, run as given
    private static void raw(OracleDialect access, String sql) throws Exception {
        // A SqlText built with an explicit UNKNOWN kind keeps the text as a raw command, so setup
        // SQL reaches the database without being parsed or rewritten.
        access.runStatement(new QueryCommand(new SqlText(sql, null, QueryKind.UNKNOWN), 1), null, 0);
    }

    /**
     * Measures the effective table name limit: a 200-character name is requested and the length of
     * the temp table name actually created is returned.
     */
    private static int nameLimit(OracleDialect access) throws Exception {
        // IF NOT EXISTS lets the same test call this several times against one database.
        raw(access, "CREATE TABLE IF NOT EXISTS ORIGIN (ID INTEGER PRIMARY KEY, NAME VARCHAR2(10))");
        String name = "T" + "X".repeat(199);
        return access.createTempTable(new TableName(null, null, "ORIGIN"), new TableName(null, null, name), true, new TransferOptions())
                .getName().length();
    }

    @Test
    void openReadsTheServerVersionForTheTableNameLimit() throws Exception {
        // No server_version row exists yet, so the reported major version is below 12 and names
        // are capped at 30.
        OracleDialect h2Version = this.open();
        assertTrue(h2Version.getServerVersion().major < 12);
        assertEquals(30, nameLimit(h2Version));
        // Stores a version row that only connections opened afterwards read.
        rows(h2Version, "INSERT INTO SYS_SQLINFO (NAME, VALUE) VALUES (?, ?)", "server_version", "19.3.0.0.0");

        // A new connection reads version 19, which raises the cap to 128.
        OracleDialect version19 = this.open();
        assertEquals(19, version19.getServerVersion().major);
        assertEquals(128, nameLimit(version19));
        // Limits from tablenamemaxsize: 40 applies as given, 200 is held to the server cap of 128,
        // and -1 falls back to 128.
        assertEquals(40, nameLimit(this.open("tablenamemaxsize", "40")));
        assertEquals(128, nameLimit(this.open("tablenamemaxsize", "200")));
        assertEquals(128, nameLimit(this.open("tablenamemaxsize", "-1")));
    }

    @Test
    void getColumnsMarksLocalDateTimeAndKeys() throws Exception {
        OracleDialect access = this.open();
        raw(access, "CREATE TABLE EVENTS (ID INTEGER, HAPPENED DATE, STAMP TIMESTAMP(3), ZONED TIMESTAMP WITH TIME ZONE,"
                + " NOTE VARCHAR2(20), PRIMARY KEY (ID))");
        // DATE and TIMESTAMP(3) columns are flagged LocalDateTime="true", while TIMESTAMP WITH
        // TIME ZONE and the others have no such attribute; only the primary key column ID is a
        // key.
        ColumnInfo[] columns = access.getColumns(null, null, "EVENTS", null);
        assertEquals(5, columns.length);
        for (ColumnInfo column : columns) {
            boolean local = column.getName().equals("HAPPENED") || column.getName().equals("STAMP");
            assertEquals(local ? "true" : null, column.getAttribute("LocalDateTime"), column.getName());
            assertEquals(column.getName().equals("ID"), column.isKey(), column.getName());
        }
    }

    @Test
    void mergeUpdatesAndInsertsWhileKeysAndIndexesAreOff() throws Exception {
        OracleDialect access = this.open();
        TableName target = new TableName(null, null, "TARGET");
        raw(access, "CREATE TABLE TARGET (ID INTEGER PRIMARY KEY, NAME VARCHAR2(20))");
        raw(access, "CREATE INDEX IX_TARGET_NAME ON TARGET (NAME)");
        raw(access, "INSERT INTO TARGET VALUES (1, 'old'), (2, 'kept')");
        TableName temp = access.createTempTable(target, new TableName(null, null, LONG_NAME), true, new TransferOptions());
        String indexes = "SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_NAME = ? ORDER BY INDEX_NAME";
        // The primary key and IX_TARGET_NAME, so two rows.
        List<List<String>> targetIndexes = rows(access, indexes, "TARGET");
        assertEquals(2, targetIndexes.size());

        // Preparing the target removes both of its indexes; preparing the temp table leaves its
        // one index in place.
        access.prepareTable(target);
        access.prepareTable(temp);
        assertEquals(List.of(), rows(access, indexes, "TARGET"));
        assertEquals(1, rows(access, indexes, temp.getName()).size());
        // Accepted only because the key is off; the row is deleted again so TARGET holds unique
        // IDs when releaseTable restores its indexes.
        raw(access, "INSERT INTO TARGET VALUES (2, 'duplicate')");
        raw(access, "DELETE FROM TARGET WHERE NAME = 'duplicate'");
        access.releaseTable(target);
        assertEquals(targetIndexes, rows(access, indexes, "TARGET"));

        raw(access, "INSERT INTO " + temp.getName() + " VALUES (1, 'new'), (3, 'added')");
        this.log.clear();
        // The untruncated destination name is passed rather than temp, so merge has to resolve it
        // to the same shortened temp table. ID 1 is updated, 2 is untouched and 3 is inserted.
        access.merge(new TableName(null, null, LONG_NAME), target, new TransferOptions());
        assertEquals(List.of(List.of("1", "new"), List.of("2", "kept"), List.of("3", "added")),
                rows(access, "SELECT ID, NAME FROM TARGET ORDER BY ID"));
        assertEquals(targetIndexes, rows(access, indexes, "TARGET"));
        // The merge also empties the temp table.
        assertEquals(List.of(), rows(access, "SELECT * FROM " + temp.getName()));
        int disabled = this.indexOfLog("DISABLE CONSTRAINT");
        int merged = this.indexOfLog("MERGE /*+ APPEND */");
        // Constraints are disabled before the MERGE statement is logged and enabled after it, and
        // no step logged a failure.
        assertTrue(disabled >= 0 && disabled < merged && merged < this.indexOfLog("ENABLE CONSTRAINT"));
        assertEquals(-1, this.indexOfLog("failed"));
    }

    @Test
    void mergeOfKeyOnlyColumnsInsertsTheMissingRows() throws Exception {
        OracleDialect access = this.open();
        TableName pairs = new TableName(null, null, "PAIRS");
        raw(access, "CREATE TABLE PAIRS (A INTEGER, B INTEGER, PRIMARY KEY (A, B))");
        raw(access, "INSERT INTO PAIRS VALUES (1, 1)");
        TableName temp = access.createTempTable(pairs, new TableName(null, null, "PAIRS_TEMP"), true, new TransferOptions());
        raw(access, "INSERT INTO " + temp.getName() + " VALUES (1, 1), (1, 2)");
        // Every column is part of the key, so there is nothing to update; (1,1) already exists and
        // only (1,2) is added.
        access.merge(temp, pairs, new TransferOptions());
        assertEquals(List.of(List.of("1", "1"), List.of("1", "2")), rows(access, "SELECT A, B FROM PAIRS ORDER BY A, B"));
        // a failed MERGE still turns the key back on
        raw(access, "CREATE TABLE PAIRS_HALF (A INTEGER)");
        // PAIRS_HALF has no column B, so the MERGE fails; the index count afterwards shows the
        // primary key was restored.
        assertThrows(Exception.class, () -> access.merge(new TableName(null, null, "PAIRS_HALF"), pairs, new TransferOptions()));
        assertEquals(1, rows(access, "SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_NAME = ?", "PAIRS").size());
    }

    @Test
    void tempTableIsGlobalTemporaryAndTruncatedBeforeItIsDropped() throws Exception {
        OracleDialect access = this.open();
        raw(access, "CREATE TABLE ORIGIN (ID INTEGER PRIMARY KEY, NAME VARCHAR2(10))");
        TableName origin = new TableName(null, null, "ORIGIN");
        TableName dest = new TableName(null, null, LONG_NAME);
        TableName temp = access.createTempTable(origin, dest, true, new TransferOptions());
        // With no version row the limit is 30, so the name is LONG_NAME cut to 30 characters by
        // truncateName.
        assertEquals(RealDbDataAccess.truncateName(LONG_NAME, 30), temp.getName());
        String type = "SELECT TABLETYPE FROM SYS_TABLES WHERE TABLENAME = ?";
        assertEquals(List.of(List.of("GLOBAL TEMPORARY")), rows(access, type, temp.getName()));

        raw(access, "INSERT INTO " + temp.getName() + " VALUES (1, 'a')");
        // Asking again for the same destination empties the existing temp table rather than
        // failing on it.
        access.createTempTable(origin, dest, true, new TransferOptions());
        assertEquals(List.of(), rows(access, "SELECT * FROM " + temp.getName()));

        raw(access, "INSERT INTO " + temp.getName() + " VALUES (1, 'a')");
        this.log.clear();
        // Sent through the parsed path so the dialect can add its own step: a TRUNCATE of the
        // quoted temp table name is logged before the DROP.
        rows(access, "DROP TABLE " + temp.getName());
        int truncated = this.indexOfLog("TRUNCATE TABLE \"" + temp.getName() + "\"");
        assertTrue(truncated >= 0 && truncated < this.indexOfLog("DROP TABLE " + temp.getName()));
        assertEquals(-1, this.indexOfLog("failed"));
        // The temp table no longer appears in the catalog.
        assertEquals(List.of(), rows(access, type, temp.getName()));
    }

    @Test
    void rangeBecomesARownumFilter() throws Exception {
        OracleDialect access = this.open();
        raw(access, "CREATE TABLE NUMS AS SELECT CAST(X AS INTEGER) AS N FROM SYSTEM_RANGE(1, 35)");
        // each row is N and the ROWNUM that the outer filter reads
        assertEquals(numbers(1, 10), rows(access, "SELECT N FROM NUMS ORDER BY N LIMIT 10"));
        // OFFSET 20 with LIMIT 10 keeps row numbers 21 to 30; OFFSET alone has no upper bound, so
        // 30 on 35 rows gives 31 to 35.
        assertEquals(numbers(21, 30), rows(access, "SELECT N FROM NUMS ORDER BY N LIMIT 10 OFFSET 20"));
        assertEquals(numbers(31, 35), rows(access, "SELECT N FROM NUMS ORDER BY N OFFSET 30"));
    }

    /**
     * Builds the expected rows for from..to as pairs of the same number, since N and its row
     * number match in NUMS ordered by N.
     */
    private static List<List<String>> numbers(int from, int to) {
        List<List<String>> result = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            result.add(List.of(String.valueOf(i), String.valueOf(i)));
        }
        return result;
    }

    @Test
    void callsProceduresValuesAndMetadataCache() throws Exception {
        OracleDialect access = this.open();
        ParamList params = new ParamList();
        params.addAll(List.of(new QueryParam("r", null), new QueryParam("a", 2), new QueryParam("b", 3)));
        // Direction 3 on the first parameter turns it into the leading "? =" slot, leaving two
        // plain placeholders for the arguments.
        params.get(0).setDirection(3);
        assertEquals("{? = CALL p(?,?)}", access.wrapCallStatement("p", params));
        // An empty list still gives empty parentheses.
        assertEquals("{CALL p()}", access.wrapCallStatement("p", new ParamList()));

        raw(access, "CREATE SCHEMA OTHER");
        raw(access, "CREATE ALIAS ADD_TWO FOR 'java.lang.Math.addExact(int,int)'");
        raw(access, "CREATE ALIAS OTHER.ADD_TWO FOR 'java.lang.Math.addExact(int,int)'");
        raw(access, "CREATE ALIAS SUB_TWO FOR 'java.lang.Math.subtractExact(int,int)'");
        ParamList call = new ParamList();
        call.addAll(List.of(new QueryParam(null, 5), new QueryParam(null, 3)));
        // The procedure name alone with command kind 4 calls SUB_TWO with the two unnamed
        // parameters in order: 5 minus 3 gives 2.
        DataResult difference = access.execute(access.createStatement(new QueryCommand(SqlText.parse("SUB_TWO"), 4)), call, 0);
        assertTrue(difference.next());
        assertEquals("2", String.valueOf(difference.getValue(0)));
        difference.close();
        // Without a schema the search spans every schema; with PUBLIC and a lowercase name it
        // finds exactly the PUBLIC alias, so name matching ignores case.
        assertEquals(3, access.getProcedures(null, null, "ADD_TWO").length);
        ProcedureInfo[] found = access.getProcedures(null, "PUBLIC", "add_two");
        assertEquals(1, found.length);
        assertEquals("PUBLIC", found[0].getSchema());

        // Booleans become 1 and 0 for this pair of type codes; a UUID becomes its string form
        // under the other pair, and null stays null.
        assertEquals(1, access.convertValue(Boolean.TRUE, 16, 4));
        assertEquals(0, access.convertValue(Boolean.FALSE, 16, 4));
        UUID id = UUID.randomUUID();
        assertEquals(id.toString(), access.convertValue(id, 66647, 12));
        assertEquals(null, access.convertValue(null, 66647, 12));
        raw(access, "CREATE TABLE TOKENS (ID INTEGER PRIMARY KEY, TOK UUID)");
        rows(access, "INSERT INTO TOKENS VALUES (?, ?)", 1, id.toString());
        TransferOptions incremental = new TransferOptions();
        incremental.incrementalMode = true;
        incremental.keyColumns = new String[] {"ID"};
        // Incremental transfer keyed on ID copies the UUID column into TOKENS_COPY, which has not
        // been created beforehand.
        access.transfer(access.execute(access.createStatement(new QueryCommand(SqlText.parse("SELECT ID, TOK FROM TOKENS"), 1)), null, 0),
                new TableName(null, null, "TOKENS_COPY"), incremental);
        assertEquals(List.of(List.of(id.toString())), rows(access, "SELECT TOK FROM TOKENS_COPY"));

        MetadataCache cache = access.getMetadataCache(true, false, false);
        assertTrue(cache instanceof ScopedMetadataCache);
        // Different flag arguments still return the same cache instance.
        assertSame(cache, access.getMetadataCache(false, true, true));
        raw(access, "CREATE TABLE CACHED (A INTEGER)");
        TableName cached = new TableName(null, null, "CACHED");
        assertEquals(1, cache.getColumns(cached).length);
        raw(access, "ALTER TABLE CACHED ADD B INTEGER");
        // The column list was cached on first read, so the added column is not seen yet.
        assertEquals(1, cache.getColumns(cached).length);
        access.releaseResources();
        // releaseResources clears the cache, and the next lookup reads both columns.
        assertEquals(2, cache.getColumns(cached).length);
    }

    /**
     * Finds the first log entry containing the text, comparing case-insensitively, or -1 if none
     * does.
     */
    private int indexOfLog(String text) {
        for (int i = 0; i < this.log.size(); i++) {
            if (this.log.get(i).toLowerCase().contains(text.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }
}
