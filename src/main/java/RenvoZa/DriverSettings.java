package RenvoZa;

/**
 * Process-wide driver settings, read from the Java system properties "renvoza.<option>".
 */
public class DriverSettings {
    public static final DriverSettings current = new DriverSettings();

    public String getString(DriverOption option) {
        // An unset property yields the empty string, never null.
        return System.getProperty("renvoza." + option.name(), "");
    }
}
