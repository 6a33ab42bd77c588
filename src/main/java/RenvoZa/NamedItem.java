package RenvoZa;

/**
 * A value given for a named column, as in the rows of INSERT ... VALUES.
 */
public interface NamedItem {
    /**
     * The qualifier written before the column name, or null.
     */
    TableName getOwner();

    /**
     * The column this value is given for, qualified by getOwner() when that is not null.
     */
    String getName();

    /**
     * How a plain (non-node) value is written; the literal's type for a Literal value.
     */
    LiteralType getType();

    /**
     * The value: a SqlExpression node, or a plain value written as getType() says.
     */
    Object getValue();
}
