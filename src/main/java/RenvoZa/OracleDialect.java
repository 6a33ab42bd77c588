/*
 * Connects the shared metadata layer to an Oracle server through the OCI driver. On open it reads
 * the server version to set the identifier length limit. It declares how Oracle types map to JDBC
 * type codes, turns system metadata rows and result-set metadata into column descriptions, and
 * rewrites SQL for row ranges and procedure calls. Bulk loads go through createTempTable, which
 * makes a GLOBAL TEMPORARY staging table and records its name, and then merge, which copies that
 * table into the target with one MERGE statement run between prepareTable and releaseTable and
 * empties it afterwards. tableNameMaxSize, tempTableNames and tableConstraints are instance state
 * shared by these methods. openConnection with breakOnError set has to run before anything
 * truncates names, since the limit stays zero until then.
 */
package RenvoZa;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Each instance keeps its own staging-table list, pending index list and metadata cache, so one
 * instance's prepare and release calls see only what that instance recorded.
 */
public class OracleDialect extends CouchbaseMetaData {

    protected StatementFactory statementFactory;
    /**
     * Maximum identifier length used whenever table names are truncated, and passed to each
     * SqlDialect that createDialect builds; it is zero until openConnection sets it with
     * breakOnError true.
     */
    private int tableNameMaxSize;
    /**
     * Indexes and primary keys that prepareTable took offline, each tagged with the truncated
     * table name, waiting for releaseTable to bring them back and remove them; entries for several
     * tables can sit here at once.
     */
    private Vector<TableConstraint> tableConstraints = new Vector();
    /**
     * Truncated, cased names of the staging tables made by createTempTable; null until the first
     * one, and it can hold the same name more than once after repeated calls. Only names in this
     * list are emptied by truncateTempTable or skipped by prepareTable and releaseTable.
     */
    private List<String> tempTableNames = null;
    /**
     * Built lazily by the first getMetadataCache call and reused afterwards.
     */
    private MetadataCache metadataCache;
    /**
     * Chooses between the caching and non-caching metadata implementations in getMetadataCache;
     * nothing shown here changes it from true.
     */
    private boolean useCachedMetadata = true;
    /**
     * When true, prepareTable and releaseTable skip tables listed in tempTableNames;
     * createTempTable sets it true after each successful create.
     */
    private boolean ignoreTempTableWrites = true;

    /**
     * Only hands the connection to the parent; the name limit is set later in openConnection.
     */
    public OracleDialect(DataConnection con) {
        super(con);
    }

    /**
     * Opens through the parent and resets the log level. Only when breakOnError is set does it
     * derive the table name limit from the server version and the "tablenamemaxsize" property,
     * passing the version limit to parseInt as the fallback.
     */
    @Override
    protected void openConnection(boolean breakOnError)
            throws Exception {
        super.openConnection(breakOnError);
        super.logLevel = 1;
        if (breakOnError) {
            // the identifier length limit depends on the server version
            int nMaxNameSize = getServerVersion().major >= 12 ? 128 : 30;
            this.tableNameMaxSize = StringUtils.parseInt(getConnectionProperty("tablenamemaxsize"), nMaxNameSize);
            // A configured value is kept only if it is not above the version limit and is not -1.
            // On a version 11 server, for example, a property of 20 stays 20, while 50 and -1 both
            // become 30; values such as 0 or -5 pass this test unchanged.
            if (this.tableNameMaxSize > nMaxNameSize || this.tableNameMaxSize == -1) {
                this.tableNameMaxSize = nMaxNameSize;
            }
        }
    }

    /**
     * Takes a fresh capabilities object from the parent on each call and overrides three flags.
     * readSysColumnInfo and readResultColumns call this once per column to test
     * localDateTimeSupported, which is set true here.
     */
    @Override
    public ConnectionCapabilities getCapabilities() {
        super.capabilities = super.getCapabilities();
        super.capabilities.tableNameMode = ConnectionCapabilities.ORACLE_TABLE_NAME_MODE;
        super.capabilities.localDateTimeSupported = true;
        super.capabilities.autoCommitSupported = true;

        return super.capabilities;
    }

    /**
     * Runs the version query only while serverVersion is null. queryServerVersion returns a value
     * or throws, so after one successful call the cached object is reused.
     */
    @Override
    public ServerVersion getServerVersion()
            throws Exception {
        if (serverVersion == null) {
            serverVersion = queryServerVersion();
        }

        return serverVersion;
    }

