/*
 * Builds DDL and copy SQL as plain strings, using the owner's identifier quoting and data type
 * lookup. Each statement is passed to the owner as raw text with an explicit kind, so it runs as
 * built and is not parsed and rebuilt.
 */
package RenvoZa;

/**
 * Table DDL and copies shared by the providers.
 */
public class TableUtils {
    /**
     * Creates the table with the given columns; types come from the owner's data type list.
     * tableKind (such as "GLOBAL TEMPORARY") and onCommit (such as "PRESERVE") are optional.
     */
    public static void createTable(RealDbDataAccess owner, TableName table, ColumnInfo[] columns, String tableKind, String onCommit,
            TransferOptions options) throws Exception {
        StringBuilder sql = new StringBuilder("CREATE ");
        if (!StringUtils.isBlank(tableKind)) {
            sql.append(tableKind).append(" ");
        }
        sql.append("TABLE ").append(owner.getQuotedTableName(table)).append(" (");
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo column = columns[i];
            DataTypeInfo type = owner.findDataType(column.getTypeName(), column.getSize(), column.getPrecision(), column.getScale());
            String[] params = RealDbDataAccess.buildTypeParams(type, column.getSize(), column.getPrecision(), column.getScale());
            // When the type has a createFormat, its {0} and {1} are filled from params[1] and
            // params[2]. Otherwise the bare type name is used.
            String format = StringUtils.isBlank(type.createFormat) ? type.typeName : type.createFormat;
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(owner.quoteIdentifier(column.getName())).append(" ").append(StringUtils.format(format, params[1], params[2]));
            if (KeyMatcher.isKey(column, options)) {
                keys.append(keys.length() > 0 ? ", " : "").append(owner.quoteIdentifier(column.getName()));
            }
        }
        // Key columns go, in column order, into one PRIMARY KEY clause, which is left out when
        // there are none. Example: key column A and column B, with GLOBAL TEMPORARY and PRESERVE,
        // give CREATE GLOBAL TEMPORARY TABLE t (A .., B .., PRIMARY KEY (A)) ON COMMIT PRESERVE
        // ROWS.
        if (keys.length() > 0) {
            sql.append(", PRIMARY KEY (").append(keys).append(")");
        }
        sql.append(")");
        if (!StringUtils.isBlank(onCommit)) {
            sql.append(" ON COMMIT ").append(onCommit).append(" ROWS");
        }
        owner.runStatement(new QueryCommand(new SqlText(sql.toString(), null, QueryKind.CREATE), 1), null, 0);
    }

    /**
     * Makes the target hold exactly the rows of the source table, column by column.
     */
    public static void mergeTable(RealDbDataAccess owner, TableName source, ColumnInfo[] columns, TableName target, TransferOptions options)
            throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            names.append(i > 0 ? ", " : "").append(owner.quoteIdentifier(columns[i].getName()));
        }
        String targetName = owner.getQuotedTableName(target);
        // The delete must run first, so the target ends with only the copied rows. The insert
        // names the same columns on both sides, so each column must exist under that name in
        // source and target.
        owner.runStatement(new QueryCommand(new SqlText("DELETE FROM " + targetName, null, QueryKind.DELETE), 1), null, 0);
        owner.runStatement(new QueryCommand(new SqlText("INSERT INTO " + targetName + " (" + names + ") SELECT " + names + " FROM "
                + owner.getQuotedTableName(source), null, QueryKind.INSERT), 1), null, 0);
    }
}
