/*
 * Wraps a ZonedDateTime and gives its clock fields, a UTC copy and a java.util.Date for the same
 * instant.
 */
package RenvoZa;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * A date and time in a known zone.
 */
public class DateTimeValue {
    private final ZonedDateTime value;

    public DateTimeValue(ZonedDateTime value) {
        this.value = value;
    }

    /**
     * Keeps the instant and changes the zone: 10:30 at +02:00 becomes 08:30 UTC, so getHour on the
     * copy gives 8.
     */
    public DateTimeValue toUtc() {
        return new DateTimeValue(this.value.withZoneSameInstant(ZoneOffset.UTC));
    }

    public int getHour() {
        return this.value.getHour();
    }

    public int getMinute() {
        return this.value.getMinute();
    }

    public int getSecond() {
        return this.value.getSecond();
    }

    public Date toDate() {
        return Date.from(this.value.toInstant());
    }
}
