package RenvoZa;

/**
 * An index or constraint of a table; type "P" is the primary key.
 */
public class TableConstraint {
    /**
     * Plain public fields with no checks; any may be null.
     */
    public String tableName;

    public String constraintName;

    public String constraintType;
}
