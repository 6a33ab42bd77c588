package RenvoZa;

import java.util.Hashtable;

/**
 * Something that holds connection properties.
 */
public interface ConnectionSource {
    ConnectionSource getSource() throws Exception;

    /**
     * A Hashtable holds no null keys or values.
     */
    Hashtable getConnectionProperties();
}
