// Test stand-in for the database servers behind the providers' JDBC drivers (DB2, Oracle,
// Vertica, drivers that describe themselves through sys_ tables): the shared base of the
// stand-in drivers. It hands every call on to an in-memory H2 database in the vendor's
// compatibility mode; no answer is canned, every answer comes from the H2 database.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Unlike a real vendor driver, this contacts no server and checks no login: connect opens an
 * in-memory H2 database named from the URL, runs prepare once per H2 URL, and returns proxy
 * connections whose statements pass their SQL through carryOut before H2 runs it.
 */
public abstract class H2StandInDriver implements Driver {
    /**
     * The H2 databases whose prepare step has run, by H2 URL.
     */
    private static final Set<String> PREPARED = new HashSet<>();

    /**
     * Connection-string keys that name the server and database; only these name the H2 database
     * when a URL has any of them.
     */
    private static final List<String> LOCATION_KEYS = Arrays.asList("server", "host", "port", "database", "dbname", "db",
            "servicename", "service", "sid", "datasource", "data source");

    private static final List<String> CREDENTIAL_KEYS = Arrays.asList("user", "password", "uid", "pwd", "username");

    private static final String[] SYS_VIEWS = {"SYS_CATALOGS", "SYS_SCHEMAS", "SYS_TABLES", "SYS_TABLETYPES", "SYS_TABLECOLUMNS",
            "SYS_PRIMARYKEYS", "SYS_FOREIGNKEYS", "SYS_SQLINFO"};

    private final String urlPrefix;

    private final String h2Mode;

    /**
     * @param urlPrefix the vendor URL prefix this driver accepts, e.g. "jdbc:db2:"
     * @param h2Mode one of H2's MODE names, e.g. "DB2", "Oracle", "PostgreSQL"
     */
    protected H2StandInDriver(String urlPrefix, String h2Mode) {
        this.urlPrefix = urlPrefix;
        this.h2Mode = h2Mode;
    }

