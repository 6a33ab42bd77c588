/*
 * Drives one SqliteDriver from start to end. The driver is opened on the file and seeded when
 * needed, then asked for table and column metadata, then used for a parameterised query whose rows
 * are printed in column order. Every statement goes through run, which wraps each value as an
 * unnamed QueryParam. The nested finally blocks close the query result before the driver.
 */
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import RenvoZa.ColumnInfo;
import RenvoZa.ConnectionOptions;
import RenvoZa.DataResult;
import RenvoZa.ParamList;
import RenvoZa.QueryCommand;
import RenvoZa.QueryParam;
import RenvoZa.SqlText;
import RenvoZa.SqliteDriver;
import RenvoZa.TableInfo;

/**
 * The README's example: opens a SQLite file through SqliteDriver, lists its tables and columns,
 * runs a query with a parameter and prints the rows.
 *
 * Arguments: [file [query [parameter ...]]]. Without a file, or when the file does not exist yet,
 * a file holding a small "fruit" table is created; the default query reads that table.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        File file = args.length > 0 ? new File(args[0]) : File.createTempFile("example", ".sqlite");
        // create is true for a fresh temp file or for a named file that does not exist yet. An
        // existing named file is read as it is and is not seeded.
        boolean create = args.length == 0 || !file.exists();
        if (args.length == 0) {
            file.deleteOnExit();
        }
        // createNewFile makes a missing file and leaves an existing one alone, so the driver
        // always opens a file that exists.
        file.createNewFile();

        SqliteDriver access = new SqliteDriver(new ConnectionOptions(Map.of("database", file.getPath()), null));
        access.open();
        try {
            if (create) {
                run(access, "CREATE TABLE fruit (id INTEGER PRIMARY KEY, name VARCHAR(20) NOT NULL, price DOUBLE)");
                Object[][] rows = {{1, "apple", 0.5}, {2, "cherry", 4.0}, {3, "mango", 1.75}};
                for (Object[] row : rows) {
                    // Each INSERT result is closed at once, since no rows are read from it.
                    run(access, "INSERT INTO fruit (id, name, price) VALUES (?, ?, ?)", row).close();
                }
            }

            System.out.println("Tables in " + file.getPath() + ":");
            // Null filters list every table the driver reports, and columns are then fetched for
            // each table by its name.
            for (TableInfo table : access.getTables(null, null, null, null)) {
                System.out.println("  " + table.getName() + " (" + table.getType() + ")");
                for (ColumnInfo column : access.getColumns(null, null, table.getName(), null)) {
                    System.out.println("    " + column.getName() + " " + column.getTypeName() + (column.isKey() ? " key" : ""));
                }
            }

            String sql = args.length > 1 ? args[1] : "SELECT name, price FROM fruit WHERE price >= ? ORDER BY price";
            // With a query argument, the arguments after it become string parameters: args {f, q,
            // 2, x} give {"2", "x"}. Without one, the single parameter 1.0 keeps apple (0.5) out
            // and prints mango (1.75), then cherry (4.0).
            Object[] values = args.length > 1 ? Arrays.copyOfRange(args, 2, args.length, Object[].class) : new Object[] {1.0};
            System.out.println("Query: " + sql + "  parameters: " + Arrays.toString(values));
            DataResult result = run(access, sql, values);
            try {
                ColumnInfo[] columns = result.getColumns();
                StringBuilder header = new StringBuilder();
                for (ColumnInfo column : columns) {
                    // The first name gets two leading spaces and each later one gets " | ", based
                    // on whether the header is still empty.
                    header.append(header.length() > 0 ? " | " : "  ").append(column.getName());
                }
                System.out.println(header);
                while (result.next()) {
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i < columns.length; i++) {
                        line.append(i > 0 ? " | " : "  ").append(result.getValue(i));
                    }
                    System.out.println(line);
                }
            }
            finally {
                result.close();
            }
        }
        finally {
            access.close();
        }
    }

    private static DataResult run(SqliteDriver access, String sql, Object... values) throws Exception {
        ParamList params = new ParamList();
        for (Object value : values) {
            params.add(new QueryParam(null, value));
        }
        // The parsed SQL becomes a statement and is executed with the collected parameters. The
        // returned DataResult is the caller's to close, which main does for every call.
        return access.execute(access.createStatement(new QueryCommand(SqlText.parse(sql), 1)), params, 0);
    }
}
