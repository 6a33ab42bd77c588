package RenvoZa;

/**
 * A result with columns and no rows.
 */
public class EmptyResult extends UpdateResult {
    public EmptyResult(ColumnInfo[] columns) {
        // Only the columns are kept here, and -1 goes to the base's first argument.
        super(-1, columns);
    }
}
