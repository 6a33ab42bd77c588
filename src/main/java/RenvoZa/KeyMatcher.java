package RenvoZa;

/**
 * Decides which columns key a merge: the options' key columns when given, else the column's key
 * flag.
 */
public class KeyMatcher {
    public static boolean isKey(ColumnInfo column, TransferOptions options) {
        // Any non-empty key list overrides the column flags, with names compared as
        // StringUtils.indexOf compares them.
        if (options != null && options.keyColumns != null && options.keyColumns.length > 0) {
            return StringUtils.indexOf(options.keyColumns, column.getName()) > -1;
        }
        return column.isKey();
    }
}
