package RenvoZa;

/**
 * The LIMIT and OFFSET of a SELECT; 0 or less means not set.
 */
public class SqlRange {
    private final int limit;

    private final int offset;

    /**
     * The values are stored as given, with no check.
     */
    public SqlRange(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }
}
