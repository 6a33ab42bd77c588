/*
 * Copies every row of a DataResult into a table, creating the table from the source's columns when
 * a metadata lookup finds none. The owner builds a mapping array that links target columns to
 * source columns, with -1 marking a target column that gets no value. Modes 2 and 3 write straight
 * into the target row by row. Any other mode first loads a temp table, then either merges it or
 * copies only the mapped columns, and the temp table is dropped afterwards. A mode given to
 * setTransferMode applies to the next transfer only.
 */
package RenvoZa;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the rows of a result into a table. The target is created from the source's columns when
 * it does not exist. Transfer modes: 1 merge (rows into a temp table, then merged), 2 upsert, 3
 * insert, 4 temp table insert (rows into a temp table that then takes the target's rows).
 */
public class BulkWriterImpl implements TransferExecutor {
    private final RealDbDataAccess owner;

    private final Logger logger;

    /**
     * Logging happens only when this is above 1.
     */
    private final int verbosity;

    /**
     * The short constructor sets this to 3, a plain insert. It applies whenever no one-shot mode
     * is set.
     */
    private int preferredMode;

    /**
     * One-shot override where 0 means unset. Each transfer resets it to 0.
     */
    private int transferMode;

    public BulkWriterImpl(RealDbDataAccess owner, Logger logger, int verbosity) {
        this(owner, logger, verbosity, 3);
    }

    public BulkWriterImpl(RealDbDataAccess owner, Logger logger, int verbosity, int preferredMode) {
        this.owner = owner;
        this.logger = logger;
        this.verbosity = verbosity;
        this.preferredMode = preferredMode;
    }

    /**
     * A mode of 0 or less keeps the writer's own preference.
     */
    public void setPreferredMode(int mode) {
        if (mode > 0) {
            this.preferredMode = mode;
        }
    }

    public int getTransferMode() {
        // A non-positive transferMode falls back to the preference: with transferMode 0 and
        // preferredMode 3, this returns 3.
        return this.transferMode > 0 ? this.transferMode : this.preferredMode;
    }

    /**
     * The value is not checked. Anything other than 2, 3 or 4 takes the temp-table merge path.
     */
    public void setTransferMode(int mode) {
        this.transferMode = mode;
    }

    @Override
    public TransferResult transfer(DataResult fromTable, TableName toTable, TransferOptions options) throws Exception {
        // A mode forced for this transfer does not outlive it: the next one starts from the preferred mode.
        int mode = this.getTransferMode();
        this.transferMode = 0;
        ColumnInfo[] sourceColumns = fromTable.getColumns();
        // An empty lookup for the exact catalog, schema and name means the target is missing. It
        // is then created with the source's column layout before the target's own columns are
        // read.
        if (this.owner.getTables(toTable.getCatalog(), toTable.getSchema(), toTable.getName(), null).length == 0) {
            TableUtils.createTable(this.owner, toTable, sourceColumns, null, null, options);
        }
        // Columns are re-read from the database, so an existing target keeps its own types and
        // order for the mapping.
        ColumnInfo[] targetColumns = this.owner.getColumns(toTable.getCatalog(), toTable.getSchema(), toTable.getName(), null);
        // mapping[i] is the source index for targetColumns[i], or -1 when that target column is
        // left out.
        Integer[] mapping = this.owner.buildColumnMapping(sourceColumns, targetColumns, options);
        if (this.logger != null && this.verbosity > 1) {
            this.logger.log(2, DbLogLevels.MAIN.forConnection(this.owner.getUserConnectionId()), "Transferring rows into {0} with mode {1}.",
                    toTable.getFullName(), mode);
        }
        // Modes 2 and 3 return before any temp table is created, so nothing needs dropping for
        // them.
        if (mode == 2) {
            return new TransferResult(toTable, this.upsertRows(fromTable, toTable, sourceColumns, targetColumns, mapping));
        }
        if (mode == 3) {
            return new TransferResult(toTable, this.insertRows(fromTable, toTable, targetColumns, mapping));
        }
        // The temp name is the target name plus "_temp", passed through truncateForDb. The name
        // createTempTable returns replaces it and is the one emptied, filled and dropped.
        TableName tempTable = this.owner.truncateForDb(new TableName(toTable.getCatalog(), toTable.getSchema(), toTable.getName() + "_temp"), true);
        tempTable = this.owner.createTempTable(toTable, tempTable, true, options);
        try {
            // The temp table is emptied first so that only this transfer's rows reach the merge.
            this.owner.runStatement(new QueryCommand(new SqlText("DELETE FROM " + this.owner.getQuotedTableName(tempTable), null, QueryKind.DELETE), 1),
                    null, 0);
            // The count returned is the number of rows inserted here, not what the merge later
            // changes.
            int rows = this.insertRows(fromTable, tempTable, targetColumns, mapping);
            if (mode == 4) {
                // Only the mapped columns are copied, so the target's other columns keep their defaults.
                List<ColumnInfo> mapped = new ArrayList<>();
                // For a mapping of {0, -1, 2}, the list holds target columns 0 and 2.
                for (int i = 0; i < mapping.length; i++) {
                    if (mapping[i] != -1) {
                        mapped.add(targetColumns[i]);
                    }
                }
                TableUtils.mergeTable(this.owner, tempTable, mapped.toArray(new ColumnInfo[0]), toTable, options);
            }
            else {
                this.owner.merge(tempTable, toTable, options);
            }
            return new TransferResult(toTable, rows);
        }
        finally {
            // Runs whether the insert or the merge succeeded or threw.
            this.owner.dropTable(tempTable, true);
        }
    }

    /**
     * Runs one upsert per source row through a single prepared statement from the owner. Values
     * follow target-column order, skip unmapped columns, and are converted to each target column's
     * type. Returns the number of rows executed, not the driver's affected count.
     */
    private int upsertRows(DataResult fromTable, TableName toTable, ColumnInfo[] sourceColumns, ColumnInfo[] targetColumns, Integer[] mapping)
            throws Exception {
        int rows = 0;
        try (PreparedStatement statement = this.owner.prepareUpsertStatement(toTable, sourceColumns, mapping)) {
            while (fromTable.next()) {
                List<Object> values = new ArrayList<>();
                for (int i = 0; i < mapping.length; i++) {
                    if (mapping[i] != -1) {
                        values.add(this.owner.convertValue(fromTable.getValue(mapping[i]), targetColumns[i].getDataType(), 0));
                    }
                }
                this.owner.setUpsertParameters(statement, values.toArray());
                statement.executeUpdate();
                rows++;
            }
        }
        return rows;
    }

    /**
     * Builds one INSERT that names only the mapped target columns, with one marker per column, and
     * executes it once per source row. With a mapping of {1, -1, 0} and targets a, b, c, it
     * inserts into a and c (quoted by the owner) from source values 1 and 0.
     */
    private int insertRows(DataResult fromTable, TableName table, ColumnInfo[] targetColumns, Integer[] mapping) throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] != -1) {
                names.append(names.length() > 0 ? ", " : "").append(this.owner.quoteIdentifier(targetColumns[i].getName()));
                markers.append(markers.length() > 0 ? ", " : "").append("?");
            }
        }
        String sql = "INSERT INTO " + this.owner.getQuotedTableName(table) + " (" + names + ") VALUES (" + markers + ")";
        int rows = 0;
        try (PreparedStatement statement = this.owner.getConnection().prepareStatement(sql)) {
            while (fromTable.next()) {
                // JDBC parameter positions start at 1 and advance only for mapped columns, which
                // keeps them aligned with the markers.
                int index = 1;
                for (int i = 0; i < mapping.length; i++) {
                    if (mapping[i] != -1) {
                        statement.setObject(index++, this.owner.convertValue(fromTable.getValue(mapping[i]), targetColumns[i].getDataType(), 0));
                    }
                }
                statement.executeUpdate();
                rows++;
            }
        }
        return rows;
    }
}
