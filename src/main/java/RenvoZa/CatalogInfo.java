/*
 * Holds a catalog's name and an opaque properties object. fromNames wraps a plain name array into
 * entries with null properties, keeping the order and length.
 */
package RenvoZa;

/**
 * A catalog of the database.
 */
public class CatalogInfo {
    private final String name;

    private final Object properties;

    public CatalogInfo(String name, Object properties) {
        this.name = name;
        this.properties = properties;
    }

    public static CatalogInfo[] fromNames(String[] names) {
        CatalogInfo[] result = new CatalogInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new CatalogInfo(names[i], null);
        }
        return result;
    }

    public String getName() {
        return this.name;
    }
}