    /**
     * The H2 in-memory database name for this URL: the values of the server, port and database
     * keys when the URL has key=value pairs, otherwise the URL text after the prefix without its
     * credentials; so two URLs for the same server and database reach the same data.
     */
    protected String databaseName(String url) {
        String rest = url.substring(this.urlPrefix.length());
        StringBuilder located = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (String part : rest.split("[;?&]")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? "" : part.substring(0, eq).replaceAll("^[/\\s]+", "").trim().toLowerCase(Locale.ROOT);
            String value = eq < 0 ? part.trim() : part.substring(eq + 1).trim();
            if (value.isEmpty() || CREDENTIAL_KEYS.contains(key)) {
                continue;
            }
            if (LOCATION_KEYS.contains(key)) {
                located.append(located.length() > 0 ? "_" : "").append(value);
            }
            else if (eq < 0) {
                plain.append(plain.length() > 0 ? "_" : "").append(value);
            }
        }
        String name = located.length() > 0 ? located.toString() : plain.toString();
        return "standin_" + name.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_|_$", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Runs once per database on its first connect. The default creates the sys_ views.
     */
    protected void prepare(Connection h2) throws SQLException {
        createSysViews(h2);
    }

    /**
     * Carries out vendor statements H2 lacks: returns the SQL that H2 runs instead (usually sql
     * itself), or null when this method did the work itself.
     */
    protected String carryOut(Connection h2, String sql) throws SQLException {
        return sql;
    }

    /**
     * Creates the sys_ catalog tables the providers read, as views over H2's INFORMATION_SCHEMA,
     * and the sys_sqlinfo (NAME, VALUE) table the server's settings live in.
     */
    public static void createSysViews(Connection h2) throws SQLException {
        // The catalog tables themselves and H2's own are left out of what they list.
        String hidden = "UPPER({0}TABLE_SCHEMA) NOT IN ('INFORMATION_SCHEMA', 'PG_CATALOG') AND NOT ({0}TABLE_SCHEMA = '"
                + h2.getSchema().replace("'", "''") + "' AND UPPER({0}TABLE_NAME) IN ('" + String.join("', '", SYS_VIEWS) + "'))";
        String jdbcType = "CASE UPPER(DECLARED_DATA_TYPE) WHEN 'DECIMAL' THEN 3 WHEN 'FLOAT' THEN 6 ELSE CASE UPPER(DATA_TYPE)"
                + " WHEN 'CHARACTER VARYING' THEN 12 WHEN 'VARCHAR_IGNORECASE' THEN 12 WHEN 'CHARACTER' THEN 1"
                + " WHEN 'CHARACTER LARGE OBJECT' THEN 2005 WHEN 'BINARY' THEN -2 WHEN 'BINARY VARYING' THEN -3"
                + " WHEN 'BINARY LARGE OBJECT' THEN 2004 WHEN 'BOOLEAN' THEN 16 WHEN 'TINYINT' THEN -6 WHEN 'SMALLINT' THEN 5"
                + " WHEN 'INTEGER' THEN 4 WHEN 'BIGINT' THEN -5 WHEN 'NUMERIC' THEN 2 WHEN 'DECFLOAT' THEN 2 WHEN 'REAL' THEN 7"
                + " WHEN 'DOUBLE PRECISION' THEN 8 WHEN 'DATE' THEN 91 WHEN 'TIME' THEN 92 WHEN 'TIME WITH TIME ZONE' THEN 2013"
                + " WHEN 'TIMESTAMP' THEN 93 WHEN 'TIMESTAMP WITH TIME ZONE' THEN 2014 WHEN 'UUID' THEN -2 ELSE 1111 END END";
        String isKey = "EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
                + " ON K.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = TC.CONSTRAINT_NAME"
                + " WHERE TC.CONSTRAINT_TYPE = 'PRIMARY KEY' AND K.TABLE_SCHEMA = C.TABLE_SCHEMA AND K.TABLE_NAME = C.TABLE_NAME"
                + " AND K.COLUMN_NAME = C.COLUMN_NAME)";
        String keys = " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
                + " ON K.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = TC.CONSTRAINT_NAME";
        String foreignKeys = "SELECT K.TABLE_CATALOG AS CatalogName, K.TABLE_SCHEMA AS SchemaName, K.TABLE_NAME AS TableName,"
                + " K.COLUMN_NAME AS ColumnName, RC.UNIQUE_CONSTRAINT_NAME AS PrimaryKeyName, RC.CONSTRAINT_NAME AS ForeignKeyName,"
                + " U.TABLE_CATALOG AS ReferencedCatalogName, U.TABLE_SCHEMA AS ReferencedSchemaName,"
                + " U.TABLE_NAME AS ReferencedTableName, U.COLUMN_NAME AS ReferencedColumnName, K.ORDINAL_POSITION AS KeySeq, "
                + "{0} AS ForeignKeyType FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS RC"
                + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = RC.CONSTRAINT_SCHEMA"
                + " AND K.CONSTRAINT_NAME = RC.CONSTRAINT_NAME JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE U"
                + " ON U.CONSTRAINT_SCHEMA = RC.UNIQUE_CONSTRAINT_SCHEMA AND U.CONSTRAINT_NAME = RC.UNIQUE_CONSTRAINT_NAME"
                + " AND U.ORDINAL_POSITION = K.POSITION_IN_UNIQUE_CONSTRAINT";
        String[] statements = {
            "CREATE OR REPLACE VIEW sys_catalogs AS SELECT CATALOG_NAME AS CatalogName"
                    + " FROM INFORMATION_SCHEMA.INFORMATION_SCHEMA_CATALOG_NAME",
            "CREATE OR REPLACE VIEW sys_schemas AS SELECT CATALOG_NAME AS CatalogName, SCHEMA_NAME AS SchemaName"
                    + " FROM INFORMATION_SCHEMA.SCHEMATA WHERE UPPER(SCHEMA_NAME) NOT IN ('INFORMATION_SCHEMA', 'PG_CATALOG')",
            "CREATE OR REPLACE VIEW sys_tables AS SELECT TABLE_CATALOG AS CatalogName, TABLE_SCHEMA AS SchemaName,"
                    + " TABLE_NAME AS TableName, CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END AS TableType,"
                    + " REMARKS AS Description, IS_INSERTABLE_INTO AS IsInsertable FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE " + hidden.replace("{0}", ""),
            "CREATE OR REPLACE VIEW sys_tabletypes AS SELECT DISTINCT"
                    + " CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END AS NAME,"
                    + " CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS TYPE FROM INFORMATION_SCHEMA.TABLES",
            "CREATE OR REPLACE VIEW sys_tablecolumns AS SELECT TABLE_CATALOG AS CatalogName, TABLE_SCHEMA AS SchemaName,"
                    + " TABLE_NAME AS TableName, COLUMN_NAME AS ColumnName, DATA_TYPE AS DataTypeName, " + jdbcType + " AS DataType,"
                    + " CAST(LEAST(COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, DATETIME_PRECISION), 2147483647) AS INTEGER)"
                    + " AS Length, NUMERIC_PRECISION AS NumericPrecision, NUMERIC_SCALE AS NumericScale,"
                    + " IS_NULLABLE = 'YES' AS IsNullable, REMARKS AS Description, ORDINAL_POSITION AS Ordinal,"
                    + " IS_IDENTITY = 'YES' AS IsAutoIncrement, IS_GENERATED = 'ALWAYS' AS IsGeneratedColumn,"
                    + " NOT IS_VISIBLE AS IsHidden, IS_GENERATED = 'ALWAYS' AS IsReadOnly, " + isKey + " AS IsKey,"
                    + " FALSE AS IsPseudoColumn FROM INFORMATION_SCHEMA.COLUMNS C WHERE " + hidden.replace("{0}", "C."),
            "CREATE OR REPLACE VIEW sys_primarykeys AS SELECT K.TABLE_CATALOG AS CatalogName, K.TABLE_SCHEMA AS SchemaName,"
                    + " K.TABLE_NAME AS TableName, K.COLUMN_NAME AS ColumnName, K.ORDINAL_POSITION AS KeySeq,"
                    + " K.CONSTRAINT_NAME AS KeyName" + keys + " WHERE TC.CONSTRAINT_TYPE = 'PRIMARY KEY' AND "
                    + hidden.replace("{0}", "K."),
            "CREATE OR REPLACE VIEW sys_foreignkeys AS " + foreignKeys.replace("{0}", "'FOREIGNKEY_TYPE_IMPORT'") + " UNION ALL "
                    + foreignKeys.replace("{0}", "'FOREIGNKEY_TYPE_EXPORT'"),
            "CREATE TABLE IF NOT EXISTS sys_sqlinfo (NAME VARCHAR(255) PRIMARY KEY, \""
                    + (h2.getMetaData().storesLowerCaseIdentifiers() ? "value" : "VALUE") + "\" VARCHAR(4000))",
        };
        try (Statement statement = h2.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!this.acceptsURL(url)) {
            return null;
        }
        // DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes,
        // so data is shared by every connection to the same name but is lost when the JVM exits,
        // whereas a real server keeps it.
        String h2Url = "jdbc:h2:mem:" + this.databaseName(url) + ";MODE=" + this.h2Mode + ";DB_CLOSE_DELAY=-1"
                + modeSettings(this.h2Mode) + this.moreSettings();
        Properties h2Info = new Properties();
        // The caller's info properties are ignored, and any user or password in the URL was
        // already dropped by databaseName; H2 is always opened as sa with an empty password,
        // whereas a real driver sends the given credentials to the server to log in.
        h2Info.setProperty("user", "sa");
        h2Info.setProperty("password", "");
        Connection h2 = new org.h2.Driver().connect(h2Url, h2Info);
        synchronized (PREPARED) {
            if (!PREPARED.contains(h2Url)) {
                try {
                    this.prepare(h2);
                }
                catch (SQLException ex) {
                    h2.close();
                    throw ex;
                }
                PREPARED.add(h2Url);
            }
        }
        return this.wrapConnection(h2);
    }

    /**
     * Further H2 database settings for the URL, each as ";NAME=VALUE"; the default has none.
     */
    protected String moreSettings() {
        return "";
    }

    /**
     * The settings H2's documentation asks for with each compatibility mode.
     */
    private static String modeSettings(String mode) {
        switch (mode.toUpperCase(Locale.ROOT)) {
            case "POSTGRESQL":
                return ";DATABASE_TO_LOWER=TRUE;DEFAULT_NULL_ORDERING=HIGH";
            case "MYSQL":
            case "MARIADB":
                return ";DATABASE_TO_LOWER=TRUE";
            case "MSSQLSERVER":
                return ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
            case "HSQLDB":
                return ";DEFAULT_NULL_ORDERING=FIRST";
            case "DB2":
            case "DERBY":
            case "ORACLE":
                return ";DEFAULT_NULL_ORDERING=HIGH";
            default:
                return "";
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, this.urlPrefix, 0, this.urlPrefix.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        // The version 1.0 is fixed here and does not report the version of any vendor driver.
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    private Connection wrapConnection(Connection h2) {
        Connection[] self = new Connection[1];
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "createStatement":
                    return this.wrapStatement(self[0], h2, (Statement) invoke(h2, method, args));
                case "prepareStatement":
                case "prepareCall":
                    return this.deferStatement(self[0], h2, method, args);
                default:
                    return invoke(h2, method, args);
            }
        };
        self[0] = (Connection) Proxy.newProxyInstance(H2StandInDriver.class.getClassLoader(), new Class<?>[] {Connection.class}, handler);
        return self[0];
    }

    /**
     * The state of a statement whose last SQL carryOut carried out itself: it has no result set
     * and an update count of 0, then -1 once getMoreResults moves past it.
     */
    private static final class Outcome {
        boolean carriedOut;

        int updateCount;

        void set(boolean carriedOut) {
            this.carriedOut = carriedOut;
            this.updateCount = 0;
        }

        /**
         * The answer a statement carried out gives to the method, or this object when the method
         * goes on to H2.
         */
        Object answer(String name) throws SQLException {
            if (!this.carriedOut) {
                return this;
            }
            switch (name) {
                case "getResultSet":
                    return null;
                case "getUpdateCount":
                    return this.updateCount;
                case "getLargeUpdateCount":
                    return (long) this.updateCount;
                case "getMoreResults":
                    this.updateCount = -1;
                    return false;
                default:
                    return this;
            }
        }
    }

    private static Object noResult(String name) throws SQLException {
        switch (name) {
            case "execute":
                return false;
            case "executeUpdate":
                return 0;
            case "executeLargeUpdate":
                return 0L;
            default:
                throw new SQLException("The statement returned no result set.");
        }
    }

    private Statement wrapStatement(Connection proxyConnection, Connection h2, Statement real) {
        Outcome outcome = new Outcome();
        List<String> batch = new ArrayList<>();
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            Object answer = outcome.answer(name);
            if (answer != outcome) {
                return answer;
            }
            switch (name) {
                case "getConnection":
                    return proxyConnection;
                case "execute":
                case "executeQuery":
                case "executeUpdate":
                case "executeLargeUpdate":
                    String sql = this.carryOut(h2, (String) args[0]);
                    outcome.set(sql == null);
                    if (sql == null) {
                        return noResult(name);
                    }
                    args[0] = sql;
                    return invoke(real, method, args);
                case "addBatch":
                    batch.add((String) args[0]);
                    return null;
                case "clearBatch":
                    batch.clear();
                    return null;
                case "executeBatch":
                case "executeLargeBatch":
                    long[] counts = new long[batch.size()];
                    for (int i = 0; i < counts.length; i++) {
                        String batchSql = this.carryOut(h2, batch.get(i));
                        counts[i] = batchSql == null ? 0 : real.executeLargeUpdate(batchSql);
                    }
                    batch.clear();
                    outcome.set(false);
                    return name.equals("executeBatch") ? Arrays.stream(counts).mapToInt(c -> (int) c).toArray() : counts;
                default:
                    return invoke(real, method, args);
            }
        };
        return (Statement) Proxy.newProxyInstance(H2StandInDriver.class.getClassLoader(), new Class<?>[] {Statement.class}, handler);
    }

