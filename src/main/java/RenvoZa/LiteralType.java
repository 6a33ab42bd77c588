package RenvoZa;

/**
 * How a literal is written: as is, in single quotes (STRING), or as NULL.
 */
public enum LiteralType {
    NUMBER,
    STRING,
    BOOLEAN,
    /**
     * NamedValue passes NULL with null text when its value is null.
     */
    NULL,
    /**
     * A server value written as is, such as @@IDENTITY or CURRENT_TIMESTAMP.
     */
    VARIABLE
}
