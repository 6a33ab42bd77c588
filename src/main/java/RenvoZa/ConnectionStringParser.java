package RenvoZa;

import java.util.Hashtable;

/**
 * Parses "name=value;name2=value2" text; entries without '=' are skipped. A value in double or
 * single quotes may hold the separator and '=', and the quotes are not part of the value.
 */
public class ConnectionStringParser {
    public static Hashtable parse(String text) {
        return parse(text, ';');
    }

    static Hashtable parse(String text, char separator) {
        Hashtable result = new Hashtable<>();
        int start = 0;
        while (text != null && start < text.length()) {
            int end = text.indexOf(separator, start);
            end = end < 0 ? text.length() : end;
            int index = text.indexOf('=', start);
            if (index >= 0 && index < end) {
                String name = text.substring(start, index).trim();
                String value = text.substring(index + 1, end).trim();
                // Worked example: a="x;y";b=1 is first cut at the inner ';', then the closing
                // quote is found, giving a=x;y and b=1.
                char quote = value.isEmpty() ? 0 : value.charAt(0);
                int open = text.indexOf(quote, index);
                int close = quote == '"' || quote == '\'' ? text.indexOf(quote, open + 1) : -1;
                // Without a closing quote, the trimmed text, quote included, is kept up to the
                // separator.
                if (close > 0) {
                    value = text.substring(open + 1, close);
                    end = text.indexOf(separator, close);
                    end = end < 0 ? text.length() : end;
                }
                // Entries with an empty name are dropped; a repeated name keeps its last value.
                if (name.length() > 0) {
                    result.put(name, value);
                }
            }
            start = end + 1;
        }
        return result;
    }
}
