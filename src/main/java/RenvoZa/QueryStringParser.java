package RenvoZa;

import java.util.Hashtable;

/**
 * Parses the "name=value&name2=value2" part of a URL.
 */
public class QueryStringParser {
    public static Hashtable parse(String query) {
        // The same parser as connection strings, with '&' as the pair separator.
        return ConnectionStringParser.parse(query, '&');
    }
}
