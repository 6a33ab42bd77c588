package RenvoZa;

import java.util.Locale;

/**
 * Cases an identifier as the identifier rules say.
 */
public final class IdentifierFormatter {
    private IdentifierFormatter() {
    }

    /**
     * Upper-cases or lower-cases the name when the rules convert identifiers; null stays null.
     */
    public static String format(String name, IdentifierRules rules) {
        if (name == null || rules == null) {
            return name;
        }
        // Upper-case wins when the rules set both flags. Locale.ROOT gives the same result under
        // any default locale, such as Turkish.
        if (rules.convertsToUpperCase()) {
            return name.toUpperCase(Locale.ROOT);
        }
        if (rules.convertsToLowerCase()) {
            return name.toLowerCase(Locale.ROOT);
        }
        return name;
    }
}
