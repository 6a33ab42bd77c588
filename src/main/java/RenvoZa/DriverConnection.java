package RenvoZa;

import java.sql.Connection;

/**
 * The driver's connection: it holds the connection to the data service that the driver's
 * statements run their SQL on.
 */
public class DriverConnection {

    private final Connection service;

    public DriverConnection(Connection service) {
        this.service = service;
    }

    /**
     * Package-private, so only classes in RenvoZa reach the service connection.
     */
    Connection getService() {
        return this.service;
    }
}
