/*
 * Carries four date and time pattern strings, set once in the constructor and never changed; the
 * getters return them as given, with no check or parsing here.
 */
package RenvoZa;

/**
 * The text patterns for date and time values.
 */
public class DateTimeFormats {
    private final String dateTimePattern;

    private final String dateTimeOffsetPattern;

    private final String datePattern;

    private final String timePattern;

    /**
     * Null arguments are stored as they are.
     */
    public DateTimeFormats(String dateTimePattern, String dateTimeOffsetPattern, String datePattern, String timePattern) {
        this.dateTimePattern = dateTimePattern;
        this.dateTimeOffsetPattern = dateTimeOffsetPattern;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
    }

    public String getDateTimePattern() {
        return this.dateTimePattern;
    }

    public String getDatePattern() {
        return this.datePattern;
    }

    public String getTimePattern() {
        return this.timePattern;
    }
}
