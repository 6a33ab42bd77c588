package RenvoZa;

/**
 * Lets a host supply an existing connection before one is opened.
 */
public interface ConnectionInterceptor {
    /**
     * Runs before a connection is opened; results come back through the wrapper's fields.
     */
    void intercept(ConnectionWrapper wrapper) throws Exception;
}
