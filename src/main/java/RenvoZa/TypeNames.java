package RenvoZa;

import java.sql.JDBCType;

/**
 * JDBC type names by type code; 66647 is UUID and unknown codes are VARCHAR.
 */
public class TypeNames {
    public static String typeName(int sqlType) {
        // Checked before JDBCType, which has no 66647 and would report VARCHAR.
        if (sqlType == 66647) {
            return "UUID";
        }
        try {
            return JDBCType.valueOf(sqlType).getName();
        }
        catch (IllegalArgumentException ex) {
            return "VARCHAR";
        }
    }
}
