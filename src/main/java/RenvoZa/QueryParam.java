/*
 * Carries one statement parameter: its name, value, optional explicit JDBC type, direction and
 * optional date formats. getDataType returns the explicit type once setDataType has been called,
 * and otherwise maps the value's Java class to a java.sql.Types code. getValueText renders the
 * value as text and formats dates by the patterns set on the parameter.
 */
package RenvoZa;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * A statement parameter. Unless set, its JDBC type follows the Java class of its value, and its
 * direction is 0 (input).
 */
public class QueryParam {
    private String name;

    private Object value;

    /**
     * Boxed so that null means "not set"; after setDataType any stored code, even 0, wins over the
     * type derived from the value.
     */
    private Integer dataType;

    private int direction = 0;

    private DateTimeFormats dateFormats;

    public QueryParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return this.value;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        if (this.dataType != null) {
            return this.dataType;
        }
        Object v = this.value;
        if (v instanceof Integer) {
            return Types.INTEGER;
        }
        if (v instanceof Long) {
            return Types.BIGINT;
        }
        if (v instanceof Short || v instanceof Byte) {
            return Types.SMALLINT;
        }
        if (v instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (v instanceof Double) {
            return Types.DOUBLE;
        }
        if (v instanceof Float) {
            return Types.FLOAT;
        }
        if (v instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (v instanceof Timestamp) {
            return Types.TIMESTAMP;
        }
        if (v instanceof Time || v instanceof TimeValue) {
            return Types.TIME;
        }
        // The checks run from most specific to least: Timestamp, Time and java.sql.Date all extend
        // java.util.Date. A plain java.util.Date reaches the next check and maps to TIMESTAMP, as
        // a Timestamp does.
        if (v instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (v instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        if (v instanceof byte[]) {
            return Types.BINARY;
        }
        if (v instanceof UUID) {
            return 66647;
        }
        // A null value and any class not listed above, such as String, fall through to VARCHAR.
        return Types.VARCHAR;
    }

    public void setDateFormats(DateTimeFormats dateFormats) {
        this.dateFormats = dateFormats;
    }

    /**
     * The value as text; dates use the formats set on the parameter.
     */
    public String getValueText() {
        Object v = this.value;
        if (v == null) {
            return null;
        }
        if (this.dateFormats != null && v instanceof java.util.Date) {
            // Timestamp is neither Time nor java.sql.Date, so it takes the date-time pattern, as a
            // plain java.util.Date does; a new SimpleDateFormat is built on each call.
            String pattern = v instanceof Time ? this.dateFormats.getTimePattern()
                    : v instanceof java.sql.Date ? this.dateFormats.getDatePattern() : this.dateFormats.getDateTimePattern();
            return new SimpleDateFormat(pattern).format((java.util.Date) v);
        }
        return v.toString();
    }
}
