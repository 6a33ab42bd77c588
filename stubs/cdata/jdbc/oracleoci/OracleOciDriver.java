// Test stand-in for the Oracle server behind the JDBC driver class cdata.jdbc.oracleoci.OracleOciDriver:
// it hands on to an in-memory H2 database in Oracle mode, named from the server and database of
// the connection string, offers the sys_ catalog tables and, in schema SYS (on every connection's
// search path, as Oracle's public synonyms are), PRODUCT_COMPONENT_VERSION, ALL_INDEXES and
// USER_CONSTRAINTS as views over H2's catalog, and carries out in H2 the Oracle statements
// OracleDialect sends that H2 lacks. The server version is H2's own unless the server_version row
// of sys_sqlinfo sets another. H2 cannot disable a constraint or mark an index unusable: the
// stand-in drops it, keeping the definition it reads from H2's catalog until ENABLE or REBUILD
// creates it again. H2's global temporary tables share their rows between sessions, where
// Oracle's keep them per session.
package cdata.jdbc.oracleoci;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.H2StandInDriver;

public class OracleOciDriver extends H2StandInDriver {
    private static final String PART = "(?:\"(?:[^\"]|\"\")*\"|[^\\s\".;()]+)";

    private static final String NAME = PART + "(?:\\s*\\.\\s*" + PART + ")*";

    private static final Pattern PARTS = Pattern.compile(PART);

    private static final Pattern BLOCK = Pattern.compile("(?is)\\s*BEGIN\\s(.*)\\bEND\\s*;?\\s*");

    private static final Pattern HANDLER = Pattern.compile("(?is)\\s*EXCEPTION\\s+WHEN\\s+OTHERS\\s+THEN\\s+(.*)");

    private static final Pattern RAISE_UNLESS = Pattern.compile(
            "(?is)\\s*IF\\s+SQLCODE\\s*(?:!=|<>)\\s*(-?\\d+)\\s+THEN\\s+RAISE\\s*;\\s*END\\s+IF\\s*;?\\s*");

    private static final Pattern EXECUTE_IMMEDIATE = Pattern.compile("(?is)\\s*EXECUTE\\s+IMMEDIATE\\s+'((?:[^']|'')*)'\\s*");

    private static final Pattern PRESERVE_ROWS = Pattern.compile(
            "(?is)(\\s*CREATE\\s+GLOBAL\\s+TEMPORARY\\s+TABLE\\s.*?)\\s+ON\\s+COMMIT\\s+PRESERVE\\s+ROWS\\s*;?\\s*");

    private static final Pattern CONSTRAINT_STATE = Pattern.compile(
            "(?is)\\s*ALTER\\s+TABLE\\s+(" + NAME + ")\\s+(DISABLE|ENABLE)\\s+CONSTRAINT\\s+(" + PART + ")\\s*;?\\s*");

    private static final Pattern INDEX_STATE = Pattern.compile("(?is)\\s*ALTER\\s+INDEX\\s+(" + NAME + ")\\s+(UNUSABLE|REBUILD)\\s*;?\\s*");

    /**
     * The definitions of disabled constraints and unusable indexes, by database, kind, schema and
     * name, read from H2's catalog before they were dropped.
     */
    private static final Map<String, String> DROPPED = new ConcurrentHashMap<>();

