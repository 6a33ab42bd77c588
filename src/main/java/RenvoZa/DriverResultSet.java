/*
 * Exposes the rows of a driver statement's current result through the JDBC ResultSet interface by
 * forwarding each call to the service's ResultSet. The constructor asks the statement for that
 * ResultSet once and keeps it. Cursor position, column values, type, concurrency, warnings and any
 * SQLException therefore all come from the service object. Only getStatement answers from the
 * driver side, returning the driver statement. A caller moves the cursor with next or a scrolling
 * call, reads or updates columns of the current row, then closes; each step behaves as the
 * service's rows do.
 */
package RenvoZa;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's result set: it hands on to the service's rows for the current result of its
 * statement, which honour the type and concurrency the statement was created with.
 */
public class DriverResultSet implements ResultSet {

    /**
     * The driver statement this result came from. getStatement returns it, so JDBC callers get the
     * driver's Statement rather than the service's.
     */
    private final DriverStatementBase statement;

    private final DriverConnection connection;

    /**
     * The service's rows, fixed at construction. If the statement later moves on to another
     * result, this object keeps reading the rows it was built with.
     */
    private final ResultSet rows;

    /**
     * getServiceRows throws SQLException when the service statement has no current result set, so
     * construction fails rather than leaving the rows field null. Every other method can therefore
     * call this.rows without a null check.
     */
    protected DriverResultSet(DriverStatementBase statement, DriverConnection connection) throws SQLException {
        this.statement = statement;
        this.connection = connection;
        this.rows = statement.getServiceRows();
    }

    /**
     * Standard JDBC cursor: it starts before the first row, so the first call lands on row one. It
     * returns false once past the last row, and an empty result gives false on the first call.
     */
    public boolean next() throws SQLException {
        return this.rows.next();
    }

    /**
     * Closes the service rows only; the statement's own closed flag and its result field are left
     * as they are.
     */
    public void close() throws SQLException {
        this.rows.close();
    }

    /**
     * Reads the service's state, so a close made directly on the service rows shows here too.
     */
    public boolean isClosed() throws SQLException {
        return this.rows.isClosed();
    }

    /**
     * Refers to the last column getter called, which went to the same service rows. For example, a
     * getInt that read SQL NULL returns 0, and true here tells it apart from a stored 0.
     */
    public boolean wasNull() throws SQLException {
        return this.rows.wasNull();
    }

    /**
     * Column indexes are 1-based as in JDBC. An index of 0, or one beyond the column count, makes
     * the service throw SQLException.
     */
    public String getString(int columnIndex) throws SQLException {
        return this.rows.getString(columnIndex);
    }

    /**
     * The label is matched by the service; findColumn shows which index a label maps to.
     */
    public String getString(String columnLabel) throws SQLException {
        return this.rows.getString(columnLabel);
    }

    /**
     * A SQL NULL comes back as 0, so callers that must tell NULL from zero check wasNull right
     * after.
     */
    public int getInt(int columnIndex) throws SQLException {
        return this.rows.getInt(columnIndex);
    }

    public int getInt(String columnLabel) throws SQLException {
        return this.rows.getInt(columnLabel);
    }

    /**
     * The Java type of the returned object is chosen by the service from the column's SQL type.
     */
    public Object getObject(int columnIndex) throws SQLException {
        return this.rows.getObject(columnIndex);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return this.rows.getObject(columnLabel);
    }

    /**
     * Returns the 1-based index for a label, for example 1 for the first column. When several
     * columns share a label, JDBC returns the first match.
     */
    public int findColumn(String columnLabel) throws SQLException {
        return this.rows.findColumn(columnLabel);
    }

    /**
     * Describes the service's columns, which are the same columns every getter here reads.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return this.rows.getMetaData();
    }

    /**
     * Returns the DriverStatementBase passed in, not the service statement, so a caller going from
     * result to statement stays inside the driver.
     */
    public Statement getStatement() {
        return this.statement;
    }

