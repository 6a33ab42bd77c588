package RenvoZa;

import java.sql.Connection;

/**
 * What a connection interceptor hands back: the connection to use and whether this layer owns it.
 */
public class ConnectionWrapper {
    public Connection connection;

    /**
     * Both flags default to true; an interceptor clears them when they do not hold.
     */
    public boolean ownsConnection = true;

    public boolean autoCommitSupported = true;

    public ConnectionWrapper(Connection connection) {
        this.connection = connection;
    }
}
