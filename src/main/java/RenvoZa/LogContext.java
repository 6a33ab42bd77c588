package RenvoZa;

/**
 * Where a log message comes from: a category, the user's connection id and a prefix.
 */
public class LogContext {
    private final String category;

    private final String connectionId;

    private final String prefix;

    public LogContext(String category, String connectionId, String prefix) {
        this.category = category;
        this.connectionId = connectionId;
        this.prefix = prefix;
    }

    /**
     * Returns a new context and leaves this one unchanged, so a shared context can be reused with
     * different prefixes.
     */
    public LogContext withPrefix(String prefix) {
        return new LogContext(this.category, this.connectionId, prefix);
    }

    public String getCategory() {
        return this.category;
    }

    public String getConnectionId() {
        return this.connectionId;
    }

    public String getPrefix() {
        return this.prefix;
    }
}