    /**
     * A positive row counts from the start and a negative one from the end. With 5 rows,
     * absolute(2) is row 2, absolute(-1) is row 5, and absolute(0) moves before the first row and
     * returns false. This needs scrollable service rows; on forward-only rows the service throws
     * SQLException.
     */
    public boolean absolute(int row) throws SQLException { return this.rows.absolute(row); }
    /**
     * Scrollable rows only. After this call, previous lands on the last row.
     */
    public void afterLast() throws SQLException { this.rows.afterLast(); }
    /**
     * Scrollable rows only. After this call, next lands on the first row, as on a fresh result.
     */
    public void beforeFirst() throws SQLException { this.rows.beforeFirst(); }
    /**
     * Drops the values set by update calls on the current row before updateRow sends them. After
     * updateRow there is nothing left to undo.
     */
    public void cancelRowUpdates() throws SQLException { this.rows.cancelRowUpdates(); }
    /**
     * Clears the service's warning chain, so getWarnings returns null until a new warning arrives.
     */
    public void clearWarnings() throws SQLException { this.rows.clearWarnings(); }
    /**
     * Needs updatable service rows and a current row; it cannot be used while on the insert row.
     */
    public void deleteRow() throws SQLException { this.rows.deleteRow(); }
    /**
     * Scrollable rows only; it returns false when the result has no rows.
     */
    public boolean first() throws SQLException { return this.rows.first(); }
    public Array getArray(String columnLabel) throws SQLException { return this.rows.getArray(columnLabel); }
    public Array getArray(int columnIndex) throws SQLException { return this.rows.getArray(columnIndex); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { return this.rows.getAsciiStream(columnLabel); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { return this.rows.getAsciiStream(columnIndex); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return this.rows.getBigDecimal(columnLabel); }
    /**
     * The scale overloads set the number of digits after the decimal point; the service does the
     * rounding.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return this.rows.getBigDecimal(columnLabel, scale); }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return this.rows.getBigDecimal(columnIndex); }
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return this.rows.getBigDecimal(columnIndex, scale); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { return this.rows.getBinaryStream(columnLabel); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { return this.rows.getBinaryStream(columnIndex); }
    public Blob getBlob(String columnLabel) throws SQLException { return this.rows.getBlob(columnLabel); }
    public Blob getBlob(int columnIndex) throws SQLException { return this.rows.getBlob(columnIndex); }
    public boolean getBoolean(String columnLabel) throws SQLException { return this.rows.getBoolean(columnLabel); }
    public boolean getBoolean(int columnIndex) throws SQLException { return this.rows.getBoolean(columnIndex); }
    public byte getByte(String columnLabel) throws SQLException { return this.rows.getByte(columnLabel); }
    public byte getByte(int columnIndex) throws SQLException { return this.rows.getByte(columnIndex); }
    public byte[] getBytes(String columnLabel) throws SQLException { return this.rows.getBytes(columnLabel); }
    public byte[] getBytes(int columnIndex) throws SQLException { return this.rows.getBytes(columnIndex); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { return this.rows.getCharacterStream(columnLabel); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { return this.rows.getCharacterStream(columnIndex); }
    public Clob getClob(String columnLabel) throws SQLException { return this.rows.getClob(columnLabel); }
    public Clob getClob(int columnIndex) throws SQLException { return this.rows.getClob(columnIndex); }
    /**
     * Read from the service rows, not from the options stored on the statement, so it reports what
     * the service actually gave.
     */
    public int getConcurrency() throws SQLException { return this.rows.getConcurrency(); }
    /**
     * The service's cursor name, usable in positioned SQL statements where the service supports
     * them.
     */
    public String getCursorName() throws SQLException { return this.rows.getCursorName(); }
    public Date getDate(String columnLabel) throws SQLException { return this.rows.getDate(columnLabel); }
    /**
     * The service uses the zone of cal to build the Date when the column holds no zone of its own.
     * The other Calendar overloads below work the same way.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { return this.rows.getDate(columnLabel, cal); }
    public Date getDate(int columnIndex) throws SQLException { return this.rows.getDate(columnIndex); }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { return this.rows.getDate(columnIndex, cal); }
    public double getDouble(String columnLabel) throws SQLException { return this.rows.getDouble(columnLabel); }
    public double getDouble(int columnIndex) throws SQLException { return this.rows.getDouble(columnIndex); }
    public int getFetchDirection() throws SQLException { return this.rows.getFetchDirection(); }
    /**
     * A hint only: the service decides how many rows it fetches per round trip.
     */
    public int getFetchSize() throws SQLException { return this.rows.getFetchSize(); }
    public float getFloat(String columnLabel) throws SQLException { return this.rows.getFloat(columnLabel); }
    public float getFloat(int columnIndex) throws SQLException { return this.rows.getFloat(columnIndex); }
    public int getHoldability() throws SQLException { return this.rows.getHoldability(); }
    public long getLong(String columnLabel) throws SQLException { return this.rows.getLong(columnLabel); }
    public long getLong(int columnIndex) throws SQLException { return this.rows.getLong(columnIndex); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { return this.rows.getNCharacterStream(columnLabel); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { return this.rows.getNCharacterStream(columnIndex); }
    public NClob getNClob(String columnLabel) throws SQLException { return this.rows.getNClob(columnLabel); }
    public NClob getNClob(int columnIndex) throws SQLException { return this.rows.getNClob(columnIndex); }
    public String getNString(String columnLabel) throws SQLException { return this.rows.getNString(columnLabel); }
    public String getNString(int columnIndex) throws SQLException { return this.rows.getNString(columnIndex); }
    /**
     * The conversion to type is done by the service, which throws SQLException for a type it
     * cannot produce.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return this.rows.getObject(columnLabel, type); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return this.rows.getObject(columnLabel, map); }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return this.rows.getObject(columnIndex, type); }
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return this.rows.getObject(columnIndex, map); }
    public Ref getRef(String columnLabel) throws SQLException { return this.rows.getRef(columnLabel); }
    public Ref getRef(int columnIndex) throws SQLException { return this.rows.getRef(columnIndex); }
    /**
     * The 1-based number of the current row. It is 0 when there is no current row, such as before
     * the first row or after the last.
     */
    public int getRow() throws SQLException { return this.rows.getRow(); }
    public RowId getRowId(String columnLabel) throws SQLException { return this.rows.getRowId(columnLabel); }
    public RowId getRowId(int columnIndex) throws SQLException { return this.rows.getRowId(columnIndex); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { return this.rows.getSQLXML(columnLabel); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { return this.rows.getSQLXML(columnIndex); }
    public short getShort(String columnLabel) throws SQLException { return this.rows.getShort(columnLabel); }
    public short getShort(int columnIndex) throws SQLException { return this.rows.getShort(columnIndex); }
    public Time getTime(String columnLabel) throws SQLException { return this.rows.getTime(columnLabel); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { return this.rows.getTime(columnLabel, cal); }
    public Time getTime(int columnIndex) throws SQLException { return this.rows.getTime(columnIndex); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { return this.rows.getTime(columnIndex, cal); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { return this.rows.getTimestamp(columnLabel); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return this.rows.getTimestamp(columnLabel, cal); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { return this.rows.getTimestamp(columnIndex); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return this.rows.getTimestamp(columnIndex, cal); }
    /**
     * Like getConcurrency, this comes from the service rows, so it can differ from the
     * resultSetType the statement was created with.
     */
    public int getType() throws SQLException { return this.rows.getType(); }
    public URL getURL(String columnLabel) throws SQLException { return this.rows.getURL(columnLabel); }
    public URL getURL(int columnIndex) throws SQLException { return this.rows.getURL(columnIndex); }
    /**
     * Deprecated in JDBC, but still passed through to the service unchanged.
     */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { return this.rows.getUnicodeStream(columnLabel); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { return this.rows.getUnicodeStream(columnIndex); }
    /**
     * Only the service result set's warnings; warnings raised on the statement are kept on the
     * statement.
     */
    public SQLWarning getWarnings() throws SQLException { return this.rows.getWarnings(); }
    /**
     * Valid only while on the insert row. The order is moveToInsertRow, then the updateXxx calls
     * for the columns, then insertRow, then moveToCurrentRow to return to the row the cursor was
     * on before.
     */
    public void insertRow() throws SQLException { this.rows.insertRow(); }
    /**
     * Both isAfterLast and isBeforeFirst return false for an empty result, because the cursor then
     * has no position relative to any row.
     */
    public boolean isAfterLast() throws SQLException { return this.rows.isAfterLast(); }
    public boolean isBeforeFirst() throws SQLException { return this.rows.isBeforeFirst(); }
    public boolean isFirst() throws SQLException { return this.rows.isFirst(); }
    public boolean isLast() throws SQLException { return this.rows.isLast(); }
    /**
     * Asked of the service object, so the answer is about the service's classes and interfaces.
     * The same holds for unwrap below.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return this.rows.isWrapperFor(iface); }
    public boolean last() throws SQLException { return this.rows.last(); }
    /**
     * Returns from the insert row to the row the cursor held before moveToInsertRow; elsewhere the
     * service ignores it.
     */
    public void moveToCurrentRow() throws SQLException { this.rows.moveToCurrentRow(); }
    public void moveToInsertRow() throws SQLException { this.rows.moveToInsertRow(); }
    public boolean previous() throws SQLException { return this.rows.previous(); }
    /**
     * Rereads the current row from the database, so any updates not yet sent with updateRow are
     * lost.
     */
    public void refreshRow() throws SQLException { this.rows.refreshRow(); }
    /**
     * The parameter named rows hides the field, which is why the call goes through this.rows.
     * relative(0) leaves the cursor in place; from row 3, relative(-2) lands on row 1.
     */
    public boolean relative(int rows) throws SQLException { return this.rows.relative(rows); }
    /**
     * rowDeleted, rowInserted and rowUpdated report what the service can see of changes to the
     * current row; a service that cannot detect changes returns false.
     */
    public boolean rowDeleted() throws SQLException { return this.rows.rowDeleted(); }
    public boolean rowInserted() throws SQLException { return this.rows.rowInserted(); }
    public boolean rowUpdated() throws SQLException { return this.rows.rowUpdated(); }
    public void setFetchDirection(int direction) throws SQLException { this.rows.setFetchDirection(direction); }
    /**
     * The parameter named rows hides the field here too, so this.rows is what reaches the service.
     */
    public void setFetchSize(int rows) throws SQLException { this.rows.setFetchSize(rows); }
    public <T> T unwrap(Class<T> iface) throws SQLException { return this.rows.unwrap(iface); }
    /**
     * Every update method below changes only the service's buffer for the current row or the
     * insert row. Nothing reaches the database until updateRow or insertRow, and each call needs
     * updatable service rows.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException { this.rows.updateArray(columnLabel, x); }
    public void updateArray(int columnIndex, Array x) throws SQLException { this.rows.updateArray(columnIndex, x); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { this.rows.updateAsciiStream(columnLabel, x); }
    /**
     * The int and long length overloads both pass their length on unchanged; the service reads
     * that many bytes from the stream.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { this.rows.updateAsciiStream(columnLabel, x, length); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { this.rows.updateAsciiStream(columnLabel, x, length); }
    /**
     * The overloads without a length make the service read the stream until it ends.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { this.rows.updateAsciiStream(columnIndex, x); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { this.rows.updateAsciiStream(columnIndex, x, length); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { this.rows.updateAsciiStream(columnIndex, x, length); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { this.rows.updateBigDecimal(columnLabel, x); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { this.rows.updateBigDecimal(columnIndex, x); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { this.rows.updateBinaryStream(columnLabel, x); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { this.rows.updateBinaryStream(columnLabel, x, length); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { this.rows.updateBinaryStream(columnLabel, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { this.rows.updateBinaryStream(columnIndex, x); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { this.rows.updateBinaryStream(columnIndex, x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { this.rows.updateBinaryStream(columnIndex, x, length); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { this.rows.updateBlob(columnLabel, x); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { this.rows.updateBlob(columnLabel, x); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { this.rows.updateBlob(columnLabel, x, length); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { this.rows.updateBlob(columnIndex, x); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { this.rows.updateBlob(columnIndex, x); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { this.rows.updateBlob(columnIndex, x, length); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { this.rows.updateBoolean(columnLabel, x); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { this.rows.updateBoolean(columnIndex, x); }
    public void updateByte(String columnLabel, byte x) throws SQLException { this.rows.updateByte(columnLabel, x); }
    public void updateByte(int columnIndex, byte x) throws SQLException { this.rows.updateByte(columnIndex, x); }
    /**
     * The service takes the array as given; this class neither copies nor checks it.
     */
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { this.rows.updateBytes(columnLabel, x); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { this.rows.updateBytes(columnIndex, x); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { this.rows.updateCharacterStream(columnLabel, x); }
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { this.rows.updateCharacterStream(columnLabel, x, length); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { this.rows.updateCharacterStream(columnLabel, x, length); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { this.rows.updateCharacterStream(columnIndex, x); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { this.rows.updateCharacterStream(columnIndex, x, length); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { this.rows.updateCharacterStream(columnIndex, x, length); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { this.rows.updateClob(columnLabel, x); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { this.rows.updateClob(columnLabel, x); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { this.rows.updateClob(columnLabel, x, length); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { this.rows.updateClob(columnIndex, x); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { this.rows.updateClob(columnIndex, x); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { this.rows.updateClob(columnIndex, x, length); }
    public void updateDate(String columnLabel, Date x) throws SQLException { this.rows.updateDate(columnLabel, x); }
    public void updateDate(int columnIndex, Date x) throws SQLException { this.rows.updateDate(columnIndex, x); }
    public void updateDouble(String columnLabel, double x) throws SQLException { this.rows.updateDouble(columnLabel, x); }
    public void updateDouble(int columnIndex, double x) throws SQLException { this.rows.updateDouble(columnIndex, x); }
    public void updateFloat(String columnLabel, float x) throws SQLException { this.rows.updateFloat(columnLabel, x); }
    public void updateFloat(int columnIndex, float x) throws SQLException { this.rows.updateFloat(columnIndex, x); }
    public void updateInt(String columnLabel, int x) throws SQLException { this.rows.updateInt(columnLabel, x); }
    public void updateInt(int columnIndex, int x) throws SQLException { this.rows.updateInt(columnIndex, x); }
    public void updateLong(String columnLabel, long x) throws SQLException { this.rows.updateLong(columnLabel, x); }
    public void updateLong(int columnIndex, long x) throws SQLException { this.rows.updateLong(columnIndex, x); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { this.rows.updateNCharacterStream(columnLabel, x); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { this.rows.updateNCharacterStream(columnLabel, x, length); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { this.rows.updateNCharacterStream(columnIndex, x); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { this.rows.updateNCharacterStream(columnIndex, x, length); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { this.rows.updateNClob(columnLabel, x); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { this.rows.updateNClob(columnLabel, x); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { this.rows.updateNClob(columnLabel, x, length); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { this.rows.updateNClob(columnIndex, x); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { this.rows.updateNClob(columnIndex, x); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { this.rows.updateNClob(columnIndex, x, length); }
    public void updateNString(String columnLabel, String x) throws SQLException { this.rows.updateNString(columnLabel, x); }
    public void updateNString(int columnIndex, String x) throws SQLException { this.rows.updateNString(columnIndex, x); }
    /**
     * Sets SQL NULL in the buffered row, which is different from a zero or an empty string.
     */
    public void updateNull(String columnLabel) throws SQLException { this.rows.updateNull(columnLabel); }
    public void updateNull(int columnIndex) throws SQLException { this.rows.updateNull(columnIndex); }
    public void updateObject(String columnLabel, Object x) throws SQLException { this.rows.updateObject(columnLabel, x); }
    /**
     * scaleOrLength gives the digits after the decimal point for decimal values and the length for
     * streams and readers; the service ignores it for other types.
     */
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { this.rows.updateObject(columnLabel, x, scaleOrLength); }
    public void updateObject(int columnIndex, Object x) throws SQLException { this.rows.updateObject(columnIndex, x); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { this.rows.updateObject(columnIndex, x, scaleOrLength); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { this.rows.updateRef(columnLabel, x); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { this.rows.updateRef(columnIndex, x); }
    /**
     * Writes the buffered changes of the current row to the database. It cannot be used while on
     * the insert row.
     */
    public void updateRow() throws SQLException { this.rows.updateRow(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { this.rows.updateRowId(columnLabel, x); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { this.rows.updateRowId(columnIndex, x); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { this.rows.updateSQLXML(columnLabel, x); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { this.rows.updateSQLXML(columnIndex, x); }
    public void updateShort(String columnLabel, short x) throws SQLException { this.rows.updateShort(columnLabel, x); }
    public void updateShort(int columnIndex, short x) throws SQLException { this.rows.updateShort(columnIndex, x); }
    public void updateString(String columnLabel, String x) throws SQLException { this.rows.updateString(columnLabel, x); }
    public void updateString(int columnIndex, String x) throws SQLException { this.rows.updateString(columnIndex, x); }
    public void updateTime(String columnLabel, Time x) throws SQLException { this.rows.updateTime(columnLabel, x); }
    public void updateTime(int columnIndex, Time x) throws SQLException { this.rows.updateTime(columnIndex, x); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { this.rows.updateTimestamp(columnLabel, x); }
    /**
     * As with every setter here, the value goes to the service unchanged; this class does no type
     * conversion of its own.
     */
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { this.rows.updateTimestamp(columnIndex, x); }
}
