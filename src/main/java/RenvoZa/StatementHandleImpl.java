/*
 * Holds one prepared command and two run settings, the pass-through flag and the timeout. Both
 * settings are set after construction, start as false and 0, and are read through the
 * StatementHandle interface.
 */
package RenvoZa;

/**
 * The handle createStatement gives: the command, whether it passes through untouched, and its
 * timeout in seconds (0 uses the connection's).
 */
public class StatementHandleImpl implements StatementHandle {
    private final DataConnection connection;

    private QueryCommand command;

    private boolean passThrough;

    private int timeout;

    public StatementHandleImpl(DataConnection connection, QueryCommand command) {
        this.connection = connection;
        this.command = command;
    }

    @Override
    public QueryCommand getCommand() {
        return this.command;
    }

    @Override
    public boolean isPassThrough() {
        return this.passThrough;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Drops the command, so later getCommand calls return null. close only calls this, so closing
     * twice does no harm and close throws nothing.
     */
    public void release() {
        this.command = null;
    }

    @Override
    public void close() {
        this.release();
    }
}
