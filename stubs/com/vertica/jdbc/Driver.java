// Test stand-in for the Vertica server behind the JDBC driver class com.vertica.jdbc.Driver: it
// hands on to an in-memory H2 database in PostgreSQL mode, named from the jdbc:vertica: URL, offers
// v_catalog.primary_keys and v_catalog.foreign_keys as views over H2's catalog, reports the interval
// sub-code of interval columns in getColumns' SQL_DATETIME_SUB, and carries out in H2 the Vertica
// statements VerticaDbAccess sends that H2 lacks (CREATE TABLE a LIKE b INCLUDING PROJECTIONS, and
// a MERGE that answers its row count as a result).
package com.vertica.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

import standin.H2StandInDriver;

public class Driver extends H2StandInDriver {
    private static final String NAME = "(?:\"[^\"]*\"|[^\\s\".;()]+)(?:\\.(?:\"[^\"]*\"|[^\\s\".;()]+))*";

    private static final Pattern CREATE_LIKE = Pattern.compile(
            "(?is)CREATE\\s+TABLE\\s+(" + NAME + ")\\s+LIKE\\s+(" + NAME + ")(?:\\s+INCLUDING\\s+PROJECTIONS)?\\s*;?");

    private static final Pattern MERGE = Pattern.compile("(?is)(MERGE\\s+INTO\\s.*?)\\s*;?\\s*");

    /**
     * Interval qualifiers in the order of their SQL_DATETIME_SUB codes, 1 (YEAR) to 13 (MINUTE TO
     * SECOND).
     */
    private static final List<String> INTERVALS = Arrays.asList("YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "YEAR TO MONTH",
            "DAY TO HOUR", "DAY TO MINUTE", "DAY TO SECOND", "HOUR TO MINUTE", "HOUR TO SECOND", "MINUTE TO SECOND");

    private static final String KEY_COLUMNS = " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA"
            + " AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        }
        catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Driver() {
        super("jdbc:vertica:", "PostgreSQL");
    }

    /**
     * The v_catalog views VerticaDbAccess reads keys from; Vertica has no sys_ tables.
     */
    @Override
    protected void prepare(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS v_catalog");
            st.execute("CREATE VIEW v_catalog.primary_keys AS SELECT K.CONSTRAINT_NAME AS constraint_name,"
                    + " K.TABLE_SCHEMA AS table_schema, K.TABLE_NAME AS table_name, K.COLUMN_NAME AS column_name,"
                    + " K.ORDINAL_POSITION AS ordinal_position, 'p' AS constraint_type FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
                    + KEY_COLUMNS + " WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY'");
            st.execute("CREATE VIEW v_catalog.foreign_keys AS SELECT K.CONSTRAINT_NAME AS constraint_name,"
                    + " K.TABLE_SCHEMA AS table_schema, K.TABLE_NAME AS table_name, K.COLUMN_NAME AS column_name,"
                    + " K.ORDINAL_POSITION AS ordinal_position, U.TABLE_SCHEMA AS reference_table_schema,"
                    + " U.TABLE_NAME AS reference_table_name, U.COLUMN_NAME AS reference_column_name, 'f' AS constraint_type"
                    + " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS C" + KEY_COLUMNS
                    + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE U ON U.CONSTRAINT_SCHEMA = C.UNIQUE_CONSTRAINT_SCHEMA"
                    + " AND U.CONSTRAINT_NAME = C.UNIQUE_CONSTRAINT_NAME AND U.ORDINAL_POSITION = K.POSITION_IN_UNIQUE_CONSTRAINT");
        }
    }

    @Override
    protected String carryOut(Connection h2, String sql) throws SQLException {
        Matcher m = CREATE_LIKE.matcher(sql.trim());
        if (m.matches()) {
            this.createLike(h2, m.group(1), m.group(2));
            return null;
        }
        m = MERGE.matcher(sql.trim());
        if (m.matches()) {
            // Vertica answers a MERGE with one row holding its row count, also to executeQuery.
            return "SELECT COUNT(*) AS \"OUTPUT\" FROM FINAL TABLE (" + m.group(1) + ")";
        }
        return sql;
    }

    /**
     * Connections whose metadata reports interval columns with their SQL_DATETIME_SUB code.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // The connection comes from the base class's in-memory H2 database, not from a Vertica
        // server as with the real driver, and the user and password given in info are never
        // checked.
        Connection connection = super.connect(url, info);
        if (connection == null) {
            return null;
        }
        Connection[] self = new Connection[1];
        self[0] = (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            Object result = invoke(connection, method, args);
            return method.getName().equals("getMetaData") ? wrapMetaData(self[0], (DatabaseMetaData) result) : result;
        });
        return self[0];
    }

    private static DatabaseMetaData wrapMetaData(Connection connection, DatabaseMetaData metadata) {
        return (DatabaseMetaData) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConnection":
                            return connection;
                        case "getColumns":
                            return withIntervalCodes((ResultSet) invoke(metadata, method, args));
                        default:
                            return invoke(metadata, method, args);
                    }
                });
    }

    /**
     * A copy of H2's getColumns rows whose SQL_DATETIME_SUB holds the interval code of interval
     * columns, read from their TYPE_NAME (e.g. INTERVAL DAY TO SECOND gives 10).
     */
    private static ResultSet withIntervalCodes(ResultSet rows) throws SQLException {
        try (ResultSet rs = rows) {
            ResultSetMetaData meta = rs.getMetaData();
            SimpleResultSet copy = new SimpleResultSet();
            int sub = -1;
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                copy.addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
                if (meta.getColumnLabel(i).equalsIgnoreCase("SQL_DATETIME_SUB")) {
                    sub = i - 1;
                }
            }
            while (rs.next()) {
                Object[] row = new Object[meta.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                String type = String.valueOf(rs.getString("TYPE_NAME")).toUpperCase(Locale.ROOT).replaceAll("\\(\\d+\\)", "");
                int code = type.startsWith("INTERVAL ") ? INTERVALS.indexOf(type.substring(9).trim()) + 1 : 0;
                if (sub >= 0 && code > 0) {
                    row[sub] = code;
                }
                copy.addRow(row);
            }
            return copy;
        }
    }

    /**
     * CREATE TABLE a LIKE b INCLUDING PROJECTIONS: a gets b's columns, types, nullability and
     * primary key, and no rows.
     */
    private void createLike(Connection h2, String table, String source) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE TABLE " + table + " AS SELECT * FROM " + source + " WITH NO DATA");
            List<String> notNull = new ArrayList<>();
            String schema;
            String name;
            try (ResultSet rs = st.executeQuery("SELECT * FROM " + source + " WHERE 1 = 0")) {
                ResultSetMetaData meta = rs.getMetaData();
                schema = meta.getSchemaName(1);
                name = meta.getTableName(1);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (meta.isNullable(i) == ResultSetMetaData.columnNoNulls) {
                        notNull.add(quote(meta.getColumnName(i)));
                    }
                }
            }
            for (String column : notNull) {
                st.execute("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET NOT NULL");
            }
            // getPrimaryKeys lists the key columns by name; KEY_SEQ gives their order in the key.
            TreeMap<Short, String> keys = new TreeMap<>();
            try (ResultSet rs = h2.getMetaData().getPrimaryKeys(null, schema, name)) {
                while (rs.next()) {
                    keys.put(rs.getShort("KEY_SEQ"), quote(rs.getString("COLUMN_NAME")));
                }
            }
            if (!keys.isEmpty()) {
                st.execute("ALTER TABLE " + table + " ADD PRIMARY KEY (" + String.join(", ", keys.values()) + ")");
            }
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }
}
