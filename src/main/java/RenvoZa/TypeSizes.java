package RenvoZa;

/**
 * The precision reported for a column: the type's own for fixed-size types, else the column size.
 */
public class TypeSizes {
    public static int resolvePrecision(int sqlType, int columnSize) {
        switch (sqlType) {
            case -6:
                return 3;
            case 5:
                return 5;
            case 4:
                return 10;
            case -5:
                return 19;
            case 6:
            case 7:
                return 7;
            case 8:
                return 15;
            case 16:
                return 1;
            case 91:
                return 10;
            case 92:
                return 8;
            case 93:
                return 23;
            case 66647:
                return 36;
            default:
                return columnSize;
        }
    }
}
