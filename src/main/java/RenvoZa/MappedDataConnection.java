/*
 * Resolves connection properties from a table copied at construction, falling back to a parent
 * DataConnection for names it lacks, and for the logger when none was given. The constructor
 * lower-cases each key and skips null values, and getProperty lower-cases the requested name, so
 * "Port" and "PORT" find the same entry.
 */
package RenvoZa;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Connection settings held in a table of lower-case names. A name the table lacks is read from
 * the parent settings, which also give the logger. Callers and tests create it directly.
 */
public class MappedDataConnection implements DataConnection {
    private final Hashtable properties = new Hashtable<>();

    private final DataConnection parent;

    private final Logger logger;

    public MappedDataConnection(Map properties, DataConnection parent) {
        this(properties, parent, null);
    }

    public MappedDataConnection(Map properties, Logger logger) {
        this(properties, null, logger);
    }

    private MappedDataConnection(Map properties, DataConnection parent, Logger logger) {
        if (properties != null) {
            Iterator iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Null values are skipped because a Hashtable rejects null values; leaving the
                // name out also lets lookups for it fall through to the parent.
                if (entry.getValue() != null) {
                    this.properties.put(entry.getKey().toString().toLowerCase(), entry.getValue());
                }
            }
        }
        this.parent = parent;
        this.logger = logger;
    }

    @Override
    public String getProperty(String name) {
        Object value = this.properties.get(name.toLowerCase());
        if (value != null) {
            return value.toString();
        }
        // With no parent, an unknown name yields null.
        return this.parent == null ? null : this.parent.getProperty(name);
    }

    @Override
    public Logger getLogger() {
        if (this.logger == null && this.parent != null) {
            return this.parent.getLogger();
        }
        return this.logger;
    }
}
