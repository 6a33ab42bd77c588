package RenvoZa;

/**
 * An entry of the DB2 data type list.
 */
public class DataTypeMapping extends DataTypeInfo {
}
