package RenvoZa;

import java.net.URLClassLoader;
import java.security.CodeSource;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

/**
 * A provider's JDBC driver, loaded by class name, and the identifier rules of the database it
 * last connected to.
 */
public class ProviderDriver {
    private final String className;

    private Driver driver;

    private Connection lastConnection;

    private String[] altQueryProcessors;

    private ProviderDriver(String className) {
        this.className = className;
    }

    /**
     * The class is loaded from the class path now when it is there; otherwise connect loads it
     * from the provider path.
     */
    public static ProviderDriver forName(String className) throws Exception {
        ProviderDriver result = new ProviderDriver(className);
        try {
            // Only ClassNotFoundException is caught here; any other failure to create the driver
            // propagates out of forName.
            result.driver = (Driver) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (ClassNotFoundException ex) {
            // A null driver tells connect to load the class from the provider path on first use.
            result.driver = null;
        }
        return result;
    }

    public Connection connect(String url, ProviderPath providerPath, Properties props) throws Exception {
        // Once a driver is loaded it is kept, so later calls reuse it and ignore providerPath.
        if (this.driver == null) {
            if (providerPath == null) {
                throw new ClassNotFoundException("The driver class '" + this.className + "' could not be found.");
            }
            // URLClassLoader asks its parent first, so classes this class's loader can see come
            // from there, not from the provider jars.
            ClassLoader loader = new URLClassLoader(providerPath.getUrls(), this.getClass().getClassLoader());
            this.driver = (Driver) Class.forName(this.className, true, loader).getDeclaredConstructor().newInstance();
        }
        // Kept so getIdentifierRules reads the metadata of the most recent connection.
        this.lastConnection = this.driver.connect(url, props);
        return this.lastConnection;
    }

    public String getDriverName() {
        return this.className;
    }

    public String getVersion() {
        // Null until the driver is loaded; major 4 and minor 2 give "4.2".
        return this.driver == null ? null : this.driver.getMajorVersion() + "." + this.driver.getMinorVersion();
    }

    /**
     * Where the driver class was loaded from, or its class name when that is unknown.
     */
    public String getAssemblyName(String name, String version, List paths, int[] versionParts) {
        if (this.driver == null) {
            return null;
        }
        CodeSource source = this.driver.getClass().getProtectionDomain().getCodeSource();
        // The location is the jar or folder URL the class came from.
        return source == null ? this.className : source.getLocation().toString();
    }

    public void setAltQueryProcessors(String[] paths) {
        this.altQueryProcessors = paths;
    }

    /**
     * The quote characters and identifier case of the database last connected to.
     */
    public IdentifierRules getIdentifierRules() throws Exception {
        if (this.lastConnection == null) {
            return new IdentifierRules();
        }
        DatabaseMetaData metadata = this.lastConnection.getMetaData();
        String quote = metadata.getIdentifierQuoteString();
        // A blank quote string leaves names bare; a quote of " gives the format "%s".
        String format = quote == null || quote.trim().length() == 0 ? "%s" : quote + "%s" + quote;
        return new IdentifierRules(format, "?", true, metadata.storesUpperCaseIdentifiers(), true, metadata.storesLowerCaseIdentifiers(), false);
    }

    public IdentifierRules getSyntax() throws Exception {
        return this.getIdentifierRules();
    }

    public String prepareSql(SqlText text) {
        return text.getSql();
    }
}