    /**
     * Reads the first row's VERSION text and keeps its first two dot-separated parts, so a value
     * like 19.0.0.0.0 gives major 19 and minor 0. With no matching row it returns 12.0, which
     * makes openConnection pick the 128 limit. Any exception in the query or the parsing is
     * wrapped in a RealDbException.
     */
    private ServerVersion queryServerVersion()
            throws RealDbException {
        StatementHandle stmt = null;
        DataResult rs = null;
        try {
            stmt = createStatement(new QueryCommand(SqlText.parse(
                    "SELECT VERSION"
                            + " FROM PRODUCT_COMPONENT_VERSION"
                            + " WHERE PRODUCT LIKE 'Oracle%'"), 1));

            rs = execute(stmt, null, 0);

            if (rs.next()) {
                String version = (String) rs.getValue(0);
                logWithLevel(5, "Current database version: ", new String[]{version});

                String[] verInfo = StringUtils.split(version, '.');

                return new ServerVersion(StringUtils.toInt(verInfo[0]), StringUtils.toInt(verInfo[1]));
            }
        } catch (Exception ex) {
            throw new RealDbException("[Oracle]", "Failed to check the database version", ex);
        } finally {
            // Close failures are swallowed so they cannot replace the version result or the
            // wrapped query error.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }

            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }

            }

        }

        return new ServerVersion(12, 0);
    }

    /**
     * Ensures a connection, logs the call, then returns getSysColumns for the whole table. The
     * cols argument is not passed on, so a column filter given by the caller has no effect here.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String cols) throws Exception {
        ensureConnected();

        log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, table}), 2);

        return getSysColumns(catalog, schema, table);
    }

    /**
     * Returns the same OCI driver class whatever provider name, connection string or parameters
     * are given; parseKeyProperties tests for this same class name.
     */
    @Override
    protected ProviderDriver createDriver(String providerName, String connectionString, HashMap<String, String> params) throws Exception {
        return ProviderDriver.forName("cdata.jdbc.oracleoci.OracleOciDriver");
    }

    /**
     * Builds a new dialect on each call using the current tableNameMaxSize, so a dialect made
     * before openConnection gets a limit of zero.
     */
    @Override
    protected SqlDialect createDialect() {
        return new SqlDialect(this, this.tableNameMaxSize, false, true);
    }

    /**
     * Declares seventeen type entries in list order. Several Oracle names repeat under different
     * JDBC codes: NUMBER appears seven times, and VARCHAR2, BLOB and TIMESTAMP twice each. A
     * lookup by JDBC code therefore finds its own entry while the DDL text stays the same. Where
     * createParam is "length", the {0} in createFormat takes the column length.
     */
    @Override
    protected Vector createDataTypeList() {
        Vector dataTypes = new Vector();

        // Bounded string type: a column of length 100 would be created as VARCHAR2(100), and 4000
        // is the declared maximum.
        DataTypeInfo VARCHAR2 = new DataTypeInfo();
        VARCHAR2.typeName = "VARCHAR2";
        VARCHAR2.dataTypeCode = Types.VARCHAR;
        VARCHAR2.maxPrecision = 4000;
        VARCHAR2.createFormat = "VARCHAR2({0})";
        VARCHAR2.createParam = "length";
        VARCHAR2.javaTypeName = "VARCHAR";
        VARCHAR2.caseSensitive = false;
        VARCHAR2.searchable = true;
        VARCHAR2.minScale = null;
        VARCHAR2.maxScale = null;
        dataTypes.add(VARCHAR2);



        // Shares Types.VARCHAR with the VARCHAR2 entry but takes no length parameter and declares
        // an unbounded precision.
        DataTypeInfo CLOB = new DataTypeInfo();
        CLOB.typeName = "CLOB";
        CLOB.dataTypeCode = Types.VARCHAR;
        CLOB.maxPrecision = Integer.MAX_VALUE;
        CLOB.createFormat = "CLOB";
        CLOB.createParam = null;
        CLOB.javaTypeName = "VARCHAR";
        CLOB.caseSensitive = true;
        CLOB.searchable = true;
        CLOB.minScale = null;
        CLOB.maxScale = null;
        dataTypes.add(CLOB);

        DataTypeInfo CHAR = new DataTypeInfo();
        CHAR.typeName = "CHAR";
        CHAR.dataTypeCode = Types.CHAR;
        CHAR.maxPrecision = 255;
        CHAR.createFormat = "CHAR({0})";
        CHAR.createParam = "length";
        CHAR.javaTypeName = "CHAR";
        CHAR.caseSensitive = false;
        CHAR.searchable = true;
        CHAR.minScale = null;
        CHAR.maxScale = null;
        dataTypes.add(CHAR);



        // One of two entries that set nativeTypeCode apart from dataTypeCode. Here the native code
        // is VARCHAR and the reported code is CHAR, and the precision is unbounded while the DDL
        // still takes a length.
        DataTypeInfo VARCHAR2Long = new DataTypeInfo();
        VARCHAR2Long.typeName = "VARCHAR2";
        VARCHAR2Long.nativeTypeCode = Types.VARCHAR;
        VARCHAR2Long.dataTypeCode = Types.CHAR;
        VARCHAR2Long.maxPrecision = Integer.MAX_VALUE;
        VARCHAR2Long.createFormat = "VARCHAR2({0})";
        VARCHAR2Long.createParam = "length";
        VARCHAR2Long.javaTypeName = "CHAR";
        VARCHAR2Long.caseSensitive = false;
        VARCHAR2Long.searchable = true;
        VARCHAR2Long.minScale = null;
        VARCHAR2Long.maxScale = null;
        dataTypes.add(VARCHAR2Long);

        // Declares NUMBER with native code DECIMAL under the BOOLEAN type code. convertValue turns
        // a Boolean with that source code into 1 or 0 so it fits this column.
        DataTypeInfo NUMBER = new DataTypeInfo();
        NUMBER.typeName = "NUMBER";
        NUMBER.nativeTypeCode = Types.DECIMAL;
        NUMBER.dataTypeCode = Types.BOOLEAN;
        NUMBER.maxPrecision = 38;
        NUMBER.createFormat = "NUMBER";
        NUMBER.createParam = null;
        NUMBER.javaTypeName = "BIT";
        NUMBER.caseSensitive = true;
        NUMBER.searchable = true;
        NUMBER.minScale = null;
        NUMBER.maxScale = null;
        dataTypes.add(NUMBER);

        // Two BLOB entries cover BINARY and VARBINARY, and both create a plain BLOB with no size.
        DataTypeInfo BLOB = new DataTypeInfo();
        BLOB.typeName = "BLOB";
        BLOB.dataTypeCode = Types.BINARY;
        BLOB.maxPrecision = Integer.MAX_VALUE;
        BLOB.createFormat = "BLOB";
        BLOB.createParam = null;
        BLOB.javaTypeName = "BINARY";
        BLOB.caseSensitive = true;
        BLOB.searchable = true;
        BLOB.minScale = null;
        BLOB.maxScale = null;
        dataTypes.add(BLOB);

        DataTypeInfo BLOB2 = new DataTypeInfo();
        BLOB2.typeName = "BLOB";
        BLOB2.dataTypeCode = Types.VARBINARY;
        BLOB2.maxPrecision = Integer.MAX_VALUE;
        BLOB2.createFormat = "BLOB";
        BLOB2.createParam = null;
        BLOB2.javaTypeName = "VARBINARY";
        BLOB2.caseSensitive = true;
        BLOB2.searchable = true;
        BLOB2.minScale = null;
        BLOB2.maxScale = null;
        dataTypes.add(BLOB2);

        // The remaining NUMBER entries, for BIGINT, INTEGER, SMALLINT, FLOAT, DOUBLE and DECIMAL,
        // each create an unsized NUMBER with precision 38 and no scale limits, so only the JDBC
        // code tells them apart.
        DataTypeInfo NUMBERLong = new DataTypeInfo();
        NUMBERLong.typeName = "NUMBER";
        NUMBERLong.dataTypeCode = Types.BIGINT;
        NUMBERLong.maxPrecision = 38;
        NUMBERLong.createFormat = "NUMBER";
        NUMBERLong.createParam = null;
        NUMBERLong.javaTypeName = "BIGINT";
        NUMBERLong.caseSensitive = true;
        NUMBERLong.searchable = true;
        NUMBERLong.minScale = null;
        NUMBERLong.maxScale = null;
        dataTypes.add(NUMBERLong);

        DataTypeInfo NUMBERInt = new DataTypeInfo();
        NUMBERInt.typeName = "NUMBER";
        NUMBERInt.dataTypeCode = Types.INTEGER;
        NUMBERInt.maxPrecision = 38;
        NUMBERInt.createFormat = "NUMBER";
        NUMBERInt.createParam = null;
        NUMBERInt.javaTypeName = "INTEGER";
        NUMBERInt.caseSensitive = true;
        NUMBERInt.searchable = true;
        NUMBERInt.minScale = null;
        NUMBERInt.maxScale = null;
        dataTypes.add(NUMBERInt);

        DataTypeInfo NUMBERSmallInt = new DataTypeInfo();
        NUMBERSmallInt.typeName = "NUMBER";
        NUMBERSmallInt.dataTypeCode = Types.SMALLINT;
        NUMBERSmallInt.maxPrecision = 38;
        NUMBERSmallInt.createFormat = "NUMBER";
        NUMBERSmallInt.createParam = null;
        NUMBERSmallInt.javaTypeName = "SMALLINT";
        NUMBERSmallInt.caseSensitive = true;
        NUMBERSmallInt.searchable = true;
        NUMBERSmallInt.minScale = null;
        NUMBERSmallInt.maxScale = null;
        dataTypes.add(NUMBERSmallInt);

        DataTypeInfo NUMBERFloat = new DataTypeInfo();
        NUMBERFloat.typeName = "NUMBER";
        NUMBERFloat.dataTypeCode = Types.FLOAT;
        NUMBERFloat.maxPrecision = 38;
        NUMBERFloat.createFormat = "NUMBER";
        NUMBERFloat.createParam = null;
        NUMBERFloat.javaTypeName = "FLOAT";
        NUMBERFloat.caseSensitive = true;
        NUMBERFloat.searchable = true;
        NUMBERFloat.minScale = null;
        NUMBERFloat.maxScale = null;
        dataTypes.add(NUMBERFloat);

        DataTypeInfo NUMBERDouble = new DataTypeInfo();
        NUMBERDouble.typeName = "NUMBER";
        NUMBERDouble.dataTypeCode = Types.DOUBLE;
        NUMBERDouble.maxPrecision = 38;
        NUMBERDouble.createFormat = "NUMBER";
        NUMBERDouble.createParam = null;
        NUMBERDouble.javaTypeName = "DOUBLE";
        NUMBERDouble.caseSensitive = true;
        NUMBERDouble.searchable = true;
        NUMBERDouble.minScale = null;
        NUMBERDouble.maxScale = null;
        dataTypes.add(NUMBERDouble);

        DataTypeInfo NUMBERDecimal = new DataTypeInfo();
        NUMBERDecimal.typeName = "NUMBER";
        NUMBERDecimal.dataTypeCode = Types.DECIMAL;
        NUMBERDecimal.maxPrecision = 38;
        NUMBERDecimal.createFormat = "NUMBER";
        NUMBERDecimal.createParam = null;
        NUMBERDecimal.javaTypeName = "DECIMAL";
        NUMBERDecimal.caseSensitive = true;
        NUMBERDecimal.searchable = true;
        NUMBERDecimal.minScale = null;
        NUMBERDecimal.maxScale = null;
        dataTypes.add(NUMBERDecimal);

        // maxPrecision is 7 here and 11 on both TIMESTAMP entries.
        DataTypeInfo DATE = new DataTypeInfo();
        DATE.typeName = "DATE";
        DATE.dataTypeCode = Types.DATE;
        DATE.maxPrecision = 7;
        DATE.createFormat = "DATE";
        DATE.createParam = null;
        DATE.javaTypeName = "DATE";
        DATE.caseSensitive = true;
        DATE.searchable = true;
        DATE.minScale = null;
        DATE.maxScale = null;
        dataTypes.add(DATE);

        // TIMESTAMP is listed once for Types.TIME and once, below, for Types.TIMESTAMP; both
        // create a plain TIMESTAMP column.
        DataTypeInfo TIMESTAMP = new DataTypeInfo();
        TIMESTAMP.typeName = "TIMESTAMP";
        TIMESTAMP.dataTypeCode = Types.TIME;
        TIMESTAMP.maxPrecision = 11;
        TIMESTAMP.createFormat = "TIMESTAMP";
        TIMESTAMP.createParam = null;
        TIMESTAMP.javaTypeName = "TIME";
        TIMESTAMP.caseSensitive = true;
        TIMESTAMP.searchable = true;
        TIMESTAMP.minScale = null;
        TIMESTAMP.maxScale = null;
        dataTypes.add(TIMESTAMP);
        DataTypeInfo TIMESTAMP2 = new DataTypeInfo();
        TIMESTAMP2.typeName = "TIMESTAMP";
        TIMESTAMP2.dataTypeCode = Types.TIMESTAMP;
        TIMESTAMP2.maxPrecision = 11;
        TIMESTAMP2.createFormat = "TIMESTAMP";
        TIMESTAMP2.createParam = null;
        TIMESTAMP2.javaTypeName = "TIMESTAMP";
        TIMESTAMP2.caseSensitive = true;
        TIMESTAMP2.searchable = true;
        TIMESTAMP2.minScale = null;
        TIMESTAMP2.maxScale = null;
        dataTypes.add(TIMESTAMP2);

        // Stores UUIDs as VARCHAR2(36) under type code 66647. readResultColumns assigns that code
        // to uniqueidentifier or UUID columns, and convertValue turns values with it into strings.
        // The entry is marked not searchable.
        DataTypeInfo UUID = new DataTypeInfo();
        UUID.typeName = "VARCHAR2(36)";
        UUID.dataTypeCode = 66647;
        UUID.maxPrecision = 36;
        UUID.createFormat = "VARCHAR2(36)";
        UUID.createParam = null;
        UUID.javaTypeName = "UUID";
        UUID.caseSensitive = false;
        UUID.searchable = false;
        UUID.minScale = null;
        UUID.maxScale = null;
        dataTypes.add(UUID);
        return dataTypes;
    }

    /**
     * Turns one system-metadata row into a ColumnInfo. Catalog, schema and table fall back to the
     * given defaults, DataType to -99 and Length to 2000. Extra information is a flat list of name
     * and value pairs in this order: SystemDataType, an optional LocalDateTime, each requested
     * extra field, isSearchable and IsPseudoColumn.
     */
    @Override
    protected ColumnInfo readSysColumnInfo(RowReader drv, String defaultCatalog, String defaultSchema, String defaultTable,
            List<String> keyList, List<String> extraFields) throws Exception {
        String catalog = drv.getStringOr("CatalogName", defaultCatalog);
        String schema = drv.getStringOr("SchemaName", defaultSchema);
        String table = drv.getStringOr("TableName", defaultTable);
        String column = drv.getString("ColumnName");
        int dataType = drv.getIntOr("DataType", -99);
        int length = drv.getIntOr("Length", 2000);
        String isSearchable = getTrueLiteral(drv.getIntOr("DataType", -99), "");

        List<String> extraInfo = new ArrayList();
        extraInfo.add("SystemDataType");
        // The matches calls below need a non-null DataTypeName; a null value there would throw a
        // NullPointerException.
        String sysType = drv.getString("DataTypeName");
        extraInfo.add(sysType);

        // The patterns accept TIMESTAMP, TIMESTAMP(6), DATE and DATE(3), but not TIMESTAMP(6) WITH
        // TIME ZONE, which has text after the closing parenthesis.
        if ((getCapabilities().localDateTimeSupported)
                && ((sysType.matches("^TIMESTAMP(?:\\(\\d+\\))?$"))
                || (sysType.matches("^DATE(?:\\(\\d+\\))?$")))) {
            extraInfo.add("LocalDateTime");
            extraInfo.add("true");
        }

        // Each extra field adds its name and then the row's value for that name, keeping the pair
        // layout.
        if (extraFields != null && extraFields.size() > 0) {
            for (int i = 0; i < extraFields.size(); i++) {
                extraInfo.add(extraFields.get(i));
                extraInfo.add(drv.getString(extraFields.get(i)));
            }
        }
        extraInfo.add("isSearchable");
        extraInfo.add(isSearchable);
        extraInfo.add("IsPseudoColumn");
        extraInfo.add(drv.getString("IsPseudoColumn"));

        // A column counts as a key when the row's IsKey is true or, failing that, when keyList
        // contains the exact column name; a null keyList adds no keys. IsNullable goes through
        // toBoolean with true as the second argument.
        return new ColumnInfo(
                drv.getInt("Ordinal"),
                catalog,
                schema,
                table,
                column,
                dataType,
                0,
                length,
                drv.getInt("NumericPrecision"),
                drv.getInt("NumericScale"),
                drv.getBoolean("IsGeneratedColumn"),
                true,
                drv.getBoolean("IsHidden"),
                StringUtils.toBoolean(drv.getString("IsNullable"), true),
                drv.getBoolean("IsReadOnly"),
                drv.getBoolean("IsKey") ? true : (keyList == null) ? false : keyList.contains(column),
                drv.getBoolean("IsAutoIncrement"),
                drv.getString("Description"),
                null, extraInfo);
    }

    /**
     * Before any DROP whose target object type is TABLE, this empties the target through
     * truncateTempTable, which acts only on recorded staging tables and logs failures instead of
     * throwing them. It then runs the statement through the parent.
     */
    @Override
    public DataResult execute(StatementHandle stmt, ParamList params, int capacity) throws Exception {
        if (stmt.getCommand().getText().getKind() == QueryKind.DROP) {
            SqlStatement target = stmt.getCommand().getText().getTarget();
            if (target != null && StringUtils.equalsIgnoreCase("TABLE", target.getObjectType())) {
                truncateTempTable(target.getTable());
            }
        }
        return super.execute(stmt, params, capacity);
    }

    /**
     * Describes each result column from JDBC metadata. The table name and alias come from the
     * parsed query when its column count equals the result's; otherwise they come from the
     * metadata table name, which also serves as the qualifier. The label fills both name and
     * alias, key flags stay false, and uniqueidentifier or UUID server types are reported as UUID
     * with code 66647.
     */
    @Override
    protected List<ResultColumnInfo> readResultColumns(ResultSet rs, SqlStatement query)
            throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = rs.getMetaData().getColumnCount();

        List<ResultColumnInfo> list = new ArrayList();

        for (int i = 0; i < columnCount; i++) {
            int ordinal = i + 1; // 1-based
            String catalog = null;
            // Any Throwable from the catalog lookup is swallowed, leaving the catalog null.
            try {
                catalog = meta.getCatalogName(ordinal);
            } catch (Throwable e) {
            }
            String schema = meta.getSchemaName(ordinal);
            String physical = null;
            String qualifier = null;

            // Position i is mapped to the query's i-th selected column only when both lists have
            // the same length; otherwise the positions could point at different columns.
            if ((query != null) && (query.getColumns() != null) && (query.getColumns().size() == columnCount)) {
                TableName table = getTableAt(query, i);
                if (table != null) {
                    physical = table.getName();
                    qualifier = table.getAlias();
                }
            }

            if (physical == null) {
                // A null metadata table name becomes the empty string.
                physical = meta.getTableName(ordinal) != null ? meta.getTableName(ordinal) : "";
                qualifier = physical;
            }

            String label = meta.getColumnLabel(ordinal);
            boolean isKey = false;
            int sqlType = normalizeSqlType(meta.getColumnType(ordinal));
            String typeName = TypeNames.typeName(sqlType);
            if ((StringUtils.equalsIgnoreCase("uniqueidentifier", meta.getColumnTypeName(ordinal)))
                    || (StringUtils.equalsIgnoreCase("UUID", meta.getColumnTypeName(ordinal)))) {
                typeName = "UUID";
                sqlType = 66647;
            }
            List<String> extraInfo = new ArrayList();
            extraInfo.add("SystemDataType");
            // SystemDataType holds the name derived from the normalized JDBC code, while the
            // LocalDateTime test below uses the server's own type name.
            extraInfo.add(typeName);
            String sysType = meta.getColumnTypeName(i + 1);

            if ((getCapabilities().localDateTimeSupported)
                    && ((sysType.matches("^TIMESTAMP(?:\\(\\d+\\))?$"))
                    || (sysType.matches("^DATE(?:\\(\\d+\\))?$")))) {
                extraInfo.add("LocalDateTime");
                extraInfo.add("true");
            }

            // The stored position is zero-based, one less than the JDBC index used for the
            // metadata calls.
            ResultColumnInfo col = new ResultColumnInfo(
                    ordinal - 1,
                    catalog,
                    schema,
                    physical,
                    qualifier,
                    label,
                    label,
                    sqlType,
                    0,
                    meta.getColumnDisplaySize(ordinal),
                    meta.getPrecision(ordinal),
                    meta.getScale(ordinal),
                    false,
                    false,
                    false,
                    meta.isNullable(ordinal) != ResultSetMetaData.columnNoNulls,
                    meta.isReadOnly(ordinal),
                    isKey,
                    meta.isAutoIncrement(ordinal),
                    null,
                    null,
                    extraInfo);
            list.add(col);
        }

        return list;
    }

    /**
     * Changes are made to the object returned by options.copy(), not to options itself. When mode
     * 1 and flag 32 are both set, bit 32 is cleared and the change is logged as disabling column
     * data type alteration; other flags pass through.
     */
    @Override
    public TransferResult transfer(DataResult rs, TableName target, TransferOptions options) throws Exception {
        TransferOptions adjustedOptions = options.copy();
        if ((adjustedOptions.hasMode(1)) && (adjustedOptions.hasFlag(32))) {
            // -33 is ~32 in two's complement, so only that bit is cleared: flags 42 (32+8+2)
            // become 10.
            adjustedOptions.flags &= -33;
            logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(getUserConnectionId()), "The column data type alteration is disabled.", new Object[0]);
        }

        return super.transfer(rs, target, adjustedOptions);
    }

    /**
     * Merges a staging table into dest. It checks version support, reads dest's columns, marks key
     * positions with KeyMatcher, truncates and quotes both names and builds the MERGE text, then
     * runs it between prepareTable and releaseTable.
     */
    @Override
    public void merge(TableName src, TableName dest, TransferOptions cmdOptions) throws Exception {
        if (!isVersionSupported()) {
            throw new NotSupportedException(ErrorFactory.format("The merge operation is not supported in {0} data base.", new Object[]{getProviderName()}));
        }
        ColumnInfo[] cols = getColumns(dest.getCatalog(), dest.getSchema(), dest.getName(), null);

        List<String> colNames = new ArrayList();
        List<Integer> keys = new ArrayList();

        for (int i = 0; i < cols.length; i++) {
            ColumnInfo col = cols[i];
            colNames.add(col.getName());
            // keys holds positions in cols, and buildMergeSql compares them against positions in
            // colNames, so both lists follow the order of cols.
            if (KeyMatcher.isKey(col, cmdOptions)) {
                keys.add(Integer.valueOf(i));
            }
        }
        int[] keyCols = new int[keys.size()];
        for (int i = 0; i < keyCols.length; i++) {
            keyCols[i] = keys.get(i).intValue();
        }

        // Names are truncated to the same limit createTempTable used, so a long staging name
        // resolves to the table that was actually created.
        String destName = getQuotedTableName(truncateTableName(dest, this.tableNameMaxSize));
        String srcName = getQuotedTableName(truncateTableName(src, this.tableNameMaxSize));
        String sqlText = buildMergeSql(destName, srcName, colNames, keyCols);

        // The write is wrapped in prepareTable and releaseTable so the destination's indexes are off
        // during the MERGE. The source temp table is emptied afterwards but not dropped.
        prepareTable(dest);
        try {
            runStatement(new QueryCommand(new SqlText(sqlText, null, QueryKind.UNKNOWN), 1), null, 0);
        } finally {
            releaseTable(dest);
        }
        // Runs only after the MERGE succeeds. If runStatement throws, releaseTable still runs, but
        // the exception skips this truncate.
        truncateTempTable(src);
    }

    /**
     * Brings back what prepareTable disabled for this table, primary keys with ENABLE CONSTRAINT
     * and other indexes with ALTER INDEX REBUILD, then drops those entries from tableConstraints.
     * Exceptions are logged, not thrown.
     */
    @Override
    public void releaseTable(TableName destTable) {
        TableName truncate = truncateTableName(destTable, this.tableNameMaxSize);
        String alterStmt = null;

        // Temp tables created by this class skip the disable and enable cycle, and prepareTable
        // applies the same test so the two stay paired.
        if ((this.tempTableNames != null) && (this.tempTableNames.contains(truncate.getName())) && this.ignoreTempTableWrites) {
            logWithLevel(5, "Ignore PostWrite when the '{0}' table is the temp table. ", new Object[]{truncate.getName()});
            return;
        }
        try {
            // Walking backwards lets remove(i) run inside the loop without shifting entries not
            // yet visited. If one statement fails, the loop stops, and that entry and the matching
            // ones before it stay in the list.
            for (int i = this.tableConstraints.size() - 1; i >= 0; i--) {
                TableConstraint constraint = this.tableConstraints.get(i);
                if (StringUtils.equalsIgnoreCase(constraint.tableName, truncate.getName())) {
                    if (StringUtils.equalsIgnoreCase("P", constraint.constraintType)) {
                        logWithLevel(5, "Enable the '{0}' primary key. ", new Object[]{constraint.constraintName});
                        alterStmt = "ALTER TABLE " + getQuotedTableName(truncate) + " ENABLE CONSTRAINT " + constraint.constraintName;
                        runStatement(new QueryCommand(new SqlText(alterStmt, null, QueryKind.UNKNOWN), 1), null, 0);
                    } else {
                        logWithLevel(5, "Enable the '{0}' index.", new Object[]{constraint.constraintName});
                        alterStmt = "ALTER INDEX " + constraint.constraintName + " REBUILD";
                        runStatement(new QueryCommand(new SqlText(alterStmt, null, QueryKind.UNKNOWN), 1), null, 0);
                    }

                    // Each constraint is removed once it is re-enabled, so a later releaseTable for
                    // the same table does not re-enable it again. Entries for other tables stay in
                    // the list.
                    this.tableConstraints.remove(i);
                }
            }
        } catch (Exception e) {
            logWithLevel(1, "Invoking postWrite is failed, ERROR: {0}", new Object[]{StringUtils.errorMessage(e)});
        }
    }

    /**
     * Finds the table's indexes and any matching constraint types, records them in
     * tableConstraints, then disables every recorded entry for this table. Errors are logged
     * instead of thrown, so a write can go ahead with indexes still enabled.
     */
    @Override
    public void prepareTable(TableName destTable) {
        TableName truncate = truncateTableName(destTable, this.tableNameMaxSize);
        String alterStmt = null;

        // This must match the check in releaseTable; if only one side skipped a table, its indexes
        // would be left unusable or rebuilt without ever being disabled.
        if ((this.tempTableNames != null) && (this.tempTableNames.contains(truncate.getName())) && this.ignoreTempTableWrites) {
            logWithLevel(5, "Ignore PreWrite when the '{0}' table is the temp table. ", new Object[]{truncate.getName()});
            return;
        }
        StringBuilder sbIndexSql = new StringBuilder();
        boolean hasConditon = false;
        // Both parts of the filter have their single quotes doubled, so a name A'B is matched as
        // 'A''B'. For schema S and table T the condition reads i.TABLE_OWNER='S' AND
        // i.TABLE_NAME='T'; with no schema only the name test is used.
        if (!StringUtils.isNullOrEmpty(truncate.getSchema())) {
            hasConditon = true;
            sbIndexSql.append(" i.TABLE_OWNER='").append(truncate.getSchema().replace("'", "''")).append("'");
        }
        if ((!StringUtils.isNullOrEmpty(truncate.getName())) && (hasConditon)) {
            sbIndexSql.append(" AND ");
            sbIndexSql.append(" i.TABLE_NAME='").append(truncate.getName().replace("'", "''")).append("'");
        } else if ((!StringUtils.isNullOrEmpty(truncate.getName())) && (!hasConditon)) {
            hasConditon = true;
            sbIndexSql.append(" i.TABLE_NAME='").append(truncate.getName().replace("'", "''")).append("'");
        }
        // The LEFT JOIN keeps indexes that have no constraint of the same name. Their
        // CONSTRAINT_TYPE is read as an empty string, and only "P" marks a primary key.
        sbIndexSql.insert(0, "SELECT i.INDEX_NAME, c.CONSTRAINT_TYPE FROM ALL_INDEXES i LEFT JOIN USER_CONSTRAINTS c ON i.INDEX_NAME=c.CONSTRAINT_NAME AND i.TABLE_OWNER=c.OWNER WHERE ");

        RowReader rs = null;
        try {
            try {
                rs = executeSimpleQuery(sbIndexSql.toString(), new ParamList());

                while (rs.next()) {
                    TableConstraint info = new TableConstraint();
                    info.tableName = truncate.getName();
                    info.constraintName = rs.getStringOr("INDEX_NAME", "");
                    info.constraintType = rs.getStringOr("CONSTRAINT_TYPE", "");
                    // Entries accumulate in the shared list until releaseTable removes them for the
                    // same table name, so prepareTable and releaseTable have to be called in pairs.
                    this.tableConstraints.add(info);
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }

            }

            // Primary keys are disabled as constraints, while every other index is marked
            // UNUSABLE; releaseTable reverses this with ENABLE CONSTRAINT or ALTER INDEX REBUILD.
            for (int i = 0; i < this.tableConstraints.size(); i++) {
                // Entries for this table left by an earlier prepareTable with no release are
                // disabled again here, along with the new ones.
                TableConstraint constraint = this.tableConstraints.get(i);
                if (StringUtils.equalsIgnoreCase(constraint.tableName, truncate.getName())) {
                    if (StringUtils.equalsIgnoreCase("P", constraint.constraintType)) {
                        logWithLevel(5, "Disable the '{0}' primary key. ", new Object[]{constraint.constraintName});
                        alterStmt = "ALTER TABLE " + getQuotedTableName(truncate) + " DISABLE CONSTRAINT " + constraint.constraintName;
                        runStatement(new QueryCommand(new SqlText(alterStmt, null, QueryKind.UNKNOWN), 1), null, 0);
                    } else {
                        logWithLevel(5, "Disable the '{0}' index.", new Object[]{constraint.constraintName});
                        alterStmt = "ALTER INDEX " + constraint.constraintName + " UNUSABLE";
                        runStatement(new QueryCommand(new SqlText(alterStmt, null, QueryKind.UNKNOWN), 1), null, 0);
                    }
                }
            }
        } catch (Exception e) {
            logWithLevel(1, "Invoking preWrite is failed. ERROR: {0}", new Object[]{StringUtils.errorMessage(e)});
        }
    }

    /**
     * Creates a GLOBAL TEMPORARY table, with the PRESERVE option passed to TableUtils.createTable,
     * named after destTableName, placed in originTableName's schema and given the origin's
     * columns. Names are formatted with identifierCaseRules, truncated to the limit, then
     * upper-cased when the rules require it. With isTemporary set, an existing table of that name
     * is truncated and dropped first. Failures are rethrown through ErrorFactory with the table's
     * full name.
     */
    @Override
    public TableName createTempTable(TableName originTableName, TableName destTableName, boolean isTemporary, TransferOptions cmdOptions) throws Exception {
        String originTable = truncateName(IdentifierFormatter.format(originTableName.getName(), identifierCaseRules), this.tableNameMaxSize);
        originTable = this.identifierCaseRules.convertsToUpperCase() ? StringUtils.toUpperCase(originTable) : originTable;
        String originSchema = IdentifierFormatter.format(originTableName.getSchema(), identifierCaseRules);
        originSchema = this.identifierCaseRules.convertsToUpperCase() ? StringUtils.toUpperCase(originSchema) : originSchema;
        String destTable = truncateName(IdentifierFormatter.format(destTableName.getName(), identifierCaseRules), this.tableNameMaxSize);
        destTable = this.identifierCaseRules.convertsToUpperCase() ? StringUtils.toUpperCase(destTable) : destTable;
        TableName tempTableName = new TableName(null, originSchema, destTable, destTable);
        if (isTemporary) {
            dropTempTable(tempTableName);
        }
        try {
            // Columns are looked up with the truncated origin name but with the caller's original
            // catalog and schema; an empty result is turned into an error.
            ColumnInfo[] columns = getColumns(originTableName.getCatalog(), originTableName.getSchema(), originTable, null);

            if ((columns == null) || (columns.length < 1)) {
                throw new Exception("Lack of the column information.");
            }
            TableUtils.createTable(this, tempTableName, columns, "GLOBAL TEMPORARY", "PRESERVE", cmdOptions);
            this.ignoreTempTableWrites = true;
        } catch (Exception e) {
            throw ErrorFactory.create(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].",
                    new Object[]{tempTableName == null ? "" : tempTableName.getFullName(),
                        StringUtils.errorMessage(e)});
        }

        if (this.tempTableNames == null) {
            this.tempTableNames = new ArrayList();
        }
        // The recorded name is the truncated, cased one; prepareTable, releaseTable and truncateTempTable
        // compare against names in that form.
        this.tempTableNames.add(tempTableName.getName());

        return tempTableName;
    }

    /**
     * The dialect rewrites the parsed query first, then buildQuery renders it with the current
     * identifier rules and adds any row-range wrapper.
     */
    @Override
    public String buildSelectSql(SqlStatement query) throws Exception {
        SqlText statement = new SqlText(query);
        SqlDialect dialect = createDialect();
        if (dialect != null) {
            dialect.rewrite(statement);
        }
        DefaultSqlContext context = new DefaultSqlContext();
        context.setIdentifierRules(this.identifierCaseRules);
        return buildQuery(statement, this.identifierCaseRules, context);
    }

    /**
     * The first call picks the implementation from useCachedMetadata and forceRefill, and only the
     * scoped variants receive loadIndexes and loadKeys. Later calls return that same object and
     * ignore their arguments.
     */
    @Override
    public MetadataCache getMetadataCache(boolean forceRefill, boolean loadIndexes, boolean loadKeys) {
        if (this.metadataCache == null) {
            if (this.useCachedMetadata) {
                if (forceRefill) {
                    this.metadataCache = new ScopedMetadataCache(this, loadIndexes, loadKeys);
                } else {
                    this.metadataCache = new SimpleMetadataCache(this);
                }
            } else if (forceRefill) {
                this.metadataCache = new ScopedNoCacheMetadata(this, loadIndexes, loadKeys);
            } else {
                this.metadataCache = new NoCacheMetadata(this);
            }
        }
        return this.metadataCache;
    }

    /**
     * Clears the cache's contents but keeps the object, so a later getMetadataCache returns the
     * same cache, now empty.
     */
    @Override
    public void releaseResources() throws Exception {
        if (this.metadataCache != null) {
            this.metadataCache.clear();
        }
        super.releaseResources();
    }

    /**
     * Wraps a procedure call in JDBC escape braces. Text that starts with ? or call after trimming
     * and normalizing is used as given. Otherwise CALL and the name are followed by one ? per
     * parameter, with a "? = " prefix when any parameter has direction 3. For PKG.P with two
     * parameters plus one of direction 3, the result is {? = CALL PKG.P(?,?)}.
     */
    @Override
    protected String wrapCallStatement(String sql, ParamList params) {
        String returnSlot = "";
        String callText = null;

        String trimmed = StringUtils.normalizeName(sql.trim());

        if ((trimmed.startsWith("?")) || (trimmed.startsWith("call"))) {
            callText = sql;
        } else {
            returnSlot = "";
            String argList = "";

            // With params null no argument list is added, giving {CALL PKG.P}; an empty list gives
            // ().
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    if (params.get(i).getDirection() == 3) {
                        returnSlot = "? = ";
                    } else {
                        argList = argList + "?,";
                    }
                }

                if (!StringUtils.isNullOrEmpty(argList)) {
                    // Drops the trailing comma before adding the parentheses.
                    argList = argList.substring(0, argList.length() - 1);
                    argList = "(" + argList + ")";
                } else {
                    argList = "()";
                }
            }

            callText = returnSlot + "CALL " + sql + argList;
        }

        return "{" + callText + "}";
    }

    /**
     * Collects procedures from rs. When schema is empty every row is kept; otherwise a row must
     * match the schema ignoring case and, when a procedure name is given, match that name too. The
     * procedure filter is therefore applied only together with a schema. A null rs gives an empty
     * array, and rs is closed afterwards with close errors ignored.
     */
    @Override
    protected ProcedureInfo[] readProcedures(RowReader rs, String catalog, String schema, String procedure) throws Exception {
        List<ProcedureInfo> procs = new ArrayList();

        if (rs != null) {
            try {
                while (rs.next()) {
                    String catalogName = readProcedureCatalog(rs);
                    ProcedureInfo info = readProcedureInfo(rs, catalogName, schema);
                    if (info != null
                            && (StringUtils.isNullOrEmpty(schema)
                            || (StringUtils.equalsIgnoreCase(info.getSchema(), schema)
                            && (StringUtils.isNullOrEmpty(procedure)
                            || (StringUtils.equalsIgnoreCase(info.getName(), procedure)))))) {
                        log(StringUtils.format("SpInfo Catalog:{0}, Schema:{1}, Name:{2}",
                                new String[]{info.getCatalog(), info.getSchema(), info.getName()}), 5);
                        procs.add(info);
                    }
                }
            } finally {
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            }
        }
        log("Success getProcedures. Count:" + procs.size(), 5);
        return procs.toArray(new ProcedureInfo[procs.size()]);
    }

    /**
     * Boolean values under the BOOLEAN source code become Integer 1 or 0, and values under code
     * 66647 become their toString text, with null staying null. Everything else, including
     * non-Boolean values under the BOOLEAN code, goes to the parent conversion.
     */
    @Override
    public Object convertValue(Object value, int sourceDataTypeCode, int destDataTypeCode)
            throws Exception {
        if (sourceDataTypeCode == Types.BOOLEAN) {
            if ((value instanceof Boolean)) {
                return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
            }
        } else if (sourceDataTypeCode == 66647) {
            return value == null ? null : value.toString();
        }
        return super.convertValue(value, sourceDataTypeCode, destDataTypeCode);
    }

    /**
     * Runs an anonymous PL/SQL block that truncates and then drops the table. The handler
     * re-raises any error except SQLCODE -942, Oracle's table or view does not exist, so a missing
     * table is not an error. The quoted name fills both {0} places.
     */
    private void dropTempTable(TableName table) throws Exception {
        String tableName = getQuotedTableName(table);
        String sqlStatement = "BEGIN\n  EXECUTE IMMEDIATE 'TRUNCATE TABLE {0}';  EXECUTE IMMEDIATE 'DROP TABLE {0}';\n  EXCEPTION\n  WHEN OTHERS THEN\n  IF SQLCODE != -942 THEN\n    RAISE;\n  END IF;\nEND;";
        sqlStatement = StringUtils.format(sqlStatement, new String[]{tableName});
        runStatement(new QueryCommand(new SqlText(sqlStatement, null, QueryKind.UNKNOWN), 1), new ParamList(), 0);
    }

    /**
     * Empties a staging table only if its truncated name is in tempTableNames; for other tables,
     * or a null list, nothing runs.
     */
    private void truncateTempTable(TableName table) throws Exception {
        String tableName = getQuotedTableName(truncateTableName(table, this.tableNameMaxSize));
        // The lookup and the TRUNCATE statement both use the truncated name, the form the list
        // holds. Failures are logged and not rethrown.
        if ((this.tempTableNames != null) && (this.tempTableNames.contains(truncateName(table.getName(), this.tableNameMaxSize)))) {
            try {
                runStatement(new QueryCommand(new SqlText("TRUNCATE TABLE " + tableName, null, QueryKind.UNKNOWN), 1), null, 0);
            } catch (Exception e) {
                logWithLevel(1, "Truncating table is failed, ERROR: {0}", new String[]{StringUtils.errorMessage(e)});
            }
        }
    }

    // wraps the query in a ROWNUM filter when a limit or offset is set
    private String buildQuery(SqlText statement, IdentifierRules identifierRules, SqlContext context) throws Exception {
        // A limit or offset that is not above zero is ignored; with neither set, the built query
        // is returned unwrapped.
        SqlRange range = statement.getRange();

        QueryBuilder builder = QueryBuilder.create(context);
        builder.setIdentifierRules(identifierRules);

        if (range != null) {
            // The inner query is wrapped twice so that the row filter applies to the fully built
            // statement rather than to its individual clauses; {0} is the built query and {1} is
            // the comparison text appended after "ROW_NUMBER".
            String qstring = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";

            // With limit 10 and offset 20 the filter is "> 20 and ROW_NUMBER <= 30", which keeps
            // rows 21 to 30.
            if ((range.getLimit() > 0) && (range.getOffset() > 0)) {
                String rowFilter = "> " + range.getOffset() + " and " + "\"ROW_NUMBER\" <= " + (range.getLimit() + range.getOffset());

                return StringUtils.format(qstring, new String[]{builder.build(statement.getStatement()), rowFilter});
            } else if ((range.getLimit() > 0) || (range.getOffset() > 0)) {
                String rowFilter = "";
                // An offset alone keeps every row after it, so offset 20 gives "> 20".
                if (range.getOffset() > 0) {
                    rowFilter = "> " + range.getOffset();
                    return StringUtils.format(qstring, new String[]{builder.build(statement.getStatement()), rowFilter});
                }
                // A limit alone produces "<= limit"; for a limit of 50 the filter reads "ROW_NUMBER <=
                // 50".
                if (range.getLimit() > 0) {
                    rowFilter = "<= " + range.getLimit();
                    qstring = StringUtils.format(qstring, new String[]{builder.build(statement.getStatement()), rowFilter});
                }
                return qstring;
            }
        }
        return builder.build(statement.getStatement());
    }

    private String buildMergeSql(String destName, String srcName, List<String> allCols, int[] keyCols) throws Exception {
        StringBuilder on = new StringBuilder();
        StringBuilder update = new StringBuilder();
        StringBuilder colNames = new StringBuilder();
        StringBuilder colValues = new StringBuilder();

        for (int i = 0; i < allCols.size(); i++) {
            String column = allCols.get(i);

            if (colNames.length() > 0) {
                colNames.append(",");
            }
            colNames.append(quoteIdentifier(column));

            boolean isKey = false;
            // A linear scan of keyCols decides, for each column, whether it is a key.
            for (int k = 0; k < keyCols.length; k++) {
                if (keyCols[k] == i) {
                    isKey = true;
                    break;
                }
            }

            if (isKey) {
                if (on.length() > 0) {
                    on.append(" AND ");
                }
                on.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
            } else {
                if (update.length() > 0) {
                    update.append(",");
                }
                update.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
            }
            if (colValues.length() > 0) {
                colValues.append(",");
            }
            colValues.append("B.").append(quoteIdentifier(column));
        }

        StringBuilder result = new StringBuilder();
        result.append("MERGE ");
        result.append("/*+ APPEND */ ");
        result.append("INTO ").append(destName).append(" A ");
        result.append("USING ").append(srcName).append(" B ");
        result.append("ON (").append(on.toString()).append(")");
        // When every column is a key, UPDATE would have nothing to set, so the clause is left out
        // and matched rows stay unchanged.
        if (update.length() > 0) {
            result.append(" WHEN MATCHED THEN UPDATE SET ").append(update.toString());
        }
        result.append(" WHEN NOT MATCHED THEN INSERT (").append(colNames.toString()).append(") ");
        result.append("VALUES (").append(colValues.toString()).append(")");

        return result.toString();
    }

    /**
     * Returns true when the driver text contains, as a substring, the OCI driver class name that
     * createDriver uses; null or empty text gives false.
     */
    public static boolean parseKeyProperties(String driver) {
        if ((!StringUtils.isNullOrEmpty(driver))
                && (StringUtils.contains(driver, "cdata.jdbc.oracleoci.OracleOciDriver"))) {
            return true;
        }

        return false;
    }
}
