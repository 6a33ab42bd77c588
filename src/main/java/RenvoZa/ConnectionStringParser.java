package RenvoZa;

import java.util.Hashtable;

/**
 * Parses "name=value;name2=value2" text; entries without '=' are skipped.
 */
public class ConnectionStringParser {
    public static Hashtable parse(String text) {
        return parse(text, ';');
    }

    static Hashtable parse(String text, char separator) {
        Hashtable result = new Hashtable<>();
        for (String entry : StringUtils.split(text, true, separator)) {
            int index = entry.indexOf('=');
            if (index > 0) {
                result.put(entry.substring(0, index).trim(), entry.substring(index + 1).trim());
            }
        }
        return result;
    }
}
