/*
 * Maps a java.sql.Types code to a fixed precision for integer, floating, boolean, date, time and
 * timestamp types. Any other code returns the caller's columnSize unchanged, so character and
 * decimal columns keep their declared size.
 */
package RenvoZa;

import java.sql.Types;

/**
 * The precision reported for a column: the type's own for fixed-size types, else the column size.
 */
public class TypeSizes {
    public static int resolvePrecision(int sqlType, int columnSize) {
        switch (sqlType) {
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.FLOAT:
            case Types.REAL:
                return 7;
            case Types.DOUBLE:
                return 15;
            case Types.BOOLEAN:
                return 1;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            // 66647 is the code TypeNames names UUID, and 36 is the length of a hyphenated UUID
            // string (8+4+4+4+12 digits plus four hyphens).
            case 66647:
                return 36;
            default:
                return columnSize;
        }
    }
}
