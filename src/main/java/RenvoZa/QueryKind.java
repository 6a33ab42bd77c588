package RenvoZa;

/**
 * The kind of a SQL statement, read from its leading words.
 */
public enum QueryKind {
    SELECT,
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    CREATE,
    ALTERTABLE,
    DROP,
    REPLICATE,
    CACHE,
    CHECKCACHE,
    EXECUTE,
    CALL,
    /**
     * The kind for text whose leading words match no other constant.
     */
    UNKNOWN
}
