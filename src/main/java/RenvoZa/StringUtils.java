/*
 * Static helpers that treat null as an ordinary input. Most return null, false, -1 or a given
 * default instead of failing. They cover blank tests, defaulted number parsing, case-insensitive
 * compares, SQL identifier and literal cleanup, placeholder formatting and separator splitting.
 * The class holds no state and cannot be created.
 */
package RenvoZa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers shared by the providers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace counts here, so "  " is not empty. isBlank trims first and treats it as
        // blank.
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String defaultIfBlank(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal. A null compared with a non-null gives false either way round,
        // because String.equalsIgnoreCase(null) is false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Replaces each {i} with the i-th argument; placeholders without an argument stay.
     */
    public static String format(String pattern, Object... args) {
        // A null args array returns the pattern unchanged. A null argument is written as "null"
        // through String.valueOf. Example: format("{0}-{1}", "a") gives "a-{1}".
        if (pattern == null || args == null) {
            return pattern;
        }
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * The exception's message, falling back to its cause's, then to its class name.
     */
    public static String errorMessage(Throwable ex) {
        if (ex == null) {
            return "";
        }
        if (ex.getMessage() != null) {
            return ex.getMessage();
        }
        // Walks down the cause chain until it finds a message. Example: a wrapper with no message
        // whose cause says "timeout" gives "timeout". The check against ex itself stops a
        // self-referencing cause from recursing forever.
        if (ex.getCause() != null && ex.getCause() != ex) {
            return errorMessage(ex.getCause());
        }
        return ex.getClass().getName();
    }

    /**
     * "true", "yes", "on" and "1" are true; "false", "no", "off" and "0" are false; anything else,
     * blank included, gives the default.
     */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (isBlank(value)) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    public static int parseInt(String value, int defaultValue) throws RealDbException {
        if (isBlank(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException ex) {
            // Unlike the other parse methods, a bad value is rethrown as RealDbException naming
            // the value. This includes values outside the int range, such as "3000000000".
            throw new RealDbException("StringUtils", "'" + value + "' is not a valid integer.", ex);
        }
    }

    public static int toInt(String value) {
        // Blank text gives 0, but text that is not an integer still throws.
        return parseInt(value, 0);
    }

    public static short parseShort(String value, short defaultValue) {
        // Only blank text falls back to the default here and in the parsers below. Text that does
        // not parse lets the library's NumberFormatException escape.
        return isBlank(value) ? defaultValue : Short.parseShort(value.trim());
    }

    public static long parseLong(String value, long defaultValue) {
        return isBlank(value) ? defaultValue : Long.parseLong(value.trim());
    }

    public static BigDecimal parseDecimal(String value, BigDecimal defaultValue) {
        return isBlank(value) ? defaultValue : new BigDecimal(value.trim());
    }

    public static float parseFloat(String value, float defaultValue) {
        return isBlank(value) ? defaultValue : Float.parseFloat(value.trim());
    }

    public static double parseDouble(String value, double defaultValue) {
        return isBlank(value) ? defaultValue : Double.parseDouble(value.trim());
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Trims the name, removes one pair of surrounding quotes or brackets and lowers its case.
     */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.trim();
        // Requiring two characters stops a lone quote character from being stripped to nothing.
        // Only one matching pair is removed, so "[[x]]" gives "[x]" and "\"My Tbl\"" gives "my
        // tbl".
        if (result.length() >= 2) {
            char first = result.charAt(0);
            char last = result.charAt(result.length() - 1);
            if ((first == '"' && last == '"') || (first == '`' && last == '`') || (first == '[' && last == ']')) {
                result = result.substring(1, result.length() - 1);
            }
        }
        return result.toLowerCase();
    }

    public static String toUpperCase(String value) {
        return value == null ? null : value.toUpperCase();
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * Removes the identifier quote characters from a name, dotted or not: "S"."T" gives S.T.
     */
    public static String removeQuotes(String value) {
        // Every quote and bracket is removed wherever it stands, not only at the ends, so "[a]b"
        // also gives "ab".
        return value == null ? null : value.replace("\"", "").replace("`", "").replace("[", "").replace("]", "");
    }

    public static String normalizeKey(String name) {
        return name == null ? null : name.trim().toLowerCase();
    }

    /**
     * The position of the value in the array, ignoring case, or -1.
     */
    public static int indexOf(String[] values, String value) {
        // A null array gives -1. A null value matches a null element through equalsIgnoreCase.
        for (int i = 0; values != null && i < values.length; i++) {
            if (equalsIgnoreCase(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static String[] split(String value, char separator) {
        return splitBy(value, false, String.valueOf(separator));
    }

    public static String[] split(String value, boolean removeEmpty, char separator) {
        return splitBy(value, removeEmpty, String.valueOf(separator));
    }

    /**
     * Splits on the separator, trimming each part; with removeEmpty the blank parts are dropped.
     */
    public static String[] splitBy(String value, boolean removeEmpty, String separator) {
        List<String> parts = new ArrayList<>();
        if (value != null) {
            int start = 0;
            while (true) {
                int end = value.indexOf(separator, start);
                // Example: "a, ,b" split on ',' gives ["a", "", "b"], and with removeEmpty it
                // gives ["a", "b"]. A null value gives an empty array.
                String part = (end < 0 ? value.substring(start) : value.substring(start, end)).trim();
                if (!removeEmpty || part.length() > 0) {
                    parts.add(part);
                }
                if (end < 0) {
                    break;
                }
                start = end + separator.length();
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    public static boolean startsWithIgnoreCase(String value, String prefix) {
        return startsWithIgnoreCase(value, prefix, true);
    }

    public static boolean startsWithIgnoreCase(String value, String prefix, boolean ignoreCase) {
        if (value == null || prefix == null) {
            return false;
        }
        // A prefix longer than the value gives false. With ignoreCase false, the match is
        // case-sensitive despite the method's name.
        return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean contains(String value, String part) {
        return contains(value, part, false);
    }

    public static boolean contains(String value, String part, boolean ignoreCase) {
        if (value == null || part == null) {
            return false;
        }
        // The ignoreCase form lower-cases both strings before searching.
        return ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part);
    }

    public static String trimStart(String value, char c) {
        int i = 0;
        // Removes only the leading run of c, so "00120" with '0' gives "120".
        while (i < value.length() && value.charAt(i) == c) {
            i++;
        }
        return value.substring(i);
    }

    /**
     * Doubles each single quote so the value can stand inside a SQL string literal.
     */
    public static String escapeValue(String value) {
        // Only the quotes are doubled, and the caller adds the surrounding quotes. Example:
        // O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }
}
