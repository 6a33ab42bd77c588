package RenvoZa;

/**
 * Process-wide driver settings.
 */
public enum DriverOption {
    /**
     * The constant's name forms the property key "renvoza.AltQueryProcessor", so renaming it
     * changes the key.
     */
    AltQueryProcessor
}
