/*
 * Wraps a JDBC result set and, optionally, the statement that produced it. Each name-based getter
 * resolves the name through indexOf, which scans the column labels read once from the result set's
 * metadata. It then reads by 1-based index. When a name is not found the index is 0, and the
 * getter returns null, 0, false or the caller's default without asking the driver. close releases
 * the result set first and the statement after it.
 */
package RenvoZa;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads metadata rows from a result set, by column name (ignoring case) or 1-based index. The
 * statement that owns the result set, when given, is closed with it.
 */
public class RowReader {
    private final Statement statement;

    private final ResultSet resultSet;

    /**
     * Filled on the first name lookup and kept for the reader's life, so the metadata is read only
     * once.
     */
    private List<String> columnNames;

    public RowReader(ResultSet resultSet) {
        this(null, resultSet);
    }

    public RowReader(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws SQLException {
        return this.resultSet.next();
    }

    public void close() throws SQLException {
        try {
            this.resultSet.close();
        }
        finally {
            if (this.statement != null) {
                this.statement.close();
            }
        }
    }

    public List<String> getColumnNames() throws SQLException {
        if (this.columnNames == null) {
            List<String> names = new ArrayList<>();
            ResultSetMetaData metadata = this.resultSet.getMetaData();
            for (int i = 1; i <= metadata.getColumnCount(); i++) {
                // Labels rather than base column names, so a column renamed with AS is found by
                // its alias.
                names.add(metadata.getColumnLabel(i));
            }
            this.columnNames = names;
        }
        return this.columnNames;
    }

    /**
     * The 1-based index of the column, ignoring case, or 0 when the result has no such column.
     */
    public int indexOf(String name) throws SQLException {
        List<String> names = this.getColumnNames();
        for (int i = 0; i < names.size(); i++) {
            // The scan runs in column order, so when labels repeat the first match wins.
            if (names.get(i).equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * A missing column reads as null, as a column the driver leaves out.
     */
    public String getString(String name) throws SQLException {
        int index = this.indexOf(name);
        return index == 0 ? null : this.resultSet.getString(index);
    }

    public String getString(int index) throws SQLException {
        return this.resultSet.getString(index);
    }

    public String getStringOr(String name, String defaultValue) throws SQLException {
        String value = this.getString(name);
        return value == null ? defaultValue : value;
    }

    public String getStringOr(int index, String defaultValue) throws SQLException {
        String value = this.resultSet.getString(index);
        return value == null ? defaultValue : value;
    }

    public int getInt(String name) throws SQLException {
        int index = this.indexOf(name);
        // A missing column reads as 0, and so does a SQL NULL, because JDBC getInt returns 0 for
        // NULL; use getIntOr to tell the two apart.
        return index == 0 ? 0 : this.resultSet.getInt(index);
    }

    public int getInt(int index) throws SQLException {
        return this.resultSet.getInt(index);
    }

    public int getIntOr(String name, int defaultValue) throws SQLException {
        int index = this.indexOf(name);
        if (index == 0) {
            return defaultValue;
        }
        int value = this.resultSet.getInt(index);
        // wasNull reports on the most recent read, so it must come directly after getInt; a SQL
        // NULL then gives the default instead of 0.
        return this.resultSet.wasNull() ? defaultValue : value;
    }

    public int getIntOr(int index, int defaultValue) throws SQLException {
        int value = this.resultSet.getInt(index);
        return this.resultSet.wasNull() ? defaultValue : value;
    }

    public short getShort(String name) throws SQLException {
        // The narrowing cast keeps only the low 16 bits: 70000 becomes 4464.
        return (short) this.getInt(name);
    }

    public boolean getBoolean(String name) throws SQLException {
        int index = this.indexOf(name);
        // The && short-circuits, so a missing column gives false without reading any value.
        return index != 0 && this.getBoolean(index);
    }

    /**
     * Text values such as "true", "YES" or "1" count as true, whatever the driver's own rules.
     */
    public boolean getBoolean(int index) throws SQLException {
        Object value = this.resultSet.getObject(index);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so a numeric 0.5 reads as false.
            return ((Number) value).intValue() != 0;
        }
        return value != null && StringUtils.toBoolean(value.toString(), false);
    }
}