    /**
     * A prepared or callable statement whose SQL goes through carryOut when it first runs:
     * parameter settings made before then are replayed on the H2 statement prepared from the
     * SQL carryOut returns.
     */
    private Statement deferStatement(Connection proxyConnection, Connection h2, Method prepare, Object[] prepareArgs) {
        Outcome outcome = new Outcome();
        List<Object[]> settings = new ArrayList<>();
        PreparedStatement[] real = new PreparedStatement[1];
        boolean[] closed = new boolean[1];
        boolean[] early = new boolean[1];
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getConnection")) {
                return proxyConnection;
            }
            if (real[0] != null) {
                return invoke(real[0], method, args);
            }
            Object answer = outcome.answer(name);
            if (answer != outcome) {
                return answer;
            }
            if (name.equals("close") || name.equals("isClosed")) {
                closed[0] |= name.equals("close");
                return name.equals("close") ? null : closed[0];
            }
            if (name.startsWith("set") || name.equals("clearParameters") || name.equals("registerOutParameter")) {
                settings.add(new Object[] {method, args});
                return null;
            }
            boolean runs = name.startsWith("execute") && (args == null || args.length == 0);
            String sql = early[0] && runs ? null : this.carryOut(h2, (String) prepareArgs[0]);
            early[0] = sql == null && !runs;
            outcome.set(sql == null && runs);
            if (sql == null) {
                // Carried out: a run reports no result. Any other call gets its type's empty
                // answer, and the next run reports the work done then.
                return runs ? noResult(name) : defaultValue(method.getReturnType());
            }
            Object[] realArgs = prepareArgs.clone();
            realArgs[0] = sql;
            real[0] = (PreparedStatement) invoke(h2, prepare, realArgs);
            for (Object[] setting : settings) {
                invoke(real[0], (Method) setting[0], (Object[]) setting[1]);
            }
            return invoke(real[0], method, args);
        };
        Class<?> type = prepare.getName().equals("prepareCall") ? CallableStatement.class : PreparedStatement.class;
        return (Statement) Proxy.newProxyInstance(H2StandInDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
    }

    /**
     * The statements of a block, split at ';' outside quotes.
     */
    protected static List<String> splitStatements(String block) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : block.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                statements.add(current.toString().trim());
                current.setLength(0);
            }
            else {
                current.append(c);
            }
        }
        statements.add(current.toString().trim());
        statements.removeIf(String::isEmpty);
        return statements;
    }
}
