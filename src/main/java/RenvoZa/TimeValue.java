/*
 * Wraps a LocalTime and hands out its hour, minute and second. parse trims the text before
 * LocalTime.parse, so " 08:30:15 " reads as 08:30:15.
 */
package RenvoZa;

import java.sql.Time;
import java.time.LocalTime;

/**
 * A time of day without a date, as read from a TIME column.
 */
public class TimeValue {
    private final LocalTime time;

    public TimeValue(LocalTime time) {
        this.time = time;
    }

    public static TimeValue parse(String text) {
        return new TimeValue(LocalTime.parse(text.trim()));
    }

    public static TimeValue of(Time time) {
        // A null java.sql.Time gives a null TimeValue rather than an exception.
        return time == null ? null : new TimeValue(time.toLocalTime());
    }

    public int getHours() {
        return this.time.getHour();
    }

    public int getMinutes() {
        return this.time.getMinute();
    }

    public int getSeconds() {
        return this.time.getSecond();
    }

    @Override
    public String toString() {
        return this.time.toString();
    }
}
