package RenvoZa;

/**
 * How a transfer writes its rows. mode holds the transfer bits (1 alter the target, 2 check the
 * writer's capabilities, 4 fetch deletes); flags the schema-alteration bits (16 column size, 32
 * column data type); preferredMode the writer mode (1 merge, 2 upsert, 3 insert, 4 temp table).
 */
public class TransferOptions implements Cloneable {
    public int mode;

    public int flags;

    public int backupFlags;

    public int rowsBackupFlags;

    public int backupMode;

    public int replicationType;

    public int tempTableOptions;

    public int preferredMode;

    public boolean incrementalMode;

    public boolean bulkOperation;

    public boolean temporaryTable;

    /**
     * The only field with a non-zero default; all the others start at zero, false or null.
     */
    public boolean ignoreCase = true;

    public String[] keyColumns;

    public String excludedColumn;

    /**
     * clone() is shallow, so keyColumns is cloned separately; the copy's key list can then change
     * without touching this one.
     */
    public TransferOptions copy() {
        try {
            TransferOptions copy = (TransferOptions) this.clone();
            copy.keyColumns = this.keyColumns == null ? null : this.keyColumns.clone();
            return copy;
        }
        catch (CloneNotSupportedException ex) {
            // Not reached, because this class implements Cloneable.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * True when any bit of the mask is set. For example, mode 5 has bit 4 but not bit 2.
     */
    public boolean hasMode(int bit) {
        return (this.mode & bit) != 0;
    }

    public boolean hasFlag(int bit) {
        return (this.flags & bit) != 0;
    }

    public boolean hasBackupFlag(int bit) {
        return (this.backupFlags & bit) != 0;
    }

    public boolean hasRowsBackupFlag(int bit) {
        return (this.rowsBackupFlags & bit) != 0;
    }
}
