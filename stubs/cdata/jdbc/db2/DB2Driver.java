// Test stand-in for the DB2 server behind the JDBC driver class cdata.jdbc.db2.DB2Driver: it
// hands on to an in-memory H2 database in DB2 mode, named from the server, port and database of
// the URL that Db2Database.buildConnectionString builds, offers the sys_ catalog tables as views
// over H2's catalog, and carries out in H2 the DB2 statements the provider sends that H2 lacks.
package cdata.jdbc.db2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.H2StandInDriver;

public class DB2Driver extends H2StandInDriver {
    private static final String NAME = "(?:\"[^\"]*\"|[^\\s\".;()]+)(?:\\.(?:\"[^\"]*\"|[^\\s\".;()]+))*";

    private static final Pattern BLOCK = Pattern.compile("(?is)BEGIN\\b(.*)\\bEND");

    private static final Pattern HANDLER = Pattern.compile(
            "(?is)DECLARE\\s+CONTINUE\\s+HANDLER\\s+FOR\\s+SQLSTATE\\s+'(\\w+)'\\s+BEGIN\\s+END");

    private static final Pattern EXECUTE_IMMEDIATE = Pattern.compile("(?is)EXECUTE\\s+IMMEDIATE\\s+'(.*)'");

    private static final Pattern CREATE_LIKE = Pattern.compile("(?is)CREATE\\s+TABLE\\s+(" + NAME + ")\\s+LIKE\\s+(" + NAME + ")");

    private static final Pattern UPDATE_FROM = Pattern.compile(
            "(?is)UPDATE\\s+(" + NAME + ")\\s+SET\\s+((?:(?!\\bWHERE\\b).)*?)\\s+FROM\\s+\\((.*)\\)\\s+(\\w+)\\s+WHERE\\s+(.*)");

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        }
        catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public DB2Driver() {
        super("jdbc:db2:", "DB2");
    }

    /**
     * The provider sends the same column both quoted as given (through its quoter, which keeps the
     * case) and unquoted (folded to upper case), so names match without regard to case here.
     */
    @Override
    protected String moreSettings() {
        return ";CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    }

    @Override
    protected String carryOut(Connection h2, String sql) throws SQLException {
        String text = sql.trim();
        Matcher m = BLOCK.matcher(text);
        if (m.matches()) {
            this.runBlock(h2, m.group(1));
            return null;
        }
        m = CREATE_LIKE.matcher(text);
        if (m.matches()) {
            this.createLike(h2, m.group(1), m.group(2));
            return null;
        }
        if (text.regionMatches(true, 0, "UPSERT INTO ", 0, 12)) {
            // A sys_-table driver's UPSERT: H2's MERGE INTO replaces the row with the same primary key.
            return "MERGE INTO " + text.substring(12);
        }
        m = UPDATE_FROM.matcher(text);
        if (m.matches()) {
            // H2 has no UPDATE ... FROM: the joined rows become an EXISTS condition.
            return "UPDATE " + m.group(1) + " SET " + m.group(2) + " WHERE EXISTS (SELECT 1 FROM (" + m.group(3) + ") " + m.group(4)
                    + " WHERE " + m.group(5) + ")";
        }
        return sql;
    }

    /**
     * Runs the statements of a compound block in order; an error whose DB2 SQLSTATE a CONTINUE
     * handler names is passed over.
     */
    private void runBlock(Connection h2, String body) throws SQLException {
        Set<String> handled = new HashSet<>();
        for (String statement : splitStatements(body)) {
            // Only a CONTINUE handler for a single SQLSTATE with an empty BEGIN END body is
            // recognised. Any other handler that DB2 accepts is handed to H2 as a statement and
            // fails there.
            Matcher handler = HANDLER.matcher(statement);
            if (handler.matches()) {
                handled.add(handler.group(1));
                continue;
            }
            Matcher immediate = EXECUTE_IMMEDIATE.matcher(statement);
            String sql = immediate.matches() ? immediate.group(1).replace("''", "'") : statement;
            try {
                String run = this.carryOut(h2, sql);
                if (run != null) {
                    try (Statement st = h2.createStatement()) {
                        st.execute(run);
                    }
                }
            }
            catch (SQLException ex) {
                if (!handled.contains(db2State(ex))) {
                    throw ex;
                }
            }
        }
    }

    /**
     * DB2's SQLSTATE for an H2 error: 42704 for an undefined object, 42710 for one that exists.
     */
    private static String db2State(SQLException ex) {
        switch (ex.getErrorCode()) {
            case 42102:
            case 42103:
            case 42104:
            case 90079:
                return "42704";
            case 42101:
                return "42710";
            default:
                return ex.getSQLState();
        }
    }

    /**
     * CREATE TABLE a LIKE b: a gets b's columns, types and nullability, and no rows.
     */
    private void createLike(Connection h2, String table, String source) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE TABLE " + table + " AS SELECT * FROM " + source + " WHERE 1 = 0");
            List<String> notNull = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT * FROM " + source + " WHERE 1 = 0")) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (meta.isNullable(i) == ResultSetMetaData.columnNoNulls) {
                        notNull.add(meta.getColumnName(i));
                    }
                }
            }
            for (String column : notNull) {
                st.execute("ALTER TABLE " + table + " ALTER COLUMN \"" + column.replace("\"", "\"\"") + "\" SET NOT NULL");
            }
        }
    }
}
