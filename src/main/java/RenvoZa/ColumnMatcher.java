/*
 * Returns the index of the first column whose name matches the given name, either exactly or
 * through StringUtils.equalsIgnoreCase, or -1 when none does.
 */
package RenvoZa;

/**
 * Finds a column by name.
 */
public class ColumnMatcher {
    public static int indexOf(ColumnInfo[] columns, String name, boolean ignoreCase) {
        for (int i = 0; i < columns.length; i++) {
            if (ignoreCase ? StringUtils.equalsIgnoreCase(columns[i].getName(), name) : columns[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
