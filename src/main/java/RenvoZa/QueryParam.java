package RenvoZa;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * A statement parameter. Unless set, its JDBC type follows the Java class of its value, and its
 * direction is 0 (input).
 */
public class QueryParam {
    private String name;

    private Object value;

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
            return 4;
        }
        if (v instanceof Long) {
            return -5;
        }
        if (v instanceof Short || v instanceof Byte) {
            return 5;
        }
        if (v instanceof BigDecimal) {
            return 3;
        }
        if (v instanceof Double) {
            return 8;
        }
        if (v instanceof Float) {
            return 6;
        }
        if (v instanceof Boolean) {
            return 16;
        }
        if (v instanceof Timestamp) {
            return 93;
        }
        if (v instanceof Time || v instanceof TimeValue) {
            return 92;
        }
        if (v instanceof java.sql.Date) {
            return 91;
        }
        if (v instanceof java.util.Date) {
            return 93;
        }
        if (v instanceof byte[]) {
            return -2;
        }
        if (v instanceof UUID) {
            return 66647;
        }
        return 12;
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
            String pattern = v instanceof Time ? this.dateFormats.getTimePattern()
                    : v instanceof java.sql.Date ? this.dateFormats.getDatePattern() : this.dateFormats.getDateTimePattern();
            return new SimpleDateFormat(pattern).format((java.util.Date) v);
        }
        return v.toString();
    }
}
