package RenvoZa;

/**
 * How a database wants identifiers written: quoting, parameter marker, case, qualification.
 */
public class IdentifierRules {
    /**
     * The default rules: double-quote quoting, "?" parameters, no case change.
     */
    public static final IdentifierRules STANDARD = new IdentifierRules();

    private final String quoteFormat;

    private final String openQuote;

    private final String closeQuote;

    private final String parameterMarker;

    private boolean quoteIdentifiers;

    private boolean convertsToUpperCase;

    private boolean qualifyNames;

    private boolean convertsToLowerCase;

    private final boolean removesQuotes;

    public IdentifierRules() {
        // Double-quote quoting, "?" parameters, quoting on, no case change, qualification on,
        // quotes kept.
        this("\"%s\"", "?", true, false, true, false, false);
    }

    /**
     * @param quoteFormat      the quoting pattern with "%s" for the name, e.g. "\"%s\"", "`%s`" or "[%s]"
     * @param parameterMarker  the text printed for a statement parameter, e.g. "?"
     * @param quoteIdentifiers printed SQL quotes every identifier
     * @param convertsToUpperCase identifiers are upper-cased
     * @param qualifyNames     printed SQL keeps the catalog and schema of table names
     * @param convertsToLowerCase identifiers are lower-cased
     * @param removesQuotes    the provider strips quote characters from names it builds
     */
    public IdentifierRules(String quoteFormat, String parameterMarker, boolean quoteIdentifiers, boolean convertsToUpperCase, boolean qualifyNames,
            boolean convertsToLowerCase, boolean removesQuotes) {
        // A null format means no quote characters: "%s" splits into an empty open and an empty
        // close.
        this.quoteFormat = quoteFormat == null ? "%s" : quoteFormat;
        int at = this.quoteFormat.indexOf("%s");
        // Without "%s", the whole format is used on both sides, so "`" quotes a name as `name`.
        if (at < 0) {
            this.openQuote = this.quoteFormat;
            this.closeQuote = this.quoteFormat;
        }
        else {
            // For example, "[%s]" gives open "[" and close "]".
            this.openQuote = this.quoteFormat.substring(0, at);
            this.closeQuote = this.quoteFormat.substring(at + 2);
        }
        // A null or blank marker falls back to "?".
        this.parameterMarker = StringUtils.isBlank(parameterMarker) ? "?" : parameterMarker;
        this.quoteIdentifiers = quoteIdentifiers;
        this.convertsToUpperCase = convertsToUpperCase;
        this.qualifyNames = qualifyNames;
        this.convertsToLowerCase = convertsToLowerCase;
        this.removesQuotes = removesQuotes;
    }

    /**
     * The copy is a separate object, so setters called on it leave this one, e.g. STANDARD,
     * unchanged.
     */
    public IdentifierRules copy() {
        return new IdentifierRules(this.quoteFormat, this.parameterMarker, this.quoteIdentifiers, this.convertsToUpperCase, this.qualifyNames,
                this.convertsToLowerCase, this.removesQuotes);
    }

    /**
     * Wraps the identifier in these rules' quote characters. Null and blank values come back
     * unchanged.
     */
    public String quote(String identifier) {
        return this.quote(identifier, this.openQuote, this.closeQuote);
    }

    /**
     * Wraps the identifier in open and close, doubling each close character inside it: with
     * double quotes, a"b becomes "a""b". Null and blank values come back unchanged.
     */
    public String quote(String identifier, String open, String close) {
        if (StringUtils.isBlank(identifier)) {
            return identifier;
        }
        // Only the close string is doubled, so with [ ] quoting, a]b becomes [a]]b].
        String body = StringUtils.isBlank(close) ? identifier : identifier.replace(close, close + close);
        // A null open or close adds nothing on that side.
        return (open == null ? "" : open) + body + (close == null ? "" : close);
    }

    public String getParameterMarker() {
        return this.parameterMarker;
    }

    public boolean quotesIdentifiers() {
        return this.quoteIdentifiers;
    }

    /**
     * These setters change this object in place. Used on the shared STANDARD, they affect every
     * user of it.
     */
    public void setQuoteIdentifiers(boolean value) {
        this.quoteIdentifiers = value;
    }

    public boolean qualifiesNames() {
        return this.qualifyNames;
    }

    public void setQualifyNames(boolean value) {
        this.qualifyNames = value;
    }

    public boolean convertsToUpperCase() {
        return this.convertsToUpperCase;
    }

    /**
     * The setter names differ from the getters, but they set the same flags.
     */
    public void setStoresUpperCase(boolean value) {
        this.convertsToUpperCase = value;
    }

    public boolean convertsToLowerCase() {
        return this.convertsToLowerCase;
    }

    public void setStoresLowerCase(boolean value) {
        this.convertsToLowerCase = value;
    }

    public boolean removesQuotes() {
        return this.removesQuotes;
    }
}
