/*
 * Keeps connection settings in a map keyed by lower-cased name, so lookups ignore case. The map
 * keeps insertion order, so names come back in the order each was first set.
 */
package RenvoZa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Option-style connection settings (database, server, user and so on). open() turns them into a
 * connection string through the provider's buildConnectionString.
 */
public class ConnectionOptions implements DataConnection {
    private final Map<String, String> options = new LinkedHashMap<>();

    private final Logger logger;

    public ConnectionOptions(Map<String, String> options, Logger logger) {
        if (options != null) {
            for (Map.Entry<String, String> entry : options.entrySet()) {
                this.setProperty(entry.getKey(), entry.getValue());
            }
        }
        this.logger = logger;
    }

    public void setProperty(String name, String value) {
        // Uses the default locale. Setting Server and then SERVER leaves one entry, server,
        // holding the second value in the first entry's place.
        this.options.put(name.toLowerCase(), value);
    }

    public List<String> getPropertyNames() {
        // Returns a copy, so changes to the list do not touch the settings.
        return new ArrayList<>(this.options.keySet());
    }

    @Override
    public String getProperty(String name) {
        return this.options.get(name.toLowerCase());
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }
}