    static {
        try {
            DriverManager.registerDriver(new OracleOciDriver());
        }
        catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public OracleOciDriver() {
        super("jdbc:oracleoci:", "Oracle");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Connection connection = super.connect(url, info);
        if (connection != null) {
            try (Statement st = connection.createStatement()) {
                st.execute("SET SCHEMA_SEARCH_PATH " + quote(connection.getSchema()) + ", SYS");
            }
        }
        return connection;
    }

    @Override
    protected void prepare(Connection h2) throws SQLException {
        createSysViews(h2);
        String settings = quote(h2.getSchema()) + ".SYS_SQLINFO";
        // STATUS is fixed here. A disabled constraint or unusable index is dropped, so it is
        // missing from these views, where Oracle lists it as DISABLED or UNUSABLE.
        String[] statements = {
            "CREATE SCHEMA IF NOT EXISTS SYS",
            "CREATE OR REPLACE VIEW SYS.PRODUCT_COMPONENT_VERSION AS SELECT S.SETTING_VALUE || ' Database (H2 ' || H2VERSION()"
                    + " || ')' AS PRODUCT, COALESCE((SELECT \"VALUE\" FROM " + settings + " WHERE NAME = 'server_version'), H2VERSION())"
                    + " AS VERSION, 'Production' AS STATUS FROM INFORMATION_SCHEMA.SETTINGS S WHERE S.SETTING_NAME = 'MODE'",
            // A primary key's or unique constraint's index goes by the constraint's name, as in
            // Oracle; the indexes H2 makes for foreign keys, which Oracle does not make, are left out.
            "CREATE OR REPLACE VIEW SYS.ALL_INDEXES AS SELECT I.INDEX_SCHEMA AS OWNER, COALESCE(TC.CONSTRAINT_NAME, I.INDEX_NAME)"
                    + " AS INDEX_NAME, 'NORMAL' AS INDEX_TYPE, I.TABLE_SCHEMA AS TABLE_OWNER, I.TABLE_NAME, 'TABLE' AS TABLE_TYPE,"
                    + " CASE WHEN I.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END AS UNIQUENESS,"
                    + " 'VALID' AS STATUS FROM INFORMATION_SCHEMA.INDEXES I LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC"
                    + " ON TC.INDEX_SCHEMA = I.INDEX_SCHEMA AND TC.INDEX_NAME = I.INDEX_NAME AND TC.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')"
                    + " WHERE TC.CONSTRAINT_NAME IS NOT NULL OR NOT I.IS_GENERATED",
            "CREATE OR REPLACE VIEW SYS.USER_CONSTRAINTS AS SELECT TC.CONSTRAINT_SCHEMA AS OWNER, TC.CONSTRAINT_NAME,"
                    + " CASE TC.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END"
                    + " AS CONSTRAINT_TYPE, TC.TABLE_NAME, CASE WHEN TC.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE') THEN TC.CONSTRAINT_NAME END"
                    + " AS INDEX_NAME, 'ENABLED' AS STATUS FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC JOIN INFORMATION_SCHEMA.SCHEMATA S"
                    + " ON S.SCHEMA_NAME = TC.CONSTRAINT_SCHEMA WHERE S.SCHEMA_OWNER = CURRENT_USER",
        };
        try (Statement st = h2.createStatement()) {
            for (String sql : statements) {
                st.execute(sql);
            }
        }
    }

    @Override
    protected String carryOut(Connection h2, String sql) throws SQLException {
        Matcher m = BLOCK.matcher(sql);
        if (m.matches()) {
            this.runBlock(h2, m.group(1));
            return null;
        }
        m = PRESERVE_ROWS.matcher(sql);
        if (m.matches()) {
            // H2's temporary tables keep their rows on commit unless told otherwise.
            return m.group(1);
        }
        m = CONSTRAINT_STATE.matcher(sql);
        if (m.matches()) {
            List<String> table = names(m.group(1));
            String schema = table.size() > 1 ? table.get(table.size() - 2) : h2.getSchema();
            String name = names(m.group(3)).get(0);
            String key = key(h2, "CONSTRAINT", schema, name);
            String[] constraint = findConstraint(h2, schema, name, table.get(table.size() - 1));
            if (m.group(2).equalsIgnoreCase("DISABLE")) {
                this.disable(h2, key, constraint, name);
            }
            else {
                this.restore(h2, key, constraint != null, "ORA-02431: cannot enable constraint (" + name + ") - no such constraint", 2431);
            }
            return null;
        }
        m = INDEX_STATE.matcher(sql);
        if (m.matches()) {
            List<String> index = names(m.group(1));
            String schema = index.size() > 1 ? index.get(index.size() - 2) : h2.getSchema();
            String name = index.get(index.size() - 1);
            String key = key(h2, "INDEX", schema, name);
            String[] constraint = findConstraint(h2, schema, name, null);
            String definition = constraint == null ? indexDefinition(h2, schema, name) : null;
            String missing = "ORA-01418: specified index does not exist";
            if (m.group(2).equalsIgnoreCase("REBUILD")) {
                this.restore(h2, key, constraint != null || definition != null, missing, 1418);
            }
            else if (constraint != null) {
                this.disable(h2, key, constraint, name);
            }
            else if (definition != null) {
                execute(h2, "DROP INDEX " + quote(schema) + "." + quote(name));
                DROPPED.put(key, definition);
            }
            else if (!DROPPED.containsKey(key)) {
                throw new SQLException(missing, "42000", 1418);
            }
            return null;
        }
        return sql;
    }

    /**
     * Runs the statements of a PL/SQL block in order. At the first error the block stops and its
     * WHEN OTHERS handler decides: "NULL;" passes over every error, "IF SQLCODE != n THEN RAISE;
     * END IF;" passes over error n only; without a handler the error is raised.
     */
    private void runBlock(Connection h2, String block) throws SQLException {
        List<String> statements = splitStatements(block);
        String handler = null;
        for (int i = 0; i < statements.size(); i++) {
            if (HANDLER.matcher(statements.get(i)).matches()) {
                handler = String.join(";", statements.subList(i, statements.size())) + ";";
                statements = statements.subList(0, i);
                break;
            }
        }
        try {
            for (String statement : statements) {
                Matcher immediate = EXECUTE_IMMEDIATE.matcher(statement);
                String sql = immediate.matches() ? immediate.group(1).replace("''", "'") : statement;
                if (!sql.trim().equalsIgnoreCase("NULL")) {
                    String run = this.carryOut(h2, sql);
                    if (run != null) {
                        execute(h2, run);
                    }
                }
            }
        }
        catch (SQLException ex) {
            if (handler == null) {
                throw ex;
            }
            Matcher others = HANDLER.matcher(handler);
            others.matches();
            String action = others.group(1).trim();
            Matcher unless = RAISE_UNLESS.matcher(action);
            if (unless.matches()) {
                if (Integer.parseInt(unless.group(1)) != sqlCode(ex)) {
                    throw ex;
                }
            }
            else if (!action.matches("(?is)NULL\\s*;?")) {
                throw new SQLFeatureNotSupportedException("The stand-in does not carry out the handler: " + action);
            }
        }
    }

    /**
     * Drops a primary key or unique constraint after keeping its definition under the key.
     */
    private void disable(Connection h2, String key, String[] constraint, String name) throws SQLException {
        if (constraint == null) {
            if (DROPPED.containsKey(key)) {
                return;
            }
            throw new SQLException("ORA-02431: cannot disable constraint (" + name + ") - no such constraint", "42000", 2431);
        }
        // Oracle can also disable check and foreign key constraints; this stub throws for them.
        if (!constraint[2].equals("PRIMARY KEY") && !constraint[2].equals("UNIQUE")) {
            throw new SQLFeatureNotSupportedException("The stand-in disables primary key and unique constraints only: " + name);
        }
        String table = quote(constraint[0]) + "." + quote(constraint[1]);
        String definition = "ALTER TABLE " + table + " ADD CONSTRAINT " + quote(name) + " " + constraint[2] + " (" + constraint[3] + ")";
        execute(h2, "ALTER TABLE " + table + " DROP CONSTRAINT " + quote(name));
        DROPPED.put(key, definition);
    }

    /**
     * Creates again what the key's definition describes; an object that was never dropped and
     * still exists is left as it is.
     */
    private void restore(Connection h2, String key, boolean exists, String missing, int code) throws SQLException {
        String definition = DROPPED.get(key);
        if (definition == null) {
            if (!exists) {
                throw new SQLException(missing, "42000", code);
            }
            return;
        }
        execute(h2, definition);
        DROPPED.remove(key);
    }

    /**
     * The schema, table, type and quoted column list of the named constraint, or null when there
     * is none (on the given table, when one is given).
     */
    private static String[] findConstraint(Connection h2, String schema, String name, String table) throws SQLException {
        String sql = "SELECT TC.TABLE_SCHEMA, TC.TABLE_NAME, TC.CONSTRAINT_TYPE, K.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC"
                + " LEFT JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA"
                + " AND K.CONSTRAINT_NAME = TC.CONSTRAINT_NAME WHERE TC.CONSTRAINT_SCHEMA = ? AND TC.CONSTRAINT_NAME = ?"
                + " AND (CAST(? AS VARCHAR) IS NULL OR TC.TABLE_NAME = ?) ORDER BY K.ORDINAL_POSITION";
        String[] result = null;
        try (PreparedStatement st = h2.prepareStatement(sql)) {
            st.setString(1, schema);
            st.setString(2, name);
            st.setString(3, table);
            st.setString(4, table);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    if (result == null) {
                        result = new String[] {rs.getString(1), rs.getString(2), rs.getString(3), ""};
                    }
                    if (rs.getString(4) != null) {
                        result[3] += (result[3].isEmpty() ? "" : ", ") + quote(rs.getString(4));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The CREATE INDEX statement that makes the named index again, or null when there is none.
     */
    private static String indexDefinition(Connection h2, String schema, String name) throws SQLException {
        String sql = "SELECT I.TABLE_NAME, I.INDEX_TYPE_NAME, C.COLUMN_NAME, C.ORDERING_SPECIFICATION FROM INFORMATION_SCHEMA.INDEXES I"
                + " JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C ON C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME"
                + " WHERE I.INDEX_SCHEMA = ? AND I.INDEX_NAME = ? ORDER BY C.ORDINAL_POSITION";
        StringBuilder columns = new StringBuilder();
        String head = null;
        try (PreparedStatement st = h2.prepareStatement(sql)) {
            st.setString(1, schema);
            st.setString(2, name);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    if (head == null) {
                        head = "CREATE " + ("UNIQUE INDEX".equals(rs.getString(2)) ? "UNIQUE " : "") + "INDEX " + quote(schema) + "."
                                + quote(name) + " ON " + quote(schema) + "." + quote(rs.getString(1));
                    }
                    columns.append(columns.length() > 0 ? ", " : "").append(quote(rs.getString(3))).append(' ').append(rs.getString(4));
                }
            }
        }
        return head == null ? null : head + " (" + columns + ")";
    }

    /**
     * Oracle's SQLCODE for an H2 error: -942 when a table or view does not exist, -955 when the
     * name is already used, else 0 (an error the handlers here do not name).
     */
    private static int sqlCode(SQLException ex) {
        switch (ex.getErrorCode()) {
            case 42102:
            case 42103:
            case 42104:
                return -942;
            case 42101:
                return -955;
            // Oracle gives every error its own negative SQLCODE. Here any other error gives 0, so
            // a handler naming another code always raises.
            default:
                return 0;
        }
    }

    private static String key(Connection h2, String kind, String schema, String name) throws SQLException {
        return h2.getMetaData().getURL() + "|" + kind + "|" + schema + "|" + name;
    }

    /**
     * The parts of a dotted name as Oracle reads them: quoted parts as written, others upper case.
     */
    private static List<String> names(String text) {
        List<String> parts = new ArrayList<>();
        Matcher m = PARTS.matcher(text);
        while (m.find()) {
            String part = m.group();
            parts.add(part.startsWith("\"") ? part.substring(1, part.length() - 1).replace("\"\"", "\"") : part.toUpperCase(Locale.ROOT));
        }
        return parts;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static void execute(Connection h2, String sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
        }
    }
}
