/*
 * Serves fixed tables from memory as DataResult objects. build pairs a column array with a list of
 * rows, where each row is itself a List whose items line up with the columns by position.
 * DEFAULT_COLUMNS gives ten columns, with ordinals 0 to 9, all tagged with the table name
 * sys_datatypes. TableResult walks the rows with a cursor that starts before the first row, so
 * next must return true before getValue reads.
 */
package RenvoZa;

import java.sql.Types;
import java.util.List;

/**
 * The in-memory table that answers SELECT * FROM sys_datatypes.
 */
public class DataTypeTables {
    public static final ColumnInfo[] DEFAULT_COLUMNS = new ColumnInfo[] {
            column(0, "TypeName", Types.VARCHAR), column(1, "DataType", Types.INTEGER), column(2, "MaxSize", Types.INTEGER), column(3, "CreateFormat", Types.VARCHAR),
            column(4, "CreateParams", Types.VARCHAR), column(5, "LocalTypeName", Types.VARCHAR), column(6, "FixedLength", Types.BOOLEAN), column(7, "FixedPrecision", Types.BOOLEAN),
            column(8, "MaximumScale", Types.VARCHAR), column(9, "MinimumScale", Types.VARCHAR)};

    private static ColumnInfo column(int ordinal, String name, int dataType) {
        return new ColumnInfo(ordinal, null, null, "sys_datatypes", name, dataType, 0, 0, 0, 0, false, true, false, true, true, false, false, null, null,
                null);
    }

    public static DataResult build(ColumnInfo[] columns, List rows) {
        return new TableResult(columns, rows);
    }

    static class TableResult implements DataResult {
        private final ColumnInfo[] columns;

        private final List rows;

        /**
         * -1 means before the first row. The first next moves the cursor to 0, and with an empty
         * list that first next returns false at once.
         */
        private int position = -1;

        TableResult(ColumnInfo[] columns, List rows) {
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public ColumnInfo[] getColumns() {
            return this.columns;
        }

        @Override
        public boolean next() {
            this.position++;
            return this.position < this.rows.size();
        }

        @Override
        public Object getValue(int index) {
            return ((List) this.rows.get(this.position)).get(index);
        }

        @Override
        public int getUpdateCount() {
            return -1;
        }

        @Override
        public void close() {
            // Parks the cursor at the end, so any later next call returns false.
            this.position = this.rows.size();
        }
    }
}
