/*
 * Provides an abstract JDBC-backed data access layer. It opens a driver connection, answers
 * metadata requests, runs commands and procedure calls, binds typed parameters, batches
 * statements, bulk-transfers rows and merges change rows into target tables. Nearly every public
 * operation first checks getDelegate(); when a delegate is set, the whole call goes to that other
 * instance, so a chain of these objects acts as one. Otherwise work runs on the shared connection
 * field, which open() or the lazy validateConnection() path creates through openConnection(). That
 * same step builds the dialect, identifier rules and data-type list that later steps read.
 * Subclasses supply the provider name, connection string, driver and dialect, and may override the
 * many protected readers and converters.
 */
package RenvoZa;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements the four interfaces itself. It keeps two private helpers, a bulk writer and a batch
 * manager, creates each on first use, and hands transfer and batch calls to them.
 */
public abstract class RealDbDataAccess
    implements
        BatchExecutor,
        TransferExecutor,
        ConnectionSource,
        DbAccess {

    /**
     * Lists the sys_tablecolumns columns that readSysColumnInfo reads into fixed ColumnInfo
     * fields. getSysColumns compares each result column name, after normalizeKey, against this
     * list ignoring case, and passes every name not found here on as an extra attribute.
     */
    public static final String[] reservedColumns = new String[] {"catalogname", "schemaname", "tablename", "columnname", "datatype", "length",
            "datatype", "IsPseudoColumn".toLowerCase(), "ordinal", "numericprecision", "numericscale", "isgeneratedcolumn", "ishidden",
            "isnullable", "isreadonly", "iskey", "isautoincrement", "description"};

    /**
     * Zone that normalizeTimestamp uses to read wall-clock fields as UTC.
     */
    protected final TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /**
     * A single calendar instance that adjustTimestamp and readTimestamp reuse on every call, so
     * each use overwrites its state.
     */
    protected final Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * Public mode constants 1 to 3. The parameter direction codes that setParam and
     * mapParameterDirection use run from 0 to 3 instead.
     */
    public static int paramModeIn = 1;

    public static int paramModeOut = 2;

    public static int paramModeInOut = 3;

    /**
     * Built lazily by getCapabilities with a default operation list and returned on every later
     * call. The merge helpers read this field directly rather than through getCapabilities.
     */
    protected ConnectionCapabilities capabilities = null;

    /**
     * Source of every connection property read through getConnectionProperty. openConnection
     * replaces it with a mapped wrapper when it arrives as ConnectionOptions.
     */
    protected DataConnection dataConnection = null;

    /**
     * Read from the storegmtdatetime property on each open, default false. When true, convertValue
     * shifts DateTimeValue and Timestamp values to UTC wall-clock form.
     */
    protected boolean storeGmtDateTime;

    /**
     * Cached auto-commit state. It is read from the connection after an open that fetches schema
     * info, and setAutoCommit rewrites it even when the driver rejects the change with SQLState
     * S1011. execute records lastResultTable only while this is true.
     */
    protected boolean autoCommit = false;

    /**
     * Rebuilt by createDialect on every openConnection. When non-null, buildSelectSql uses it to
     * rewrite a statement before rendering it.
     */
    protected SqlDialect dialect = null;

    protected boolean storeValueAsCaseSensitive;

    protected boolean useUnicodeString = true;

    /**
     * Bit 1 of this value makes getSysColumns also fetch primary key names. The getter and setter
     * forward to the delegate when one is set.
     */
    protected int logLevel = 0;

    /**
     * Identifier length limit used by truncateForDb. Zero or the default -1 leaves names
     * untouched, so temp table names are shortened only once a positive value is set.
     */
    protected int maxIdentifierLength = -1;

    /**
     * Type catalog built by createDataTypeList on open, with aliases folded in. findDataType
     * searches it, and sys_datatypes queries return it as rows.
     */
    protected Vector dataTypes;

    /**
     * Statement timeout in seconds, applied when a handle has none. Each open replaces it with the
     * commandtimeout property, passing 30 to the parser as the fallback.
     */
    private int commandTimeout = 30;

    /**
     * Last flag passed to setTransactionIsolation, stored even when it maps to no JDBC level.
     */
    private int transactionIsolation = -1;

    /**
     * Created on the first transfer call and then reused. transfer casts it to BulkWriterImpl, so
     * an override of createBulkWriter must return that type.
     */
    private TransferExecutor bulkWriter;

    /**
     * Created on first batch use by getBatchManager. close() clears its pending batch.
     */
    private BatchExecutor batchManager;

    /**
     * When non-null, openConnection hands it a wrapper. The interceptor can then supply an
     * existing connection and say whether this object owns it and whether auto-commit may be read.
     */
    private ConnectionInterceptor connectionInterceptor;

    /**
     * Parsed from the connection string on the first open only. Later opens keep this table even
     * if the connection string changes.
     */
    private Hashtable connectionProperties = null;

    /**
     * getDebugLog returns this as text, or null while the field is null.
     */
    private StringBuilder debugLog;

    protected ServerVersion serverVersion;

    /**
     * True when close() and a failed open() may close the connection. It is false when the
     * interceptor supplies a connection without handing over ownership.
     */
    protected boolean ownsConnection;

    /**
     * When false, openConnection skips reading the driver's auto-commit state and skips the driver
     * details log line.
     */
    protected boolean autoCommitSupported;

    /**
     * Table of the last row-count statement run with auto-commit on. An identity query reports the
     * identity value of this table through createEmptyResult.
     */
    private TableName lastResultTable;

    /**
     * When set, the public operations forward to this instance instead of using this object's own
     * connection and state.
     */
    private RealDbDataAccess delegate;

    /**
     * Passed to the driver as the CustomizedLog connection property, but only when capabilities
     * report sys table support.
     */
    private Object customLog;

    /**
     * Two-element cache of catalog and schema, filled by the first getCurrentSchema call and never
     * refreshed.
     */
    private String[] catalogAndSchema = null;

    /**
     * Built on first use by getDateFormats from the pattern getters.
     */
    private DateTimeFormats dateFormats;

    /**
     * Created on open from the driver's rules. Quoting, case folding and table name rendering all
     * read it, so those calls depend on openConnection having run.
     */
    protected IdentifierRules identifierCaseRules = null;

    /**
     * Created on each openConnection from the provider name and connection string read from
     * properties.
     */
    protected ProviderDriver driver = null;

    /**
     * The live JDBC connection. It is null until opened, and close() sets it back to null, as does
     * a failed open of an owned connection.
     */
    public Connection connection = null;

    /**
     * Name used in log prefixes, error sources and error messages. The abstract members below are
     * the hooks a provider subclass supplies.
     */
    public abstract String getProviderName();

    /**
     * Called from buildConnection with normalized setting names; its result becomes the
     * connectionstring property.
     */
    protected abstract String buildConnectionString(HashMap<String, String> connectionSettings) throws Exception;

    /**
     * openConnection calls this with the provider name and connection string read from properties,
     * and passes null for the settings argument.
     */
    protected abstract ProviderDriver createDriver(String providerName, String connectionString, HashMap<String, String> connectionSettings) throws Exception;

    /**
     * Called on every openConnection, so each new connection gets a fresh dialect.
     */
    protected abstract SqlDialect createDialect();

    /**
     * Turns date and time values into JDBC types before binding or SQL rendering; any other value,
     * such as a Boolean or String, comes back unchanged. The branch order matters. A TimeValue
     * always becomes a Time. A DateTimeValue becomes a Time only when the target type is TIME, and
     * a Timestamp otherwise. A Timestamp is re-expressed in UTC wall-clock fields when
     * storeGmtDateTime is on.
     */
    public Object convertValue(Object value, int type, int replaceInvalid) throws Exception {
        if (value instanceof TimeValue) {
            TimeValue tv = (TimeValue) value;
            // The hour, minute and second constructor of Time builds a value on 1970-01-01 in the
            // JVM's default zone.
            return new Time(tv.getHours(), tv.getMinutes(), tv.getSeconds());
        }
        else if (type == Types.TIME && value instanceof DateTimeValue) {
            // Converts to UTC first, so the Time carries the UTC hour, minute and second.
            DateTimeValue dtv = ((DateTimeValue) value).toUtc();
            return new Time(dtv.getHour(), dtv.getMinute(), dtv.getSecond());
        }
        else if (value instanceof DateTimeValue) {
            return this.toTimestamp((DateTimeValue) value, this.storeGmtDateTime);
        }
        else if (value instanceof Timestamp) {
            return this.adjustTimestamp((Timestamp) value, this.storeGmtDateTime);
        }

        return value;
    }

    /**
     * Only stores the data connection. Nothing connects until open() or the first call that runs
     * validateConnection.
     */
    protected RealDbDataAccess(DataConnection connection) {
        this.dataConnection = connection;
    }

    /**
     * Reports the delegate's data connection when a delegate is set. Otherwise it reports this
     * object's, which openConnection may have replaced with a mapped one.
     */
    public DataConnection getDataConnection() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getDataConnection();
        }

        return this.dataConnection;
    }

    /**
     * Reads TABLE_CATALOG for readCatalogSchema, while readCatalog reads TABLE_CAT for table and
     * column rows.
     */
    protected String readCatalogName(RowReader reader) throws Exception {
        return reader.getString("TABLE_CATALOG");
    }

    public String getDebugLog() {
        if (this.debugLog == null) {
            return null;
        }

        return this.debugLog.toString();
    }

    /**
     * Hook that maps a parameter's data type code before binding. It returns the code unchanged
     * here, so convertParamValue and setParam see the code as given.
     */
    protected int mapTypeCode(int sqlType) {
        return sqlType;
    }

    protected String readCatalog(RowReader reader) throws Exception {
        return reader.getString("TABLE_CAT");
    }

    protected String readSchema(RowReader reader) throws Exception {
        return reader.getString("TABLE_SCHEM");
    }

    protected String readProcedureCatalog(RowReader reader) throws Exception {
        return reader.getString("PROCEDURE_CAT");
    }

    /**
     * Collapses a JDBC type code into the set this class handles. Listed codes pass through,
     * NUMERIC becomes DECIMAL and REAL becomes FLOAT. Every other code becomes VARCHAR, including
     * LONGVARCHAR and the -99 fallback used when DATA_TYPE is missing.
     */
    protected int normalizeSqlType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.CHAR:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            // 66647 passes through unchanged; mapTypeName, typeNameOf and readResultColumns pair
            // this code with the UUID type name.
            case 66647:
                return sqlType;

            case Types.NUMERIC:
                return Types.DECIMAL;

            case Types.REAL:
                return Types.FLOAT;

            default:
                return Types.VARCHAR;
        }
    }

    /**
     * Hook that gives the literal stored as the isSearchable attribute of column metadata. It
     * ignores both arguments here and always returns true.
     */
    protected String getTrueLiteral(int type, String value) {
        return "true";
    }

    /**
     * Builds the formats once from the pattern getters, passing the date-time pattern for both of
     * the first two arguments. Changing a pattern getter's result after the first call has no
     * effect on the cached object.
     */
    protected DateTimeFormats getDateFormats() {
        if (this.dateFormats == null) {
            this.dateFormats = new DateTimeFormats(this.getDateTimePattern(), this.getDateTimePattern(), this.getDatePattern(), this.getTimePattern());
        }

        return this.dateFormats;
    }

    /**
     * The three default patterns have the same layout as the text that Timestamp.valueOf,
     * Date.valueOf and Time.valueOf parse in convertParamValue.
     */
    protected String getDateTimePattern() {
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }

    protected String getDatePattern() {
        return "yyyy-MM-dd";
    }

    protected String getTimePattern() {
        return "HH:mm:ss";
    }

    /**
     * Hook for setting a statement timeout in seconds; JDBC treats zero as no limit.
     */
    public void setQueryTimeout(Statement cmd, int timeout) throws Exception {
        cmd.setQueryTimeout(timeout);
    }

    /**
     * Wraps procedure call text in JDBC escape braces. Text that already begins with ? or call in
     * its normalized form is only braced. Otherwise each parameter with direction 3, the return
     * value, adds a leading ? =, and every other parameter adds one ? placeholder. Text proc1 with
     * parameters of directions 3, 0 and 1 gives {? = CALL proc1(?,?)}, and with no parameters it
     * gives {CALL proc1}.
     */
    protected String wrapCallStatement(String text, ParamList params) {
        String result;
        String normalized = StringUtils.normalizeName(text.trim());

        if (!normalized.startsWith("?") && !normalized.startsWith("call")) {
            String returnValue = "";
            String parameterText = "";

            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    if (params.get(i).getDirection() == 3) {
                        returnValue = "? = ";
                    }
                    else {
                        parameterText = parameterText + "?,";
                    }
                }

                if (!StringUtils.isBlank(parameterText)) {
                    // Drops the trailing comma left by the loop and adds parentheses. This is
                    // skipped when only a return value was given, so no empty () is written.
                    parameterText = "(" + parameterText.substring(0, parameterText.length() - 1) + ")";
                }
            }

            result = returnValue + "CALL " + text + parameterText;
        }
        else {
            result = text;
        }

        return "{" + result + "}";
    }

    /**
     * Returns null to skip a row whose catalog differs, ignoring case, from the requested one; a
     * null catalog accepts every row. readSchemas drops the null rows.
     */
    protected SchemaInfo readCatalogSchema(RowReader reader, String catalog) throws Exception {
        String currentCatalog = this.readCatalogName(reader);
        String currentSchema = this.readSchema(reader);

        if (catalog != null && !StringUtils.equalsIgnoreCase(catalog, currentCatalog)) {
            return null;
        }

        return new SchemaInfo(currentCatalog, currentSchema, null);
    }

    /**
     * Builds the TableInfo from the row's own catalog, schema, name, type and remarks columns.
     * Which rows arrive is decided by the metadata query that produced them.
     */
    protected TableInfo readTable(RowReader reader, String catalog, String schema, boolean tableOnly) throws Exception {
        String tableCatalog = this.readCatalog(reader);
        String tableSchema = this.readSchema(reader);

        return new TableInfo(tableCatalog, tableSchema, reader.getString("TABLE_NAME"), reader.getString("TABLE_TYPE"), null, reader.getString("REMARKS"), false, null);
    }

    protected String readColumnName(RowReader reader, String catalog, String schema, String table) throws Exception {
        return reader.getString("COLUMN_NAME");
    }

    /**
     * Maps one DatabaseMetaData.getColumns row to a ColumnInfo. Missing catalog, schema or table
     * columns fall back to the arguments. A missing DATA_TYPE becomes -99 and so VARCHAR after
     * normalizeSqlType, and a missing COLUMN_SIZE becomes 2000. A column is a key when its name is
     * in keys, compared with List.contains and so case-sensitively.
     */
    protected ColumnInfo readColumnInfo(RowReader reader, List<String> keys, String catalog, String schema, String table) throws Exception {
        String tableCatalog = reader.getStringOr("TABLE_CAT", catalog);
        String tableSchema = reader.getStringOr("TABLE_SCHEM", schema);
        String tableName = reader.getStringOr("TABLE_NAME", table);
        String columnName = reader.getString("COLUMN_NAME");
        int originalDataType = reader.getIntOr("DATA_TYPE", -99);
        int dataType = this.normalizeSqlType(originalDataType);
        int columnSize = reader.getIntOr("COLUMN_SIZE", 2000);
        String originIsSearchable = this.getTrueLiteral(originalDataType, "");

        // The attribute list holds alternating name and value entries: SystemDataType with the
        // normalized type's name, then isSearchable with the provider's literal.
        List originalAttributes = new ArrayList<>();
        originalAttributes.add("SystemDataType");
        originalAttributes.add(typeNameOf(dataType));
        originalAttributes.add("isSearchable");
        originalAttributes.add(originIsSearchable);

        boolean isGeneratedColumn = StringUtils.toBoolean(reader.getString("IS_GENERATEDCOLUMN"), false);

        // Nullability takes the IS_NULLABLE text first and falls back to comparing NULLABLE with
        // columnNullable. IS_GENERATEDCOLUMN and IS_AUTOINCREMENT default to false when their text
        // gives no boolean.
        return new ColumnInfo(reader.getInt("ORDINAL_POSITION"), tableCatalog, tableSchema, tableName, columnName, dataType, 0, columnSize,
                TypeSizes.resolvePrecision(dataType, columnSize), reader.getInt("DECIMAL_DIGITS"), isGeneratedColumn, true, false,
                StringUtils.toBoolean(reader.getString("IS_NULLABLE"), reader.getInt("NULLABLE") == DatabaseMetaData.columnNullable), reader.getBoolean("ISREADONLY"),
                keys.contains(columnName), StringUtils.toBoolean(reader.getString("IS_AUTOINCREMENT"), false), reader.getString("REMARKS"), null,
                originalAttributes);
    }

    /**
     * Takes the schema from PROCEDURE_SCHEM, or the requested schema when that is blank. The
     * catalog always comes from the argument, which readProcedures fills from PROCEDURE_CAT.
     */
    protected ProcedureInfo readProcedureInfo(RowReader reader, String catalog, String schema) throws Exception {
        String procedure = reader.getString("PROCEDURE_NAME");

        return new ProcedureInfo(catalog, StringUtils.defaultIfBlank(reader.getString("PROCEDURE_SCHEM"), schema), procedure,
                reader.getString("PROCEDURE_TYPE"), reader.getString("REMARKS"), null);
    }

    /**
     * Maps one getProcedureColumns row. COLUMN_TYPE keeps the DatabaseMetaData procedure column
     * kind, defaulting to procedureColumnUnknown, and resolveProcedureParams later turns it into a
     * direction.
     */
    protected ProcedureParameterInfo readProcedureParameter(RowReader reader, String catalog, String schema, String procedure) throws Exception {
        String procName = reader.getString("PROCEDURE_NAME");
        String schemaName = reader.getStringOr("PROCEDURE_SCHEM", schema);
        String paramName = reader.getString("COLUMN_NAME");
        int paramType = this.normalizeSqlType(reader.getIntOr("DATA_TYPE", -99));
        int size = reader.getIntOr("COLUMN_SIZE", 2000);
        int columnType = reader.getIntOr("COLUMN_TYPE", DatabaseMetaData.procedureColumnUnknown);

        // The composite name joins catalog, schema, procedure and the @-prefixed parameter name in
        // brackets, for example [db].[dbo].[getOrder].[@id].
        return new ProcedureParameterInfo(reader.getInt("ORDINAL_POSITION"),
                StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[] {catalog, schemaName, procName, paramName}), catalog, schemaName,
                procName, paramName, columnType, paramType, size, TypeSizes.resolvePrecision(paramType, size), reader.getInt("SCALE"),
                StringUtils.toBoolean(reader.getString("IS_NULLABLE"), reader.getInt("NULLABLE") == DatabaseMetaData.procedureNullable), false, typeNameOf(paramType),
                reader.getString("REMARKS"), null);
    }

    /**
     * Hook that returns SQL selecting the last identity value. It returns null here, which makes
     * createEmptyResult return null for identity queries.
     */
    protected String buildIdentityValueSql(String columnName, String catalog, String schema, String table) throws Exception {
        return null;
    }

    /**
     * Binds a plain query parameter at a 1-based index. The value is converted using the
     * parameter's declared type code, while setParam gets the mapped code.
     */
    protected void bindQueryParam(PreparedStatement cmd, QueryParam param, int index) throws Exception {
        this.log(StringUtils.format("Invoking addQueryParam. Name:{0}, Value:{1}", new String[] {param.getName(), param.getValueText()}), 5);

        this.setParam(cmd, index, null, this.mapTypeCode(param.getDataType()), this.convertParamValue(param, param.getDataType()), param.getDirection());
    }

    /**
     * Binds a procedure parameter after giving it a name: its own name, else the metadata name,
     * else p plus the index. The third unnamed parameter without metadata therefore becomes p3.
     * The chosen name is written back to the parameter only when it had none.
     */
    protected void bindProcedureParam(PreparedStatement cmd, QueryParam param, ProcedureParameterInfo dbParam, int index) throws Exception {
        this.log(StringUtils.format("Invoking addSPParam. Name:{0}, Value:{1}", new String[] {param.getName(), param.getValueText()}), 5);

        String name = param.getName();
        if (StringUtils.isBlank(name) && dbParam != null) {
            name = dbParam.getName();
        }

        if (StringUtils.isBlank(name)) {
            name = "p" + index;
        }
        if (StringUtils.isBlank(param.getName())) {
            param.setName(name);
        }

        // Here the mapped type code drives both the conversion and the binding.
        int sqlType = this.mapTypeCode(param.getDataType());
        this.setParam(cmd, index, null, sqlType, this.convertParamValue(param, sqlType), param.getDirection());
    }

    /**
     * Sets the forwarding target for the public operations.
     */
    protected void setDelegate(RealDbDataAccess delegate) {
        this.delegate = delegate;
    }

    protected RealDbDataAccess getDelegate() {
        return this.delegate;
    }

    /**
     * Opens with schema info fetched, so the auto-commit state and the driver details are read.
     * Calling it on an object that is already open fails inside openConnection.
     */
    @Override
    public void open() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.open();
            return;
        }

        // Recorded before opening, so the cleanup below knows whether the connection existed
        // before this call.
        boolean alreadyOpen = this.connection != null;
        try {
            this.openConnection(true);
        }
        catch (Exception ex) {
            this.logWithLevel(1, "Opening connection is failed. Error: {0}", new Object[] {StringUtils.errorMessage(ex)});

            // A failed open closes and forgets only a connection this object owns and this open
            // made. A borrowed or already open connection is left open and stays assigned. The
            // original exception is always rethrown.
            if (this.ownsConnection && this.connection != null && !alreadyOpen) {
                try {
                    this.connection.close();
                }
                catch (Exception closeEx) {
                }
                finally {
                    this.connection = null;
                }
            }

            throw ex;
        }
    }

    /**
     * Connects and builds the per-connection state in a fixed order. The interceptor may supply a
     * connection. The data connection is then expanded and read for timeout, provider and
     * connection string. The driver is created and, unless a connection already exists, asked to
     * connect. Last come the connection properties, dialect, identifier rules, data types and
     * three flags. With fetchSchemaInfo false, as validateConnection uses it, auto-commit is not
     * read and the driver log line is skipped.
     */
    protected void openConnection(boolean fetchSchemaInfo) throws Exception {
        // Refuses a second open, so an existing connection is never silently replaced.
        if (this.connection != null) {
            throw new Exception("The connection is opened.");
        }

        if (this.connectionInterceptor != null) {
            // The wrapper starts with the current connection, null at this point. The interceptor
            // may fill in a connection along with the ownership and auto-commit flags.
            ConnectionWrapper connWrapper = new ConnectionWrapper(this.connection);
            this.connectionInterceptor.intercept(connWrapper);

            this.connection = connWrapper.connection;
            this.ownsConnection = connWrapper.ownsConnection;
            this.autoCommitSupported = connWrapper.autoCommitSupported;
        }
        else {
            // Without an interceptor this object creates the connection itself, so it owns it and
            // may read auto-commit.
            this.ownsConnection = true;
            this.autoCommitSupported = true;
        }

        // This check comes after the interceptor has run, so the interceptor is called even when
        // the open then fails here.
        if (this.dataConnection == null) {
            throw this.createException("IDataConnection must be set.");
        }

        // Option-style connection details are turned into a property-based connection. That
        // connection replaces the field for this and all later opens.
        if (this.dataConnection instanceof ConnectionOptions) {
            this.dataConnection = this.buildConnection((ConnectionOptions) this.dataConnection);
        }

        this.commandTimeout = StringUtils.parseInt(this.dataConnection.getProperty("commandtimeout"), 30);

        // The provider name and the connection string each fall back to a cache-prefixed property
        // when blank.
        String driverName = this.dataConnection.getProperty("providername");
        if (StringUtils.isBlank(driverName)) {
            driverName = this.dataConnection.getProperty("cacheprovider");
        }
        String connectionString = this.dataConnection.getProperty("connectionstring");
        if (StringUtils.isBlank(connectionString)) {
            connectionString = this.dataConnection.getProperty("cacheconnection");
        }
        this.driver = this.createDriver(driverName, connectionString, null);
        // A non-empty global setting lists alternative query processors separated by semicolons;
        // they are passed to the driver.
        String altQueryProcessor = DriverSettings.current.getString(DriverOption.AltQueryProcessor);
        if (altQueryProcessor.length() > 0) {
            String[] paths = StringUtils.split(altQueryProcessor, true, ';');
            this.driver.setAltQueryProcessors(paths);
        }

        // Skipped when the interceptor supplied a connection, which is then reused as it is.
        if (this.connection == null) {
            ProviderPath providerPath = null;
            String sProviderPath = this.dataConnection.getProperty("providerpath");
            if (!StringUtils.isBlank(sProviderPath)) {
                providerPath = ProviderPath.parse(sProviderPath);
            }

            Properties props = new Properties();
            if (this.getCapabilities().supportsSysTables && this.customLog != null) {
                props.put("CustomizedLog", this.customLog);
            }

            this.connection = this.driver.connect(connectionString, providerPath, props);
            // A driver that returns null instead of throwing is turned into an exception, logged
            // first when a logger exists.
            if (this.connection == null) {
                if (this.dataConnection != null && this.dataConnection.getLogger() != null) {
                    this.logWithLevel(1, "Create Connection failed. The connection is null. Driver: {0}.", new Object[] {this.driver.getDriverName()});
                }
                throw this.createException(StringUtils.format("Create Connection failed. The connection is null. Driver: {0}.", new String[] {this.driver.getDriverName()}));
            }
            this.logWithLevel(1, "The connection is open.", new Object[0]);
            // Subclass hook that runs on each new connection before auto-commit is read.
            this.onConnected(this.connection);
            if (fetchSchemaInfo && this.autoCommitSupported) {
                this.logConnected();
                this.autoCommit = this.connection.getAutoCommit();
            }
        }
        else {
            this.logWithLevel(1, "The connection is reused.", new Object[0]);
        }

        if (this.connectionProperties == null) {
            if (StringUtils.isBlank(connectionString)) {
                this.connectionProperties = new Hashtable<>();
            }
            else {
                this.connectionProperties = this.parseConnectionProperties(connectionString);
            }
        }

        // These steps come after the driver exists, because createIdentifierRules reads the
        // driver's rules. findDataType depends on the aliases folded in here.
        this.dialect = this.createDialect();
        this.identifierCaseRules = this.createIdentifierRules();
        this.dataTypes = this.createDataTypeList();
        DataTypeInfo.foldAliases(this.dataTypes);

        // GMT storage defaults to off; it decides how convertValue treats date-time values.
        this.storeGmtDateTime = StringUtils.toBoolean(this.getConnectionProperty("storegmtdatetime"), false);
        // The property defaults to true.
        this.storeValueAsCaseSensitive = StringUtils.toBoolean(this.getConnectionProperty("storevalueascasesensitive"), true);
        this.useUnicodeString = StringUtils.toBoolean(this.getConnectionProperty("useunicodestring"), true);
    }

    /**
     * Closes only an owned connection that is still open. The field is always cleared in finally,
     * so even after a close error the object can be opened again.
     */
    @Override
    public void close() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.close();
            return;
        }

        // Runs first so the batch's prepared statement is closed while its connection is still
        // open.
        if (this.batchManager != null) {
            this.batchManager.clearBatch();
        }

        try {
            if (this.ownsConnection && this.connection != null && !this.connection.isClosed()) {
                this.connection.close();
            }
        }
        finally {
            this.connection = null;
        }
        this.logWithLevel(1, "The connection is disconnected.", new Object[0]);
    }

    /**
     * Runs a connection check and reports any failure as a TestConnectionException carrying the
     * root message. The check opens lazily through ensureConnected. It then calls a public
     * no-argument testConnection method on the driver connection's class when that class has one;
     * a class without it counts as success.
     */
    @Override
    public void testConnection() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.testConnection();
            return;
        }

        Throwable exception = null;
        try {
            this.ensureConnected();

            this.log("Invoking testConnection", 5);

            Method method = null;
            try {
                // A failed lookup only leaves method null.
                method = this.connection.getClass().getMethod("testConnection");
            }
            catch (Throwable ex) {
            }
            if (method != null) {
                method.invoke(this.connection);
            }

            this.log("Success testConnection. ", 5);
        }
        catch (Throwable ex) {
            // Reflection wraps the method's own exception, so its cause is reported instead.
            if (ex instanceof InvocationTargetException) {
                exception = ex.getCause();
            }
            else {
                exception = ex;
            }
        }
        finally {
            // The throw sits in finally, so every failure caught above becomes a
            // TestConnectionException carrying only the message text.
            if (exception != null) {
                this.log("Error testConnection. ERROR:" + StringUtils.errorMessage(exception), 5);
                throw new TestConnectionException("Test Connection: " + StringUtils.errorMessage(exception));
            }
        }
    }

    /**
     * Fetches catalog and schema on first use and then returns the cached schema on every later
     * call.
     */
    public String getCurrentSchema() throws Exception {
        if (this.catalogAndSchema == null) {
            this.catalogAndSchema = this.fetchCatalogAndSchema();
        }

        return this.catalogAndSchema[1];
    }

    /**
     * Without sys table support the pair is two nulls, so getCurrentSchema returns null.
     */
    protected String[] fetchCatalogAndSchema() throws Exception {
        if (this.getCapabilities().supportsSysTables) {
            return this.querySysCatalogAndSchema();
        }

        return new String[] {null, null};
    }

    /**
     * Reads in two passes on the current connection. First, sys_options says which connection
     * property names hold the catalog and the schema, with catalog and schema as defaults. Then
     * sys_connection_properties is scanned for rows with those names. For example, a sys_options
     * row SchemaProperty with Value DefaultSchema makes the schema come from the property row
     * named DefaultSchema.
     */
    protected String[] querySysCatalogAndSchema() throws Exception {
        Connection conn = this.getConnection();

        String catalogProp = "catalog";
        String schemaProp = "schema";

        String queryString = "select * from sys_options";

        Statement statement = null;
        ResultSet resultSet = null;
        try {
            statement = conn.createStatement();
            resultSet = statement.executeQuery(queryString);

            while (resultSet.next()) {
                // A blank Value keeps the default property name.
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), "CatalogProperty")) {
                    catalogProp = StringUtils.defaultIfBlank(resultSet.getString("Value"), catalogProp);
                }
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), "SchemaProperty")) {
                    schemaProp = StringUtils.defaultIfBlank(resultSet.getString("Value"), schemaProp);
                }
            }
        }
        catch (Exception ex) {
            // Query errors are logged and rethrown, while errors while closing are only logged.
            this.log("Failed to get the sys_options info, error message: " + StringUtils.errorMessage(ex), 3);
            throw ex;
        }
        finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex) {
                this.log("Failed to close the result set after getting the sys_options info, error message: " + StringUtils.errorMessage(ex), 3);
            }
        }

        // The statement and result set variables are reused; the finally above has already closed
        // the first pair.
        queryString = "select * from sys_connection_properties";

        try {
            statement = conn.createStatement();
            resultSet = statement.executeQuery(queryString);

            String catalog = null;
            String schema = null;
            while (resultSet.next()) {
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), catalogProp)) {
                    catalog = StringUtils.defaultIfBlank(resultSet.getString("Value"), null);
                    // continue skips the schema test once a row has matched the catalog property
                    // name.
                    continue;
                }
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), schemaProp)) {
                    schema = StringUtils.defaultIfBlank(resultSet.getString("Value"), null);
                }
            }

            return new String[] {catalog, schema};
        }
        catch (Exception ex) {
            this.log("Failed to get the sys_connection_properties info, error message: " + StringUtils.errorMessage(ex), 3);
            throw ex;
        }
        finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            }
            catch (Exception ex) {
                this.log("Failed to close the result set after getting the sys_connection_properties info, error message: " + StringUtils.errorMessage(ex), 3);
            }
        }
    }

    /**
     * Returns null unless a delegate supplies catalogs; the same holds for getSchemas below.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getCatalogs();
        }

        return null;
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getSchemas(catalog);
        }

        return null;
    }

    /**
     * Lists tables and views through DatabaseMetaData with one query per requested type, putting
     * tables before views. A null type list means both; types other than TABLE and VIEW, matched
     * ignoring case, are ignored. When a table name is given, the result is narrowed to the first
     * case-insensitive match, or to an empty array.
     */
    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getTables(catalog, schema, table, tableTypes);
        }

        this.ensureConnected();

        this.log(StringUtils.format("Invoking getTables({0}, {1})", new String[] {catalog, schema}), 5);

        TableInfo[] tables = new TableInfo[0];
        TableInfo[] views = new TableInfo[0];

        if (tableTypes == null) {
            tableTypes = new String[] {"TABLE", "VIEW"};
        }

        for (int i = 0; i < tableTypes.length; i++) {
            if (StringUtils.equalsIgnoreCase("TABLE", tableTypes[i])) {
                tables = this.listTables(catalog, schema, true);
            }

            if (StringUtils.equalsIgnoreCase("VIEW", tableTypes[i])) {
                views = this.listTables(catalog, schema, false);
            }
        }

        TableInfo[] result = this.concatTables(tables, views);

        if (!StringUtils.isBlank(table)) {
            for (TableInfo t : result) {
                if (StringUtils.equalsIgnoreCase(t.getName(), table)) {
                    return new TableInfo[] {t};
                }
            }
            return new TableInfo[0];
        }

        return result;
    }

    /**
     * Fetches the table's primary key column names first, so each column can be flagged as a key,
     * then reads the table's columns. The column argument does not narrow the result.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getColumns(catalog, schema, table, column);
        }

        this.ensureConnected();

        this.log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] {catalog, schema, table}), 2);

        List keys = this.getPrimaryKeyColumnsFor(catalog, schema, table);

        return this.readColumns(new RowReader(this.connection.getMetaData().getColumns(catalog, schema, table, null)), keys, catalog, schema, table);
    }

    /**
     * Reads key rows in the driver's order. Catalog and schema are passed on for overrides of
     * readPrimaryKeyInfo.
     */
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getPrimaryKeys(catalog, schema, table);
        }

        this.ensureConnected();

        return this.readPrimaryKeys(new RowReader(this.connection.getMetaData().getPrimaryKeys(catalog, schema, table)), catalog, schema);
    }

    /**
     * refType 1 reads the keys this table imports, meaning its own foreign keys. Any other value
     * reads the keys that other tables hold against it.
     */
    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int refType) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getForeignKeys(catalog, schema, table, refType);
        }

        this.ensureConnected();

        RowReader reader;
        if (refType == 1) {
            reader = new RowReader(this.connection.getMetaData().getImportedKeys(catalog, schema, table));
        }
        else {
            reader = new RowReader(this.connection.getMetaData().getExportedKeys(catalog, schema, table));
        }

        return this.readForeignKeys(reader, catalog, schema);
    }

    /**
     * Requests all indexes, not only unique ones, and allows approximate statistics; these are the
     * false and true arguments of getIndexInfo.
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getIndexes(catalog, schema, table);
        }

        this.ensureConnected();

        this.log(StringUtils.format("Invoking getIndexes({0}, {1}, {2})", new String[] {catalog, schema, table}), 5);

        RowReader rowReader = new RowReader(this.connection.getMetaData().getIndexInfo(catalog, schema, table, false, true));
        if (rowReader == null) {
            this.log("Success getIndexes. Count: <Empty>.", 5);
            return null;
        }

        return this.readIndexes(rowReader, catalog, schema);
    }

    /**
     * The metadata call lists every procedure in the catalog and schema. readProcedures then keeps
     * only those whose name matches procName ignoring case, or all of them when procName is blank.
     */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procName) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getProcedures(catalog, schema, procName);
        }

        this.ensureConnected();

        this.log(StringUtils.format("Invoking getProcedures({0}, {1}, {2})", new String[] {catalog, schema, procName}), 5);

        return this.readProcedures(new RowReader(this.connection.getMetaData().getProcedures(catalog, schema, null)), catalog, schema, procName);
    }

    /**
     * Here the procedure name is passed as the metadata pattern, and every column of that
     * procedure is returned.
     */
    @Override
    public ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procName) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getProcedureParameters(catalog, schema, procName);
        }

        this.ensureConnected();

        this.log(StringUtils.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[] {catalog, schema, procName}), 5);

        return this.readProcedureParameters(new RowReader(this.connection.getMetaData().getProcedureColumns(catalog, schema, procName, null)), catalog, schema, procName);
    }

    /**
     * Runs one command and returns its result. The SQL comes either from the parsed command,
     * rendered by buildQueryString, or as raw text in pass-through mode. Command type 4 is a
     * stored procedure call: its parameters may be re-resolved from metadata, and its text is
     * wrapped as a JDBC call. A CallableStatement serves calls and escaped text the driver cannot
     * take, a PreparedStatement serves commands with parameters, and a plain Statement serves the
     * rest.
     */
    @Override
    public DataResult execute(StatementHandle cmdHandle, ParamList params, int capacity) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.execute(cmdHandle, params, capacity);
        }

        QueryCommand cmd = cmdHandle.getCommand();

        TableName table = null;
        // The statement's table lets validateConnection skip the closed check for the sys_
        // metadata tables.
        if (cmd.getText() != null && cmd.getText().getStatement() != null) {
            table = cmd.getText().getStatement().getTable();
        }
        this.validateConnection(table);

        Statement cmdInternal;
        String queryString;

        // Pass-through applies when the handle asks for it or the data connection's
        // QueryPassthrough property is true.
        if (!cmdHandle.isPassThrough() && !StringUtils.toBoolean(this.dataConnection.getProperty("QueryPassthrough"), false)) {
            queryString = this.buildQueryString(cmd);

            if (cmd.getCommandType() == 4) {
                // Validation is on unless validatestoredprocedureparameters is false. When on, the
                // caller's parameters are replaced by ones built from the procedure's metadata, in
                // metadata order.
                if (StringUtils.toBoolean(this.getConnectionProperty("validatestoredprocedureparameters"), true)) {
                    params = this.resolveProcedureParams(queryString, params);
                }

                // Wrapping comes after resolution, so the placeholder count matches the resolved
                // list.
                queryString = this.wrapCallStatement(queryString, params);
            }
        }
        else {
            // Pass-through text is sent exactly as given; blank text is rejected.
            if (StringUtils.isBlank(cmd.getText().getSql())) {
                throw ErrorFactory.create(this.getProviderName(), "The query string is empty.", new Object[0]);
            }
            queryString = cmd.getText().getSql();
            this.log("Invoking PassThrough query. SQL: " + queryString, 5);
        }

        if (cmd.getText() != null && cmd.getText().getSelect() != null) {
            SelectQuery query = cmd.getText().getSelect();

            // Queries on sys_datatypes are answered from the local type list without touching the
            // database.
            if (this.isDataTypeTable(query.getTableName())) {
                return this.getDataTypeResult(cmd.getText(), params, capacity);
            }

            // An identity query is answered from lastResultTable and does not run its own SQL.
            if (query.isIdentityQuery()) {
                return this.createEmptyResult(this.lastResultTable);
            }
        }

        // calls and escaped statements the driver cannot handle natively go through a CallableStatement
        if (cmd.getCommandType() == 4
            || (cmd.getText().hasEscape() && !this.getCapabilities().supportsEscapes)) {
            cmdInternal = this.connection.prepareCall(queryString);
        }
        else if (params != null && params.size() > 0) {
            cmdInternal = this.connection.prepareStatement(queryString);
        }
        else {
            cmdInternal = this.connection.createStatement();
        }
        // A positive handle timeout wins; zero or less falls back to commandTimeout.
        if (cmdHandle.getTimeout() > 0) {
            this.setQueryTimeout(cmdInternal, cmdHandle.getTimeout());
        }
        else {
            this.setQueryTimeout(cmdInternal, this.commandTimeout);
        }

        if (params != null && params.size() > 0) {
            if (cmd.getCommandType() == 4
                || (cmd.getText().hasEscape() && !this.getCapabilities().supportsEscapes)) {

                // dbParams is read at the same positions as params, so it must hold at least
                // params.size() entries. getProcedureParams returns an all-null array of that size
                // when validation is off.
                ProcedureParameterInfo[] dbParams = this.getProcedureParams(cmd, params);

                for (int i = 0; i < params.size(); i++) {
                    // JDBC parameter indexes are 1-based.
                    this.bindProcedureParam((PreparedStatement) cmdInternal, params.get(i), dbParams[i], i + 1);
                }
            }
            else {
                for (int i = 0; i < params.size(); i++) {
                    this.bindQueryParam((PreparedStatement) cmdInternal, params.get(i), i + 1);
                }
            }
        }

        if (cmd.getCommandType() == 4
            || (cmd.getText().hasEscape() && !this.getCapabilities().supportsEscapes)) {

            // The CallResult keeps the statement and the parameters so it can read output values
            // later.
            return new CallResult((CallableStatement) cmdInternal, params, this);
        }

        // Data-changing and DDL kinds return a row count. Every other kind, SELECT included, goes
        // to the result-set branch.
        boolean returnsRowCount = false;
        if (cmd.getText().getKind() == QueryKind.INSERT
            || cmd.getText().getKind() == QueryKind.UPDATE
            || cmd.getText().getKind() == QueryKind.UPSERT
            || cmd.getText().getKind() == QueryKind.DELETE
            || cmd.getText().getKind() == QueryKind.CREATE
            || cmd.getText().getKind() == QueryKind.ALTERTABLE
            || cmd.getText().getKind() == QueryKind.DROP
            || cmd.getText().getKind() == QueryKind.REPLICATE
            || cmd.getText().getKind() == QueryKind.CACHE
            || cmd.getText().getKind() == QueryKind.CHECKCACHE) {
            returnsRowCount = true;
        }

        if (returnsRowCount) {
            int recordsEffected;

            try {
                if (cmdInternal instanceof PreparedStatement) {
                    ((PreparedStatement) cmdInternal).execute();
                }
                else {
                    cmdInternal.execute(queryString);
                }
                // The driver may report -1 here when it has no count.
                recordsEffected = cmdInternal.getUpdateCount();
            }
            catch (Exception ex) {
                this.log(StringUtils.format("Failed to execute {0}, {1}.", new String[] {queryString, StringUtils.errorMessage(ex)}), 1);

                throw ex;
            }
            finally {
                // The statement is closed whether execution succeeds or fails.
                if (cmdInternal != null) {
                    try {
                        cmdInternal.close();
                    }
                    catch (Exception ex) {
                        this.log(StringUtils.format("Failed to close statement {0}, {1}.", new String[] {queryString, StringUtils.errorMessage(ex)}), 1);
                    }
                }
            }

            // lastResultTable is only updated while auto-commit is on.
            if (cmd.getText().getStatement() != null && this.autoCommit) {
                this.lastResultTable = cmdHandle.getCommand().getText().getStatement().getTable();
            }

            this.log(StringUtils.format("Succeed to execute {0}, RowsAffected: {1}.", new String[] {queryString, recordsEffected + ""}), 5);

            return new UpdateResult(recordsEffected, null);
        }
        else {
            try {
                if (cmdInternal instanceof PreparedStatement) {
                    ((PreparedStatement) cmdInternal).execute();
                }
                else {
                    cmdInternal.execute(queryString);
                }

                // A statement that runs but returns no result set reports -1 affected rows, and
                // its statement is closed.
                ResultSet resultSet = cmdInternal.getResultSet();
                if (resultSet == null) {
                    cmdInternal.close();
                    return new UpdateResult(-1, null);
                }

                this.log(StringUtils.format("Succeed to execute {0}.", new String[] {queryString}), 5);

                // The statement stays open on success; the CursorResult is given it together with
                // the result set.
                return new CursorResult(cmdInternal, resultSet, cmd.getText().getStatement(), -1, this);
            }
            catch (Exception ex) {
                this.log(StringUtils.format("Failed to execute {0}, {1}.", new String[] {queryString, StringUtils.errorMessage(ex)}), 1);

                if (cmdInternal != null) {
                    try {
                        cmdInternal.close();
                    }
                    catch (Exception e) {
                        this.log(StringUtils.format("Failed to execute {0}, {1}.", new String[] {queryString, StringUtils.errorMessage(ex)}), 1);
                    }
                }
                throw ex;
            }
        }
    }

    /**
     * Wraps the command in a handle tied to this object's data connection. No JDBC statement is
     * made until execute.
     */
    @Override
    public StatementHandle createStatement(QueryCommand cmd) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.createStatement(cmd);
        }

        return new StatementHandleImpl(this.dataConnection, cmd);
    }

    /**
     * Returns null unless a delegate provides rows.
     */
    @Override
    public RowSource openResult(StatementHandle cmd) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.openResult(cmd);
        }

        return null;
    }

    /**
     * Does no work here beyond forwarding to a delegate, and releaseTable below does the same.
     */
    public void prepareTable(TableName name) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.prepareTable(name);
            return;
        }
    }

    public void releaseTable(TableName name) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.releaseTable(name);
            return;
        }
    }

    /**
     * This base class provides no value formatter.
     */
    public ValueFormatter getSqlWriter() {
        return null;
    }

    /**
     * The provider's metadata cache; this layer keeps none and reads metadata through.
     */
    public MetadataCache getMetadataCache(boolean forceRefill, boolean loadIndexes, boolean loadKeys) {
        return new NoCacheMetadata(this);
    }

    /**
     * Copies rows from a result into a table through the bulk writer, after choosing a transfer
     * mode the connection can perform. Adjustments are made on the copy returned by
     * options.copy(). Without incremental mode, temp-table mode 4 is tried; if its capabilities
     * are missing, incremental mode is forced and logged. With incremental mode the writer is set
     * to mode 0. Unless mode 4 was accepted, the writer's mode is checked and a failure is thrown.
     */
    @Override
    public TransferResult transfer(DataResult fromTable, TableName toTable, TransferOptions options) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.transfer(fromTable, toTable, options);
        }

        if (this.bulkWriter == null) {
            this.bulkWriter = this.createBulkWriter();
        }

        TransferOptions transferOptions = options.copy();

        ConnectionCapabilities capabilities = this.getCapabilities();

        // Mode flag 4 is the delete-fetch case, so it asks for bulkdelete support; other transfers
        // ask for bulkinsert. A null operation list allows either.
        if (transferOptions.hasMode(4)) {
            transferOptions.bulkOperation = capabilities.supportedOperations == null || StringUtils.indexOf(capabilities.supportedOperations, "bulkdelete") > -1;
        }
        else {
            transferOptions.bulkOperation = capabilities.supportedOperations == null || StringUtils.indexOf(capabilities.supportedOperations, "bulkinsert") > -1;
        }

        boolean modeChecked = false;

        ((BulkWriterImpl) this.bulkWriter).setPreferredMode(options.preferredMode);
        // Read just after setPreferredMode and before any setTransferMode call below, so it holds
        // the writer's mode for the preferred setting.
        int writerTransferMode = ((BulkWriterImpl) this.bulkWriter).getTransferMode();

        if (!transferOptions.incrementalMode) {
            Exception ex = this.checkTransferCapabilities(4, transferOptions);
            if (ex == null) {
                ((BulkWriterImpl) this.bulkWriter).setTransferMode(4);
                modeChecked = true;
            }
            else {
                transferOptions.incrementalMode = true;

                // The capability message is kept in the level 2 diagnostic log, and the transfer
                // carries on incrementally.
                this.logWithContext(2,
                        DbLogLevels.DIAGNOSTIC.forConnection(this.getUserConnectionId()),
                        "Forced to apply the 'INCREMENTAL MODE' option. {0}",
                        new Object[] {StringUtils.errorMessage(ex)});
            }
        }
        else {
            ((BulkWriterImpl) this.bulkWriter).setTransferMode(0);
        }

        if (!modeChecked) {
            Exception ex = this.checkTransferCapabilities(writerTransferMode, transferOptions);
            if (ex != null) {
                throw ex;
            }
        }

        return this.bulkWriter.transfer(fromTable, toTable, transferOptions);
    }

    /**
     * Returns the cached flag rather than asking the driver.
     */
    @Override
    public boolean isAutoCommit() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.isAutoCommit();
        }

        return this.autoCommit;
    }

    /**
     * Changes auto-commit on the open connection and records the new value. A failure with
     * SQLState S1011 is ignored and the flag is still recorded. Any other SQLException propagates
     * and leaves the flag unchanged.
     */
    @Override
    public void setAutoCommit(boolean value) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.setAutoCommit(value);
            return;
        }

        this.ensureConnected();

        try {
            this.connection.setAutoCommit(value);
        }
        catch (SQLException ex) {
            if (!"S1011".equals(ex.getSQLState())) {
                throw ex;
            }
        }

        this.autoCommit = value;
    }

    public void beginTransaction() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.beginTransaction();
            return;
        }

        this.ensureConnected();

        // Turns auto-commit off, so that commit() or rollback() ends the transaction.
        this.log("Invoking beginTransaction. SQL: ", 5);
        this.setAutoCommit(false);
    }

    /**
     * Commits on the current connection, opening one lazily through ensureConnected if none
     * exists; rollback below works the same way.
     */
    @Override
    public void commit() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.commit();
            return;
        }

        this.ensureConnected();

        this.log("Invoking commitTransaction. ", 5);
        this.connection.commit();
    }

    @Override
    public void rollback() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.rollback();
            return;
        }

        this.ensureConnected();

        this.log("Invoking rollbackTransaction. ", 5);
        this.connection.rollback();
    }

    @Override
    public void setTransactionIsolation(int transactionIsolation) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.setTransactionIsolation(transactionIsolation);
            return;
        }

        this.ensureConnected();

        this.transactionIsolation = transactionIsolation;

        // map the isolation flag to the JDBC isolation level
        int level = 0;
        switch (transactionIsolation) {
            case 256:
                level = Connection.TRANSACTION_READ_UNCOMMITTED;
                break;
            case 4096:
                level = Connection.TRANSACTION_READ_COMMITTED;
                break;
            case 65536:
                level = Connection.TRANSACTION_REPEATABLE_READ;
                break;
            case 1048576:
                level = Connection.TRANSACTION_SERIALIZABLE;
                break;
            default:
                break;
        }
        // An unmapped flag keeps the driver's level.
        if (level != 0) {
            this.connection.setTransactionIsolation(level);
        }
    }

    @Override
    public void releaseResources() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.releaseResources();
            return;
        }
    }

    /**
     * Only handles created by createStatement are released; other handle types are left alone.
     */
    @Override
    public void closeStatement(StatementHandle cmdHandle) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.closeStatement(cmdHandle);
            return;
        }

        if (cmdHandle instanceof StatementHandleImpl) {
            ((StatementHandleImpl) cmdHandle).release();
        }
    }

    /**
     * Builds one default capability object on first use, listing DDL, DML, bulk, ORDERBY and LIMIT
     * operations. It returns that same object afterwards, so changes made to it are seen by later
     * calls.
     */
    @Override
    public ConnectionCapabilities getCapabilities() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getCapabilities();
        }

        if (this.capabilities == null) {
            this.capabilities = new ConnectionCapabilities();

            this.capabilities.supportedOperations = new String[] {"CREATE", "ALTER", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT",
                    "BULKUPDATE", "BULKDELETE", "ORDERBY", "LIMIT"};
        }

        return this.capabilities;
    }

    /**
     * No alternate source is offered here.
     */
    @Override
    public ConnectionSource getSource() throws Exception {
        return null;
    }

    /**
     * A fresh empty table is returned, not stored, while none has been parsed.
     */
    @Override
    public Hashtable getConnectionProperties() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getConnectionProperties();
        }

        if (this.connectionProperties == null) {
            return new Hashtable<>();
        }

        return this.connectionProperties;
    }

    /**
     * Reads the database version once per object and caches it. It needs an open connection and
     * does not open one.
     */
    public ServerVersion getServerVersion() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getServerVersion();
        }

        if (this.connection == null) {
            throw new RealDbException("RealDBException", "The connection is not open.");
        }
        if (this.serverVersion == null) {
            this.serverVersion = new ServerVersion(this.connection.getMetaData().getDatabaseMajorVersion(), this.connection.getMetaData().getDatabaseMinorVersion());
        }

        return this.serverVersion;
    }

    /**
     * Gives the userconnectionid property, or an empty string when it is absent; the log calls tag
     * their contexts with it.
     */
    public String getUserConnectionId() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getUserConnectionId();
        }

        String connectionId = this.getConnectionProperty("userconnectionid");
        return connectionId == null ? "" : connectionId;
    }

    public int getLogLevel() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getLogLevel();
        }

        return this.logLevel;
    }

    @Override
    public void setLogLevel(int value) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.setLogLevel(value);
            return;
        }

        this.logLevel = value;
    }

    /**
     * Returns null unless a delegate provides options; beginScope below follows the same rule.
     */
    public StatementOptions createStatementOptions(TransferOptions options) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.createStatementOptions(options);
        }

        return null;
    }

    public TransactionScope beginScope(boolean fetchSchemaInfo, boolean noTransaction, boolean newConnection) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.beginScope(fetchSchemaInfo, noTransaction, newConnection);
        }

        return null;
    }

    /**
     * Runs validateConnection with no table, so a closed connection is always reported.
     */
    public void ensureConnected() throws Exception {
        this.validateConnection(null);
    }

    /**
     * Makes sure a connection exists before use. With no connection it opens one without fetching
     * schema info, so auto-commit is not read from the driver in that case. With a connection, it
     * reports a closed one as an error. The exception is a target table among the six sys_
     * metadata tables listed below, which skips that check.
     */
    public void validateConnection(TableName table) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.validateConnection(table);
            return;
        }

        // Missing connection details fail at once, with the provider name in the message.
        if (this.dataConnection == null) {
            throw ErrorFactory.create(this.getProviderName(), "The '{0}' connection is not opened", new Object[] {this.getProviderName()});
        }

        if (this.connection == null) {
            this.openConnection(false);
        }
        else if (table == null
                || (!StringUtils.equalsIgnoreCase(table.getName(), "sys_connection_props")
                        && !StringUtils.equalsIgnoreCase(table.getName(), "sys_connection_hierarchy")
                        && !StringUtils.equalsIgnoreCase(table.getName(), "sys_connection_properties")
                        && !StringUtils.equalsIgnoreCase(table.getName(), "sys_sqlinfo")
                        && !StringUtils.equalsIgnoreCase(table.getName(), "sys_information")
                        && !StringUtils.equalsIgnoreCase(table.getName(), "sys_options"))) {
            if (this.connection.isClosed()) {
                throw ErrorFactory.create(this.getProviderName(), "The '{0}' connection is not opened", new Object[] {this.getProviderName() + "(internal)"});
            }
        }
    }

    /**
     * Batch calls go to the batch manager, which is created on first use or taken from the
     * delegate.
     */
    @Override
    public void addBatch(StatementHandle cmd, SqlText text) throws Exception {
        this.getBatchManager().addBatch(cmd, text);
    }

    @Override
    public void addBatch(StatementHandle cmd, SqlText text, ParamList commandParams) throws Exception {
        this.getBatchManager().addBatch(cmd, text, commandParams);
    }

    @Override
    public void clearBatch() throws Exception {
        this.getBatchManager().clearBatch();
    }

    @Override
    public int[] executeBatch() throws Exception {
        return this.getBatchManager().executeBatch();
    }

    @Override
    public int getBatchUpdateCount(int index) {
        return this.getBatchManager().getBatchUpdateCount(index);
    }

    @Override
    public Exception getBatchError(int index) {
        return this.getBatchManager().getBatchError(index);
    }

    @Override
    public int getBatchCount() {
        return this.getBatchManager().getBatchCount();
    }

    /**
     * May return null before open.
     */
    public Connection getConnection() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getConnection();
        }

        return this.connection;
    }

    public ProviderDriver getDriver() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getDriver();
        }

        return this.driver;
    }

    /**
     * Checks each set bit against the operation list: 1 is CREATE, 2 is ALTER and 4 is DROP. Bits
     * are cleared as they are checked, so flag 5 checks CREATE and then DROP. Any higher bit makes
     * the answer false. A null list supports everything.
     */
    public boolean supportsDdl(int flag) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.supportsDdl(flag);
        }

        ConnectionCapabilities capabilities = this.getCapabilities();
        if (capabilities.supportedOperations == null) {
            return true;
        }

        boolean result = true;
        // The loop stops at the first missing operation.
        while (result && flag > 0) {
            if ((flag & 1) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "CREATE") > -1;
                flag &= ~1;
            }
            else if ((flag & 2) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "ALTER") > -1;
                flag &= ~2;
            }
            else if ((flag & 4) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "DROP") > -1;
                flag &= ~4;
            }
            else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Uses the same scheme for DML: 1 is INSERT, 2 UPDATE, 4 DELETE, 8 BULKUPSERT and 16 MERGE.
     * The default list from getCapabilities has no BULKUPSERT entry, so bit 8 fails against it.
     */
    public boolean supportsDml(int flag) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.supportsDml(flag);
        }

        ConnectionCapabilities capabilities = this.getCapabilities();
        if (capabilities.supportedOperations == null) {
            return true;
        }

        boolean result = true;
        while (result && flag > 0) {
            if ((flag & 1) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "INSERT") > -1;
                flag &= ~1;
            }
            else if ((flag & 2) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "UPDATE") > -1;
                flag &= ~2;
            }
            else if ((flag & 4) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "DELETE") > -1;
                flag &= ~4;
            }
            else if ((flag & 8) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "BULKUPSERT") > -1;
                flag &= ~8;
            }
            else if ((flag & 0x10) > 0) {
                result = StringUtils.indexOf(capabilities.supportedOperations, "MERGE") > -1;
                flag &= ~0x10;
            }
            else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Shortens only the table name, and only when maxIdentifierLength is positive and exceeded.
     * Catalog, schema, subquery, join and hint parts are kept, and the alias is kept only when one
     * exists.
     */
    public TableName truncateForDb(TableName table, boolean useTempTable) {
        String tableName = table.getName();
        if (this.maxIdentifierLength > 0 && tableName.length() > this.maxIdentifierLength) {
            String truncatedName = truncateName(tableName, this.maxIdentifierLength);
            if (table.hasAlias()) {
                return new TableName(table.getCatalog(), table.getSchema(), truncatedName, table.getAlias(), table.getSubQuery(),
                        table.getJoinType(), table.getJoinCondition(), table.getJoinedTable(), table.getHints(), table.getOptions());
            }

            return new TableName(table.getCatalog(), table.getSchema(), truncatedName, null, table.getSubQuery(),
                    table.getJoinType(), table.getJoinCondition(), table.getJoinedTable(), table.getHints(), table.getOptions());
        }

        return table;
    }

    /**
     * The merge flows below call this. Here it throws NotSupportedException unless a delegate or
     * an override supplies the merge.
     */
    public void merge(TableName source, TableName target, TransferOptions options) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.merge(source, target, options);
            return;
        }

        throw new NotSupportedException(ErrorFactory.format("The merge operation is not supported in {0} data base.", new Object[] {this.getProviderName()}));
    }

    public void mergeAll(TableName source, TableName target, TransferOptions options) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.mergeAll(source, target, options);
            return;
        }

        throw new NotSupportedException(ErrorFactory.format("The merge operation is not supported in {0} data base.", new Object[] {this.getProviderName()}));
    }

    /**
     * Runs DROP TABLE, with IF EXISTS when asked, through runStatement as command type 1, and
     * wraps any failure with the quoted name. The SQL is parsed with the driver's syntax, so the
     * driver must already exist.
     */
    public void dropTable(TableName table, boolean ifExists) throws Exception {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + this.getQuotedTableName(table);
        ParsedStatement statement = new ParsedStatement(new SqlString(sql), this.driver.getSyntax());
        QueryCommand cmd = new QueryCommand(new SqlText(statement), 1);
        try {
            this.runStatement(cmd, null, 0);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]", "Failed to drop table '" + this.getQuotedTableName(table) + "', error: " + StringUtils.errorMessage(ex), ex);
        }
    }

    /**
     * Hook that gives the keyword placed before TABLE for temporary tables.
     */
    public String getTempTableKeyword(boolean temporary) throws Exception {
        return "TEMPORARY";
    }

    /**
     * Creates a table from a SELECT, as CREATE keyword TABLE name AS (select). With temporary
     * false the keyword is empty, so two spaces stand there, for example CREATE  TABLE t AS
     * (SELECT ...).
     */
    public void createTableAs(TableName table, String selectSql, String keyColumns, boolean temporary) throws Exception {
        String tableName = this.getQuotedTableName(table);
        String keyword = temporary ? this.getTempTableKeyword(true) : "";
        String sql = "CREATE " + keyword + " TABLE " + tableName + " AS (" + selectSql + ")";
        try {
            this.runStatement(new QueryCommand(new SqlText(sql, null, QueryKind.UNKNOWN), 1), null, 0);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]",
                    "Failed to create the temp table, table: '" + tableName + "', error: " + StringUtils.errorMessage(ex), ex);
        }
    }

    /**
     * Builds an UPDATE that sets the flag column to the rendered boolean true for every target row
     * matching a source row on all keys. With keys k1 and k2 it gives UPDATE t SET f = true FROM
     * (src) DR WHERE t.k1 = DR.k1 AND t.k2 = DR.k2. Keys are written as given, so callers pass
     * them already quoted.
     */
    public String buildMarkDeletedSql(TableName table, String flagColumn, String sourceSql, ArrayList<String> keys) throws Exception {
        String tableName = this.getQuotedTableName(table);
        // The base convertValue returns a Boolean unchanged, so the appended literal is true; an
        // override can change it.
        StringBuilder builder = new StringBuilder().append("UPDATE ").append(tableName).append(" SET ").append(flagColumn).append(" = ")
                .append(this.convertValue(Boolean.valueOf(true), Types.BOOLEAN, 0)).append(" FROM (").append(sourceSql).append(") DR WHERE ");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                builder.append(" AND ");
            }
            builder.append(tableName).append(".").append(key).append(" = DR.").append(key);
        }
        return builder.toString();
    }

    /**
     * Hook that may stage the delete keys into a table. It returns null here, so callers put the
     * source SELECT inline.
     */
    public TableName createDeleteKeysTable(TableName table, String selectSql, ArrayList<String> keys) throws Exception {
        return null;
    }

    /**
     * Makes a digit string from the hash of catalog_schema_table, negating a hash that is not
     * positive. A null part is joined as the text null, so catalog null, schema dbo and table
     * orders hash the string null_dbo_orders. The same target always gives the same string.
     */
    public String hashTableName(String catalog, String schema, String table) {
        int hashCode = (catalog + "_" + schema + "_" + table).hashCode();
        return "" + (hashCode > 0 ? hashCode : -hashCode);
    }

    /**
     * For each key, copies the source row with the highest version into a temp table and merges
     * that table into the target. Keys come from options.keyColumns when the capabilities allow
     * it, and from the target's key columns otherwise. The temp table is dropped before it is
     * created and again in finally, where drop errors are ignored.
     */
    public void mergeLatestRows(TableName source, ColumnInfo[] columns, String versionColumn, TableName target, TransferOptions options) throws Exception {
        StringBuilder keyList = new StringBuilder();
        if (this.capabilities.useKeyColumns && options.keyColumns != null) {
            for (String key : options.keyColumns) {
                if (keyList.length() > 0) {
                    keyList.append(", ");
                }
                keyList.append(this.quoteIdentifier(key));
            }
        }
        else {
            for (ColumnInfo column : this.getColumns(target.getCatalog(), target.getSchema(), target.getName(), null)) {
                if (column.isKey()) {
                    if (keyList.length() > 0) {
                        keyList.append(", ");
                    }
                    keyList.append(this.quoteIdentifier(column.getName()));
                }
            }
        }
        String sourceName = this.getQuotedTableName(source);
        String version = this.quoteIdentifier(versionColumn);
        // latest groups by the key list and keeps each group's maximum version, as in SELECT
        // MAX(v) v FROM src GROUP BY k. The join below then picks source rows by that version
        // value alone.
        StringBuilder latest = new StringBuilder().append("SELECT MAX(").append(version).append(") ").append(version)
                .append(" FROM ").append(sourceName).append(" GROUP BY ").append(keyList.toString());
        StringBuilder select = new StringBuilder();
        select.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            // The version column is left out of the copied columns. The separator follows what was
            // written, so skipping the first column gives no leading comma.
            if (!columns[i].getName().equals(versionColumn)) {
                if (select.length() > "SELECT ".length()) {
                    select.append(", ");
                }
                select.append("B.").append(this.quoteIdentifier(columns[i].getName()));
            }
        }
        select.append(" FROM (").append(latest).append(") A INNER JOIN ").append(sourceName).append(" B ON A.").append(version)
                .append(" = B.").append(version);
        // Named from the target's hash, so one target always reuses the same temp name, then
        // shortened to the identifier limit.
        String tempName = "t_temp_all_rows_" + this.hashTableName(target.getCatalog(), target.getSchema(), target.getName());
        TableName tempTable = this.truncateForDb(new TableName(target.getCatalog(), target.getSchema(), tempName), true);
        this.dropTable(tempTable, true);
        this.createTableAs(tempTable, select.toString(), keyList.toString(), options.temporaryTable);
        try {
            this.merge(tempTable, target, options);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]", "Failed to merge table rows, error: " + StringUtils.errorMessage(ex), ex);
        }
        finally {
            try {
                this.dropTable(tempTable, true);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Follows the same flow as mergeLatestRows, but takes the maximum version only over rows whose
     * deleted flag equals the rendered false literal. Deleted rows therefore do not hide earlier
     * inserts or updates.
     */
    public void mergeLatestInsertUpdateRows(TableName source, ColumnInfo[] columns, String versionColumn, TableName target, TransferOptions options) throws Exception {
        StringBuilder keyList = new StringBuilder();
        if (this.capabilities.useKeyColumns && options.keyColumns != null) {
            for (String key : options.keyColumns) {
                if (keyList.length() > 0) {
                    keyList.append(", ");
                }
                keyList.append(this.quoteIdentifier(key));
            }
        }
        else {
            for (ColumnInfo column : this.getColumns(target.getCatalog(), target.getSchema(), target.getName(), null)) {
                if (column.isKey()) {
                    if (keyList.length() > 0) {
                        keyList.append(", ");
                    }
                    keyList.append(this.quoteIdentifier(column.getName()));
                }
            }
        }
        String sourceName = this.getQuotedTableName(source);
        String version = this.quoteIdentifier(versionColumn);
        StringBuilder latest = new StringBuilder().append("SELECT MAX(").append(version).append(") ").append(version)
                .append(" FROM ").append(sourceName).append(" S WHERE S.").append(this.quoteIdentifier("_cdatasync_deleted")).append(" = ")
                .append(this.convertValue(Boolean.valueOf(false), Types.BOOLEAN, 0).toString()).append(" GROUP BY ").append(keyList.toString());
        StringBuilder select = new StringBuilder();
        select.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            if (!columns[i].getName().equals(versionColumn)) {
                if (select.length() > "SELECT ".length()) {
                    select.append(", ");
                }
                select.append("B.").append(this.quoteIdentifier(columns[i].getName()));
            }
        }
        select.append(" FROM (").append(latest).append(") A INNER JOIN ").append(sourceName).append(" B ON A.").append(version)
                .append(" = B.").append(version);
        String tempName = "t_temp_insert_update_" + this.hashTableName(target.getCatalog(), target.getSchema(), target.getName());
        TableName tempTable = this.truncateForDb(new TableName(target.getCatalog(), target.getSchema(), tempName), true);
        this.dropTable(tempTable, true);
        this.createTableAs(tempTable, select.toString(), keyList.toString(), options.temporaryTable);
        try {
            this.merge(tempTable, target, options);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]", "Failed to merge the insert and update rows, error: " + StringUtils.errorMessage(ex), ex);
        }
        finally {
            try {
                this.dropTable(tempTable, true);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Marks target rows deleted where the latest source version of a key is a deleted row. Unlike
     * the insert path, every source column is selected, the version included, and the join also
     * requires the deleted flag to be true. The mark goes through buildMarkDeletedSql, against a
     * keys table from createDeleteKeysTable or against the inline SELECT. Any keys table is
     * dropped afterwards.
     */
    public void mergeLatestDeleteRows(TableName source, ColumnInfo[] columns, String versionColumn, TableName target, TransferOptions options) throws Exception {
        StringBuilder keyList = new StringBuilder();
        ArrayList<String> keys = new ArrayList<>();
        if (this.capabilities.useKeyColumns && options.keyColumns != null) {
            for (String key : options.keyColumns) {
                if (keyList.length() > 0) {
                    keyList.append(", ");
                }
                keyList.append(this.quoteIdentifier(key));
                // keys holds quoted names for the mark-deleted WHERE, while keyList is the comma
                // form used by GROUP BY.
                keys.add(this.quoteIdentifier(key));
            }
        }
        else {
            for (ColumnInfo column : this.getColumns(target.getCatalog(), target.getSchema(), target.getName(), null)) {
                if (column.isKey()) {
                    if (keyList.length() > 0) {
                        keyList.append(", ");
                    }
                    keyList.append(this.quoteIdentifier(column.getName()));
                    keys.add(this.quoteIdentifier(column.getName()));
                }
            }
        }
        String sourceName = this.getQuotedTableName(source);
        String version = this.quoteIdentifier(versionColumn);
        StringBuilder latest = new StringBuilder().append("SELECT MAX(").append(version).append(") ").append(version)
                .append(" FROM ").append(sourceName).append(" GROUP BY ").append(keyList.toString());
        StringBuilder select = new StringBuilder();
        select.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                select.append(", ");
            }
            select.append("B.").append(this.quoteIdentifier(columns[i].getName()));
        }
        String deletedColumn = this.quoteIdentifier("_cdatasync_deleted");
        select.append(" FROM (").append(latest).append(") A INNER JOIN ").append(sourceName).append(" B ON A.").append(version)
                .append(" = B.").append(version).append(" AND B.").append(deletedColumn).append(" = ")
                .append(this.convertValue(Boolean.valueOf(true), Types.BOOLEAN, 0).toString());
        TableName keysTable = this.createDeleteKeysTable(target, select.toString(), keys);
        if (keysTable != null) {
            keysTable = this.truncateForDb(keysTable, true);
        }
        String sql = this.buildMarkDeletedSql(target, deletedColumn, keysTable != null ? this.getQuotedTableName(keysTable) : select.toString(), keys);
        try {
            this.runStatement(new QueryCommand(new SqlText(sql, null, QueryKind.UNKNOWN), 1), null, 0);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]", "Failed to merge the delete rows, error: " + StringUtils.errorMessage(ex), ex);
        }
        finally {
            try {
                if (keysTable != null) {
                    this.dropTable(keysTable, true);
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Copies every non-deleted source row, a SELECT * with the deleted flag equal to false, into a
     * temp table and merges that into the target. Rows are not filtered by version here.
     */
    public void mergeInsertUpdateRows(TableName source, TableName target, TransferOptions options) throws Exception {
        SelectStatement select = new SelectStatement(this.driver.getSyntax());
        ExpressionList columns = new ExpressionList<>();
        columns.add(new AllColumns());
        select.setColumns(columns);
        select.setFrom(source);
        select.setWhere(new Condition(new ColumnRef("_cdatasync_deleted"), ComparisonOperator.EQUAL,
                new Literal(LiteralType.BOOLEAN, StringUtils.asString(this.convertValue(Boolean.valueOf(false), Types.BOOLEAN, 0)))));
        QueryBuilder builder = QueryBuilder.forSyntax(this.driver.getSyntax());
        builder.build(select);
        String selectSql = builder.getSql();
        StringBuilder keyList = new StringBuilder();
        if (this.capabilities.useKeyColumns && options.keyColumns != null) {
            for (String key : options.keyColumns) {
                if (keyList.length() > 0) {
                    keyList.append(", ");
                }
                keyList.append(this.quoteIdentifier(key));
            }
        }
        else {
            for (ColumnInfo column : this.getColumns(target.getCatalog(), target.getSchema(), target.getName(), null)) {
                if (column.isKey()) {
                    if (keyList.length() > 0) {
                        keyList.append(", ");
                    }
                    keyList.append(this.quoteIdentifier(column.getName()));
                }
            }
        }
        String tempName = "t_temp_insert_update_" + this.hashTableName(target.getCatalog(), target.getSchema(), target.getName());
        TableName tempTable = this.truncateForDb(new TableName(target.getCatalog(), target.getSchema(), tempName), true);
        this.dropTable(tempTable, true);
        this.createTableAs(tempTable, selectSql, keyList.toString(), options.temporaryTable);
        try {
            this.merge(tempTable, target, options);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]", "Failed to merge the insert and update rows, error: " + StringUtils.errorMessage(ex), ex);
        }
        finally {
            try {
                this.dropTable(tempTable, true);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Selects the key columns of source rows flagged deleted and marks matching target rows
     * through buildMarkDeletedSql. The target's columns are read first, even when the option keys
     * are used.
     */
    public void mergeDeleteRows(TableName source, TableName target, TransferOptions options) throws Exception {
        ColumnInfo[] targetColumns = this.getColumns(target.getCatalog(), target.getSchema(), target.getName(), null);
        ExpressionList columns = new ExpressionList<>();
        ArrayList<String> keys = new ArrayList<>();
        if (this.capabilities.useKeyColumns && options.keyColumns != null) {
            for (String key : options.keyColumns) {
                columns.add(new ColumnRef(key));
                keys.add(this.quoteIdentifier(key));
            }
        }
        else {
            for (ColumnInfo column : targetColumns) {
                if (column.isKey()) {
                    columns.add(new ColumnRef(column.getName()));
                    keys.add(this.quoteIdentifier(column.getName()));
                }
            }
        }
        SelectStatement select = new SelectStatement(this.driver.getSyntax());
        select.setColumns(columns);
        select.setFrom(source);
        select.setWhere(new Condition(new ColumnRef("_cdatasync_deleted"), ComparisonOperator.EQUAL,
                new Literal(LiteralType.BOOLEAN, StringUtils.asString(this.convertValue(Boolean.valueOf(true), Types.BOOLEAN, 0)))));
        QueryBuilder builder = QueryBuilder.forSyntax(this.driver.getSyntax());
        builder.build(select);
        String selectSql = builder.getSql();
        TableName keysTable = this.createDeleteKeysTable(target, selectSql, keys);
        if (keysTable != null) {
            keysTable = this.truncateForDb(keysTable, true);
        }
        String sql = this.buildMarkDeletedSql(target, "_cdatasync_deleted", keysTable != null ? this.getQuotedTableName(keysTable) : selectSql, keys);
        try {
            this.runStatement(new QueryCommand(new SqlText(sql, null, QueryKind.UNKNOWN), 1), null, 0);
        }
        catch (Exception ex) {
            throw new RealDbException("[CDC Destination]", "Failed to merge the delete rows, error: " + StringUtils.errorMessage(ex), ex);
        }
        finally {
            try {
                if (keysTable != null) {
                    this.dropTable(keysTable, true);
                }
            }
            catch (Exception ex) {
            }
        }
    }

    public TableName createTempTable(TableName source, TableName target, boolean temporary, TransferOptions options) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.createTempTable(source, target, temporary, options);
        }

        throw new NotSupportedException(ErrorFactory.format("The create temp table operation is not supported in {0} data base.", new Object[] {this.getProviderName()}));
    }

    /**
     * Upsert preparation, and setUpsertParameters below, are only available through a delegate;
     * otherwise they throw NotSupportedException.
     */
    public PreparedStatement prepareUpsertStatement(TableName table, ColumnInfo[] columns, Integer[] columnMap) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.prepareUpsertStatement(table, columns, columnMap);
        }

        throw new NotSupportedException(ErrorFactory.format("'{0}' operation is not supported in '{1}' database.",
                new Object[] {"Prepare Upsert Statement", this.getProviderName()}));
    }

    public void setUpsertParameters(PreparedStatement cmd, Object[] values) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.setUpsertParameters(cmd, values);
            return;
        }

        throw new NotSupportedException(ErrorFactory.format("'{0}' operation is not supported in '{1}' database.",
                new Object[] {"Set Upsert Statement Parameters", this.getProviderName()}));
    }

    /**
     * Renders a parsed statement to provider SQL. The dialect may rewrite it first. Then a builder
     * with a copy of the identifier rules, forced to quote and qualify names, writes the text, and
     * the driver finalizes it together with the builder's parameters. The copy leaves the shared
     * rules unchanged.
     */
    public String buildSelectSql(SqlStatement statement) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.buildSelectSql(statement);
        }

        SqlText text = new SqlText(statement);
        if (this.dialect != null) {
            this.dialect.rewrite(text);
        }
        QueryBuilder builder = QueryBuilder.create();
        IdentifierRules rules = this.identifierCaseRules.copy();
        rules.setQuoteIdentifiers(true);
        rules.setQualifyNames(true);
        builder.setIdentifierRules(rules);
        builder.build(text.getStatement());
        String sql = builder.getSql();
        return this.driver.prepareSql(SqlText.withParameters(sql, builder.getParameters()));
    }

    /**
     * Prefixes the message with the provider name and sends it at the given level to the data
     * connection's logger. Nothing is logged when there is no logger.
     */
    public void log(String message, int level) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.log(message, level);
            return;
        }

        this.logWithContext(level,
                DbLogLevels.MAIN.forConnection(this.getUserConnectionId()),
                "[RealDB:" + this.getProviderName() + "]" + message, new Object[0]);
    }

    public void logWithLevel(int level, String message, Object... params) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.logWithLevel(level, message, params);
            return;
        }

        this.logWithContext(level,
                DbLogLevels.MAIN.forConnection(this.getUserConnectionId()),
                "[RealDB:" + this.getProviderName() + "]" + message, params);
    }

    /**
     * Final step of every log path; it does nothing when there is no data connection or no logger.
     */
    public void logWithContext(int level, LogContext context, String message, Object... params) {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.logWithContext(level, context, message, params);
            return;
        }

        if (this.dataConnection != null && this.dataConnection.getLogger() != null) {
            this.dataConnection.getLogger().log(level, context, message, params);
        }
    }

    /**
     * Table locking and unlocking are only available through a delegate.
     */
    public void lockTables(List<TableName> tables, int millisecondsTimeout) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.lockTables(tables, millisecondsTimeout);
            return;
        }

        throw new NotSupportedException("Locking tables is not supported.");
    }

    public void unlockTables() throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            delegate.unlockTables();
            return;
        }

        throw new NotSupportedException("Unlocking tables is not supported.");
    }

    /**
     * Returns the primary key column names of one table. A blank table gives an empty list with no
     * query and no connection check. Unlike most methods here, it does not forward to the
     * delegate.
     */
    List<String> getPrimaryKeyColumnsFor(String catalog, String schema, String table) throws Exception {
        this.log(StringUtils.format("Invoking GetPrimaryKeysInternal({0}, {1}, {2})", new String[] {catalog, schema, table}), 5);
        List pkColumns = new ArrayList<>();
        if (StringUtils.isBlank(table)) {
            return pkColumns;
        }

        this.ensureConnected();
        return this.readPrimaryKeyColumns(new RowReader(this.connection.getMetaData().getPrimaryKeys(catalog, schema, table)), catalog, schema, table);
    }

    /**
     * Runs a parameterized query on this object's connection and returns a RowReader over the
     * result set. The SQL is parsed only to find its table for validateConnection. Parameters are
     * bound by position, and the standard timeout applies.
     */
    public RowReader executeSimpleQuery(String sql, ParamList parameters) throws Exception {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.executeSimpleQuery(sql, parameters);
        }

        SqlText text = SqlText.parse(sql);
        TableName table = null;
        if (text.getStatement() != null) {
            table = text.getStatement().getTable();
        }
        this.validateConnection(table);

        PreparedStatement cmd = this.connection.prepareStatement(sql);
        try {
            this.setQueryTimeout(cmd, this.commandTimeout);

            if (parameters != null && parameters.size() > 0) {
                for (int i = 0; i < parameters.size(); i++) {
                    this.bindQueryParam(cmd, parameters.get(i), i + 1);
                }
            }

            this.log("Invoking executeSimpleQuery. SQL: " + sql, 5);

            ResultSet resultSet = cmd.executeQuery();
            return new RowReader(cmd, resultSet);
        }
        catch (Exception ex) {
            // The statement is closed here only on failure. On success the reader owns it.
            cmd.close();
            throw ex;
        }
    }

    /**
     * Issues one getTables call with a single type, TABLE or VIEW, and no name pattern.
     */
    protected TableInfo[] listTables(String catalog, String schema, boolean tableOnly) throws Exception {
        return this.readTables(new RowReader(this.connection.getMetaData().getTables(catalog, schema, null, new String[] {tableOnly ? "TABLE" : "VIEW"})), catalog, schema, tableOnly);
    }

    /**
     * Tables fill the front of the result and views follow, each in their original order.
     */
    protected TableInfo[] concatTables(TableInfo[] source, TableInfo[] sourceView) {
        TableInfo[] result = new TableInfo[source.length + sourceView.length];

        for (int i = 0; i < source.length; i++) {
            result[i] = source[i];
        }

        for (int i = 0; i < sourceView.length; i++) {
            result[source.length + i] = sourceView[i];
        }

        return result;
    }

    /**
     * Reads one column by a 0-based index, adding 1 for JDBC. Long binary comes back as a stream
     * and long text as a Clob or NClob. TIME is read as text and parsed into a TimeValue, with
     * null staying null. Unlisted types use getObject.
     */
    protected Object readColumnValue(ResultSet resultSet, int columnIndex, int dataType) throws Exception {
        Object result;

        if (dataType == Types.LONGVARBINARY) {
            result = resultSet.getBinaryStream(columnIndex + 1);
        }
        else if (dataType == Types.LONGVARCHAR) {
            result = resultSet.getClob(columnIndex + 1);
        }
        else if (dataType == Types.CLOB) {
            result = resultSet.getClob(columnIndex + 1);
        }
        else if (dataType == Types.LONGNVARCHAR || dataType == Types.NCLOB) {
            result = resultSet.getNClob(columnIndex + 1);
        }
        else if (dataType == Types.DATE) {
            result = resultSet.getDate(columnIndex + 1);
        }
        else if (dataType == Types.TIME) {
            String timeStr = resultSet.getString(columnIndex + 1);
            result = timeStr == null ? null : TimeValue.parse(timeStr);
        }
        else if (dataType == Types.TIMESTAMP) {
            result = resultSet.getTimestamp(columnIndex + 1);
        }
        else if (dataType == Types.VARCHAR) {
            result = resultSet.getString(columnIndex + 1);
        }
        else {
            result = resultSet.getObject(columnIndex + 1);
        }

        return result;
    }

    /**
     * Takes the driver's rules object and sets the two stores-case flags from connection
     * properties, both false by default. The object is changed in place.
     */
    public IdentifierRules createIdentifierRules() throws Exception {
        IdentifierRules rules = this.driver.getIdentifierRules();
        rules.setStoresLowerCase(StringUtils.toBoolean(this.getConnectionProperty("storeslowercaseidentifiers"), false));
        rules.setStoresUpperCase(StringUtils.toBoolean(this.getConnectionProperty("storesuppercaseidentifiers"), false));
        return rules;
    }

    /**
     * Describes each result column from ResultSetMetaData. When the parsed statement has exactly
     * as many select items as the result has columns, the table and alias come from the
     * statement's table for that item. Otherwise they come from metadata: a null table name
     * becomes empty and the alias equals it. Columns whose type name is uniqueidentifier or UUID
     * get type 66647 and provider type UUID.
     */
    protected List<ResultColumnInfo> readResultColumns(ResultSet resultSet, SqlStatement source) throws Exception {
        List list = new ArrayList<>();
        ResultSetMetaData metadata = resultSet.getMetaData();

        int count = resultSet.getMetaData().getColumnCount();
        for (int i = 0; i < count; i++) {
            int columnIndex = i + 1;

            String catalog = null;
            // A failing getCatalogName is ignored, and the catalog then stays null.
            try {
                catalog = metadata.getCatalogName(columnIndex);
            }
            catch (Throwable ex) {
            }

            String schema = metadata.getSchemaName(columnIndex);
            String table = null;
            String tableAlias = null;

            if (source != null && source.getColumns() != null && source.getColumns().size() == count) {
                TableName tb = getTableAt(source, i);
                if (tb != null) {
                    table = tb.getName();
                    tableAlias = tb.getAlias();
                }
            }

            if (table == null) {
                table = metadata.getTableName(columnIndex) == null ? "" : metadata.getTableName(columnIndex);
                tableAlias = table;
            }

            String column = metadata.getColumnLabel(columnIndex);

            boolean key = false;
            int dataType = this.normalizeSqlType(metadata.getColumnType(columnIndex));
            String providerType = TypeNames.typeName(dataType);

            if (StringUtils.equalsIgnoreCase("uniqueidentifier", metadata.getColumnTypeName(columnIndex))
                    || StringUtils.equalsIgnoreCase("UUID", metadata.getColumnTypeName(columnIndex))) {
                providerType = "UUID";
                dataType = 66647;
            }
            List originalAttributes = new ArrayList<>();
            originalAttributes.add("SystemDataType");
            originalAttributes.add(providerType);

            // The stored index is 0-based. Nullability counts unknown as nullable, since only
            // columnNoNulls gives false.
            list.add(new ResultColumnInfo(columnIndex - 1, catalog, schema, table, tableAlias, column, column,
                    dataType, 0, metadata.getColumnDisplaySize(columnIndex), metadata.getPrecision(columnIndex),
                    metadata.getScale(columnIndex), false, false, false, metadata.isNullable(columnIndex) != ResultSetMetaData.columnNoNulls,
                    metadata.isReadOnly(columnIndex), key, metadata.isAutoIncrement(columnIndex), null, null, originalAttributes));
        }

        return list;
    }

    /**
     * Renders the command text to SQL. A parsed command is a single item; raw text is split into
     * statements, which are rejoined with semicolons. For command type 4 each item is read as a
     * procedure name and requoted, so the result is a quoted name rather than SQL. A parsed item
     * is rendered through buildSelectSql and braced when it holds escapes the driver cannot take.
     * Other items are kept as written.
     */
    protected String buildQueryString(QueryCommand cmd) throws Exception {
        StringBuilder queryText = new StringBuilder();
        SqlText cmdText = cmd.getText();

        SqlText[] items;
        if (cmdText.getStatement() != null) {
            items = new SqlText[] {cmdText};
        }
        else {
            items = SqlText.splitStatements(cmdText.getSql());
        }

        this.log("Invoking resolveSQLText. SQL: " + cmdText.getSql(), 5);

        for (int i = 0; i < items.length; i++) {
            String itemText;

            if (cmd.getCommandType() == 4) {
                TableName table = TableNameParser.parse(new SqlString(items[i].getSql()));
                // The alias argument is the name itself.
                itemText = this.getQuotedTableName(new TableName(table.getCatalog(),
                        table.getSchema(), table.getName(), table.getName()));
            }
            else if (items[i].getRawCommand() == null) {
                if (items[i].getStatement() != null) {
                    itemText = this.buildSelectSql(items[i].getStatement());

                    if (items[i].hasEscape() && !this.getCapabilities().supportsEscapes) {
                        itemText = "{" + itemText + "}";
                    }
                }
                else {
                    itemText = items[i].getSql();
                }
            }
            else {
                itemText = items[i].getSql();
            }

            if (i != 0) {
                queryText.append(";");
            }

            queryText.append(itemText);
        }

        this.log("Success build query string. SQL:" + queryText.toString(), 5);

        return queryText.toString();
    }

    /**
     * Folds a non-blank identifier to upper case when the rules convert to upper, otherwise to
     * lower case when they convert to lower, and trims it in either case. Blank values, and values
     * the rules do not convert, return unchanged and untrimmed.
     */
    public String normalizeIdentifier(String value) {
        if (!StringUtils.isBlank(value)) {
            if (this.identifierCaseRules.convertsToUpperCase()) {
                value = value.trim().toUpperCase();
            }
            else if (this.identifierCaseRules.convertsToLowerCase()) {
                value = value.trim().toLowerCase();
            }
        }

        return value;
    }

    /**
     * Returns null when there is no data connection.
     */
    protected String getConnectionProperty(String name) {
        if (this.dataConnection != null) {
            return this.dataConnection.getProperty(name);
        }

        return null;
    }

    /**
     * Collects distinct non-blank catalog names in driver order, comparing duplicates
     * case-sensitively. The reader is always closed, and close errors are ignored.
     */
    protected CatalogInfo[] readCatalogs(RowReader reader) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    String catalog = this.readCatalog(reader);

                    if (!StringUtils.isBlank(catalog) && !list.contains(catalog)) {
                        this.log(StringUtils.format("CatalogInfo Catalog:{0}", new String[] {catalog}), 5);
                        list.add(catalog);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getCatalogs. CatalogCount:" + list.size(), 5);
        return CatalogInfo.fromNames((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * Keeps the first schema for each catalog and schema pair, comparing both ignoring case, and
     * drops rows that readCatalogSchema rejects.
     */
    protected SchemaInfo[] readSchemas(RowReader reader, String catalog) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    SchemaInfo schema = this.readCatalogSchema(reader, catalog);
                    if (schema == null) {
                        continue;
                    }

                    boolean exist = false;

                    for (int i = 0; i < list.size(); i++) {
                        SchemaInfo s = (SchemaInfo) list.get(i);
                        if (StringUtils.equalsIgnoreCase(schema.getCatalog(), s.getCatalog())
                                && StringUtils.equalsIgnoreCase(schema.getSchema(), s.getSchema())) {
                            this.log(StringUtils.format("SchemaInfo Catalog:{0}, Schema:{1}", new String[] {schema.getCatalog(), schema.getSchema()}), 5);
                            exist = true;
                        }
                    }

                    if (!exist) {
                        list.add(schema);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getSchemas. SchemaCount:" + list.size(), 5);
        return (SchemaInfo[]) list.toArray(new SchemaInfo[list.size()]);
    }

    /**
     * Keeps the rows for which readTable returns non-null, in driver order, passing each row's own
     * catalog and schema.
     */
    protected TableInfo[] readTables(RowReader reader, String catalog, String schema, boolean tableOnly) throws Exception {
        this.log(StringUtils.format("Invoking getTables({0}, {1}, {2})", new String[] {catalog, schema, tableOnly + ""}), 5);

        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    TableInfo table = this.readTable(reader, this.readCatalog(reader), this.readSchema(reader), tableOnly);

                    if (table != null) {
                        this.log(StringUtils.format("TableInfo Catalog:{0}, Schema:{1}, Name:{2}",
                                new String[] {table.getCatalog(), table.getSchema(), table.getName()}), 5);
                        list.add(table);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getTables. tableCount:" + list.size(), 5);
        return (TableInfo[]) list.toArray(new TableInfo[list.size()]);
    }

    /**
     * Each row's catalog and schema come from the row itself, while the table argument is passed
     * through as the fallback in readColumnInfo.
     */
    protected ColumnInfo[] readColumns(RowReader reader, List<String> keys, String catalog, String schema, String table) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    ColumnInfo column = this.readColumnInfo(reader, keys, this.readCatalog(reader), this.readSchema(reader), table);
                    if (column != null) {
                        this.log(StringUtils.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}",
                                new String[] {column.getCatalog(), column.getSchema(), column.getName(), column.getTypeName(), column.getDataType() + "",
                                column.getSize() + "", column.getPrecision() + "", column.getScale() + "", column.isKey() + ""}), 2);
                        list.add(column);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getColumns. columnCount:" + list.size(), 5);
        return (ColumnInfo[]) list.toArray(new ColumnInfo[list.size()]);
    }

    protected ProcedureInfo[] readProcedures(RowReader reader, String catalog, String schema, String name) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    ProcedureInfo spInfo = this.readProcedureInfo(reader, this.readProcedureCatalog(reader), schema);

                    if (spInfo != null && (StringUtils.isBlank(name) || StringUtils.equalsIgnoreCase(spInfo.getName(), name))) {
                        this.log(StringUtils.format("SpInfo Catalog:{0}, Schema:{1}, Name:{2}",
                                new String[] {spInfo.getCatalog(), spInfo.getSchema(), spInfo.getName()}), 5);
                        list.add(spInfo);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getProcedures. Count:" + list.size(), 5);

        return (ProcedureInfo[]) list.toArray(new ProcedureInfo[list.size()]);
    }

    protected ProcedureParameterInfo[] readProcedureParameters(RowReader reader, String catalog, String schema, String spName) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    ProcedureParameterInfo spParam = this.readProcedureParameter(reader, this.readProcedureCatalog(reader), schema, spName);

                    if (spParam != null) {
                        this.log(StringUtils.format("SpParameterInfo SpName:{0}, Name:{1}, TypeName:{2}, TypeCode:{3}",
                                new String[] {spParam.getProcedureName(), spParam.getName(), spParam.getTypeName(), spParam.getDataType() + ""}), 5);
                        list.add(spParam);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getProcedureParameters. Count:" + list.size(), 5);

        return (ProcedureParameterInfo[]) list.toArray(new ProcedureParameterInfo[list.size()]);
    }

    /**
     * Reads each key row through readPrimaryKeyInfo, which an override can adapt to other column
     * names.
     */
    protected PrimaryKeyInfo[] readPrimaryKeys(RowReader reader, String catalog, String schema) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    PrimaryKeyInfo pkInfo = this.readPrimaryKeyInfo(reader, catalog, schema);

                    if (pkInfo != null) {
                        this.log(StringUtils.format("PrimaryKeyInfo Catalog:{0}, Schema:{1}, TableName:{2}, ColumnName: {3}, PKName: {4}, KeySeq: {5}. ",
                                new String[] {pkInfo.getCatalog(), pkInfo.getSchema(), pkInfo.getTable(), pkInfo.getColumn(), pkInfo.getKeyName(),
                                pkInfo.getKeySeq() + ""}), 5);
                        list.add(pkInfo);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }
        this.log("Success getPrimaryKeysFromResultSet. Count:" + list.size(), 5);

        return (PrimaryKeyInfo[]) list.toArray(new PrimaryKeyInfo[list.size()]);
    }

    protected ForeignKeyInfo[] readForeignKeys(RowReader reader, String catalog, String schema) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    ForeignKeyInfo fkInfo = this.readForeignKeyInfo(reader, catalog, schema);

                    if (fkInfo != null) {
                        this.log(StringUtils.format("ForeignKeyInfo KeySeq: {0}, PKCatalog: {1}, PKSchema: {2}, PKTable: {3}, PKColumn: {4}, FKCatalog: {5}, FKSchema: {6}, FKTable: {7}, FKColumn: {8}, PKName: {9}, FKName: {10}",
                                new String[] {fkInfo.getKeySeq() + "", fkInfo.getPkCatalog(), fkInfo.getPkSchema(), fkInfo.getPkTable(), fkInfo.getPkColumn(),
                                fkInfo.getFkCatalog(), fkInfo.getFkSchema(), fkInfo.getFkTable(), fkInfo.getFkColumn(), fkInfo.getPkName(),
                                fkInfo.getFkName()}), 5);
                        list.add(fkInfo);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }
        this.log("Success getPrimaryKeysFromResultSet. Count:" + list.size(), 5);
        return (ForeignKeyInfo[]) list.toArray(new ForeignKeyInfo[list.size()]);
    }

    protected IndexInfo[] readIndexes(RowReader reader, String catalog, String schema) throws Exception {
        List list = new ArrayList<>();

        // The reader is closed once read and is assumed non-null. NON_UNIQUE is negated to give
        // uniqueness.
        while (reader.next()) {
            list.add(new IndexInfo(
                    reader.getString("TABLE_CAT"),
                    reader.getString("TABLE_SCHEM"),
                    reader.getString("TABLE_NAME"),
                    reader.getString("INDEX_NAME"),
                    reader.getString("COLUMN_NAME"),
                    !reader.getBoolean("NON_UNIQUE"),
                    true,
                    reader.getShort("TYPE"),
                    reader.getString("ASC_OR_DESC"),
                    reader.getInt("ORDINAL_POSITION"),
                    null));
        }
        reader.close();
        this.log("Success getIndexes. Count:" + list.size(), 5);
        return (IndexInfo[]) list.toArray(new IndexInfo[list.size()]);
    }

    /**
     * Maps the standard getPrimaryKeys columns; the catalog and schema arguments are there for
     * overrides.
     */
    protected PrimaryKeyInfo readPrimaryKeyInfo(RowReader reader, String catalog, String schema) throws Exception {
        return new PrimaryKeyInfo(
                reader.getShort("KEY_SEQ"), reader.getString("PK_NAME"), reader.getString("TABLE_CAT"),
                reader.getString("TABLE_SCHEM"), reader.getString("TABLE_NAME"), reader.getString("COLUMN_NAME"), null);
    }

    /**
     * Maps the standard imported and exported key columns, deferrability included.
     */
    protected ForeignKeyInfo readForeignKeyInfo(RowReader reader, String catalog, String schema) throws Exception {
        return new ForeignKeyInfo(
                reader.getShort("KEY_SEQ"), reader.getString("PKTABLE_CAT"), reader.getString("PKTABLE_SCHEM"), reader.getString("PKTABLE_NAME"),
                reader.getString("PKCOLUMN_NAME"), reader.getString("FKTABLE_CAT"), reader.getString("FKTABLE_SCHEM"), reader.getString("FKTABLE_NAME"),
                reader.getString("FKCOLUMN_NAME"), reader.getString("PK_NAME"), reader.getString("FK_NAME"), reader.getInt("DEFERRABILITY"), null);
    }

    /**
     * Collects non-blank primary key column names in the order the driver returns them.
     */
    protected List<String> readPrimaryKeyColumns(RowReader reader, String catalog, String schema, String table) throws Exception {
        List list = new ArrayList<>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    String column = this.readColumnName(reader, catalog, schema, table);

                    if (!StringUtils.isBlank(column)) {
                        this.log("PrimaryKey: " + column, 5);

                        list.add(column);
                    }
                }
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }

        this.log("Success getPrimaryKeys. Count:" + list.size(), 5);
        return list;
    }

    /**
     * Compares the database's major.minor version with the driver's version string. The database
     * is supported when its major number is higher, or equal with a minor number at least the
     * driver's. A blank assembly name, a null driver version or any exception gives false.
     * Database 12.1 against driver 12.3 fails the minor check, while 13.0 against 12.5 passes on
     * the major number.
     */
    protected boolean isVersionSupported() throws Exception {
        if (StringUtils.isBlank(this.driver.getAssemblyName("dummy", "dummy", new ArrayList(), new int[0]))) {
            return false;
        }

        try {
            String driverVersion = this.driver.getVersion();
            if (driverVersion == null) {
                return false;
            }

            String[] versionParts = StringUtils.splitBy(this.connection.getMetaData().getDatabaseMajorVersion() + "."
                    + this.connection.getMetaData().getDatabaseMinorVersion(), true, ".");
            String[] driverVersionParts = StringUtils.splitBy(driverVersion, true, ".");

            int major = StringUtils.toInt(versionParts[0]);
            int driverMajor = StringUtils.toInt(driverVersionParts[0]);

            if (major > driverMajor) {
                return true;
            }

            if (major != driverMajor) {
                return false;
            }
            if (StringUtils.toInt(versionParts[1]) < StringUtils.toInt(driverVersionParts[1])) {
                return false;
            }

            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Renders a table name with the shared identifier rules, quoting as those rules say.
     */
    public String getQuotedTableName(TableName table) throws Exception {
        QueryBuilder builder = QueryBuilder.create();
        builder.setIdentifierRules(this.identifierCaseRules);

        return builder.quoteTable(table);
    }

    /**
     * Formats the identifier under the current rules and then quotes it.
     */
    public String quoteIdentifier(String identifier) {
        return this.identifierCaseRules.quote(IdentifierFormatter.format(identifier, this.identifierCaseRules));
    }

    /**
     * Reads the Verbosity property as the writer's level, keeping 1 when it is blank or fails to
     * parse.
     */
    protected TransferExecutor createBulkWriter() {
        String sLevel = this.dataConnection.getProperty("Verbosity");
        int verbosityLevel = 1;
        if (!StringUtils.isBlank(sLevel)) {
            try {
                verbosityLevel = StringUtils.parseInt(sLevel, verbosityLevel);
            }
            catch (RealDbException rex) {
            }
        }

        return new BulkWriterImpl(this, this.dataConnection.getLogger(), verbosityLevel);
    }

    protected boolean isDataTypeTable(String tableName) {
        return StringUtils.equalsIgnoreCase(tableName, "sys_datatypes");
    }

    /**
     * Serves only the form SELECT * FROM sys_datatypes. A join, a subquery, any select list other
     * than a single *, or another table name is rejected with an error. The rows come from the
     * list built at open.
     */
    protected DataResult getDataTypeResult(SqlText sourceText, ParamList params, int capacity) throws Exception {
        SelectQuery query = sourceText.getSelect();
        if (query == null) {
            throw ErrorFactory.create(this.getProviderName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] {sourceText.getSql()});
        }

        TableName table = query.getTable();
        if (table.isJoin() || table.getSubQuery() != null) {
            throw ErrorFactory.create(this.getProviderName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] {sourceText.getSql()});
        }

        ExpressionList columns = query.getColumns();
        if (columns.size() != 1) {
            throw ErrorFactory.create(this.getProviderName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] {sourceText.getSql()});
        }
        if (!(columns.get(0) instanceof AllColumns)) {
            throw ErrorFactory.create(this.getProviderName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] {sourceText.getSql()});
        }

        if (StringUtils.equalsIgnoreCase(table.getName(), "sys_datatypes")) {
            return this.buildDataTypeResult(this.dataTypes);
        }

        throw ErrorFactory.create(this.getProviderName(), "The '{0}' system table does not support.", new Object[] {table.getName()});
    }

    /**
     * Builds the fourteen default type entries. findDataType and buildTypeParams read maxSize as a
     * length for character and binary types, as the maximum precision for numeric types and as the
     * limit for date types. createParams names the arguments of createFormat, and only BINARY,
     * VARBINARY and DECIMAL take any.
     */
    protected Vector createDataTypeList() throws SQLException {
        Vector dataTypes = new Vector<>();

        DataTypeInfo varcharType = new DataTypeInfo();
        varcharType.typeName = "VARCHAR";
        varcharType.sqlType = Types.VARCHAR;
        varcharType.maxSize = 4000;
        varcharType.createFormat = "VARCHAR";
        varcharType.createParams = null;
        varcharType.localTypeName = "VARCHAR";
        // With fixedLength true and no createParams, buildTypeParams returns VARCHAR with no size.
        varcharType.fixedLength = true;
        varcharType.fixedPrecision = true;
        varcharType.maximumScale = null;
        varcharType.minimumScale = null;
        dataTypes.add(varcharType);

        DataTypeInfo charType = new DataTypeInfo();
        charType.typeName = "CHAR";
        charType.sqlType = Types.CHAR;
        charType.maxSize = 4000;
        charType.createFormat = "CHAR";
        charType.createParams = null;
        charType.localTypeName = "CHAR";
        charType.fixedLength = true;
        charType.fixedPrecision = true;
        charType.maximumScale = null;
        charType.minimumScale = null;
        dataTypes.add(charType);

        DataTypeInfo bitType = new DataTypeInfo();
        bitType.typeName = "BIT";
        bitType.sqlType = Types.BOOLEAN;
        bitType.maxSize = 1;
        bitType.createFormat = "BIT";
        bitType.createParams = null;
        bitType.localTypeName = "BIT";
        bitType.fixedLength = true;
        bitType.fixedPrecision = true;
        bitType.maximumScale = null;
        bitType.minimumScale = null;
        dataTypes.add(bitType);

        DataTypeInfo binaryType = new DataTypeInfo();
        binaryType.typeName = "BINARY";
        binaryType.sqlType = Types.BINARY;
        binaryType.maxSize = Integer.MAX_VALUE;
        // BINARY and VARBINARY accept any length up to Integer.MAX_VALUE, so buildTypeParams
        // writes the requested length when it is between 1 and that limit.
        binaryType.createFormat = "BINARY({0})";
        binaryType.createParams = "length";
        binaryType.localTypeName = "BINARY";
        binaryType.fixedLength = false;
        binaryType.fixedPrecision = true;
        binaryType.maximumScale = null;
        binaryType.minimumScale = null;
        dataTypes.add(binaryType);

        DataTypeInfo bigintType = new DataTypeInfo();
        bigintType.typeName = "BIGINT";
        bigintType.sqlType = Types.BIGINT;
        bigintType.maxSize = 19;
        bigintType.createFormat = "BIGINT";
        bigintType.createParams = null;
        bigintType.localTypeName = "BIGINT";
        bigintType.fixedLength = true;
        bigintType.fixedPrecision = true;
        bigintType.maximumScale = null;
        bigintType.minimumScale = null;
        dataTypes.add(bigintType);

        DataTypeInfo varbinaryType = new DataTypeInfo();
        varbinaryType.typeName = "VARBINARY";
        varbinaryType.sqlType = Types.VARBINARY;
        varbinaryType.maxSize = Integer.MAX_VALUE;
        varbinaryType.createFormat = "VARBINARY({0})";
        varbinaryType.createParams = "length";
        varbinaryType.localTypeName = "VARBINARY";
        varbinaryType.fixedLength = false;
        varbinaryType.fixedPrecision = true;
        varbinaryType.maximumScale = null;
        varbinaryType.minimumScale = null;
        dataTypes.add(varbinaryType);

        DataTypeInfo integerType = new DataTypeInfo();
        integerType.typeName = "INTEGER";
        integerType.sqlType = Types.INTEGER;
        integerType.maxSize = 10;
        integerType.createFormat = "INTEGER";
        integerType.createParams = null;
        integerType.localTypeName = "INTEGER";
        integerType.fixedLength = true;
        integerType.fixedPrecision = true;
        integerType.maximumScale = null;
        integerType.minimumScale = null;
        dataTypes.add(integerType);

        DataTypeInfo smallintType = new DataTypeInfo();
        smallintType.typeName = "SMALLINT";
        smallintType.sqlType = Types.SMALLINT;
        smallintType.maxSize = 5;
        smallintType.createFormat = "SMALLINT";
        smallintType.createParams = null;
        smallintType.localTypeName = "SMALLINT";
        smallintType.fixedLength = true;
        smallintType.fixedPrecision = true;
        smallintType.maximumScale = null;
        smallintType.minimumScale = null;
        dataTypes.add(smallintType);

        DataTypeInfo floatType = new DataTypeInfo();
        floatType.typeName = "FLOAT";
        floatType.sqlType = Types.FLOAT;
        floatType.maxSize = 24;
        floatType.createFormat = "FLOAT";
        floatType.createParams = null;
        floatType.localTypeName = "FLOAT";
        floatType.fixedLength = true;
        floatType.fixedPrecision = true;
        floatType.maximumScale = null;
        floatType.minimumScale = null;
        dataTypes.add(floatType);

        DataTypeInfo doubleType = new DataTypeInfo();
        doubleType.typeName = "DOUBLE";
        doubleType.sqlType = Types.DOUBLE;
        doubleType.maxSize = 53;
        doubleType.createFormat = "DOUBLE";
        doubleType.createParams = null;
        doubleType.localTypeName = "DOUBLE";
        doubleType.fixedLength = true;
        doubleType.fixedPrecision = true;
        doubleType.maximumScale = null;
        doubleType.minimumScale = null;
        dataTypes.add(doubleType);

        DataTypeInfo decimalType = new DataTypeInfo();
        decimalType.typeName = "DECIMAL";
        decimalType.sqlType = Types.DECIMAL;
        decimalType.maxSize = 38;
        // DECIMAL is the only entry with variable precision: precision up to 38 and scale from 0
        // to 38.
        decimalType.createFormat = "DECIMAL({0},{1})";
        decimalType.createParams = "precision, scale";
        decimalType.localTypeName = "DECIMAL";
        decimalType.fixedLength = true;
        decimalType.fixedPrecision = false;
        decimalType.maximumScale = "38";
        decimalType.minimumScale = "0";
        dataTypes.add(decimalType);

        DataTypeInfo dateType = new DataTypeInfo();
        dateType.typeName = "DATE";
        dateType.sqlType = Types.DATE;
        dateType.maxSize = 3;
        dateType.createFormat = "DATE";
        dateType.createParams = null;
        dateType.localTypeName = "DATE";
        dateType.fixedLength = true;
        dateType.fixedPrecision = true;
        dateType.maximumScale = null;
        dateType.minimumScale = null;
        dataTypes.add(dateType);

        DataTypeInfo timeType = new DataTypeInfo();
        timeType.typeName = "TIME";
        timeType.sqlType = Types.TIME;
        timeType.maxSize = 5;
        timeType.createFormat = "TIME";
        timeType.createParams = null;
        timeType.localTypeName = "TIME";
        timeType.fixedLength = true;
        timeType.fixedPrecision = true;
        timeType.maximumScale = null;
        timeType.minimumScale = null;
        dataTypes.add(timeType);

        DataTypeInfo timestampType = new DataTypeInfo();
        timestampType.typeName = "TIMESTAMP";
        timestampType.sqlType = Types.TIMESTAMP;
        timestampType.maxSize = 8;
        timestampType.createFormat = "TIMESTAMP";
        timestampType.createParams = null;
        timestampType.localTypeName = "TIMESTAMP";
        timestampType.fixedLength = true;
        timestampType.fixedPrecision = true;
        timestampType.maximumScale = null;
        timestampType.minimumScale = null;
        dataTypes.add(timestampType);

        return dataTypes;
    }

    /**
     * Binds one parameter. For input directions, a null value becomes setNull with the given type.
     * A non-null value uses the type's own setter only when its Java class matches, such as an
     * Integer for INTEGER, and goes to setObject otherwise. For output directions the slot is also
     * registered as an out parameter, which needs a CallableStatement; in/out does both.
     */
    protected void setParam(PreparedStatement cmd, int index, String paramName, int sqlType, Object value, int direction) throws Exception {
        // direction 0 = in, 1 = out, 2 = in/out, 3 = return value
        if (direction == 0 || direction == 2) {
            if (value == null) {
                cmd.setNull(index, sqlType);
            }
            else {
                boolean isSet = false;

                switch (sqlType) {
                    case Types.LONGVARBINARY:
                    case Types.VARBINARY:
                    case Types.BINARY:
                        if (value instanceof byte[]) {
                            isSet = true;
                            cmd.setBytes(index, (byte[]) value);
                        }
                        break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                        if (value instanceof String) {
                            isSet = true;
                            cmd.setString(index, (String) value);
                        }
                        break;
                    case Types.DECIMAL:
                        if (value instanceof BigDecimal) {
                            isSet = true;
                            cmd.setBigDecimal(index, (BigDecimal) value);
                        }
                        break;
                    case Types.INTEGER:
                        if (value instanceof Integer) {
                            isSet = true;
                            cmd.setInt(index, (Integer) value);
                        }
                        break;
                    case Types.SMALLINT:
                        if (value instanceof Short) {
                            isSet = true;
                            cmd.setShort(index, (Short) value);
                        }
                        break;
                    case Types.FLOAT:
                        if (value instanceof Float) {
                            isSet = true;
                            cmd.setFloat(index, (Float) value);
                        }
                        break;
                    case Types.DOUBLE:
                        if (value instanceof Double) {
                            isSet = true;
                            cmd.setDouble(index, (Double) value);
                        }
                        break;
                    case Types.BOOLEAN:
                        if (value instanceof Boolean) {
                            isSet = true;
                            cmd.setBoolean(index, (Boolean) value);
                        }
                        break;
                    case Types.DATE:
                        if (value instanceof Date) {
                            isSet = true;
                            cmd.setDate(index, (Date) value);
                        }
                        break;
                    case Types.TIME:
                        if (value instanceof Time) {
                            isSet = true;
                            cmd.setTime(index, (Time) value);
                        }
                        break;
                    case Types.TIMESTAMP:
                        if (value instanceof Timestamp) {
                            isSet = true;
                            cmd.setTimestamp(index, (Timestamp) value);
                        }
                        break;
                    default:
                        break;
                }

                // Types without a case here, such as BIGINT or TINYINT, always reach setObject.
                if (!isSet) {
                    cmd.setObject(index, value);
                }
            }
        }
        if (direction == 1 || direction == 2 || direction == 3) {
            if (!(cmd instanceof CallableStatement)) {
                throw this.createException("Incorrect statement type.");
            }
            ((CallableStatement) cmd).registerOutParameter(index, sqlType);
        }
    }

    /**
     * Hook called with each new connection right after connect.
     */
    protected void onConnected(Connection conn) {
    }

    /**
     * Finds the type entry for a DDL type name. Alias matches, ignoring case, come first; if there
     * are none, entries whose JDBC code equals mapTypeName's code are used. The requested size is
     * the precision for numeric types, the scale for date types and the length otherwise, and -1
     * means unlimited. An unknown name maps to VARCHAR, so the error is reached only when no entry
     * has the mapped code.
     */
    public DataTypeInfo findDataType(String dataTypeName, int length, int precision, int scale) throws RealDbException {
        Vector types = new Vector<>();
        int dataType = mapTypeName(dataTypeName);

        for (int i = 0; i < this.dataTypes.size(); i++) {
            DataTypeInfo dataTypeInfo = (DataTypeInfo) this.dataTypes.get(i);
            if (dataTypeInfo.aliases != null) {
                for (String typeName : dataTypeInfo.aliases) {
                    if (StringUtils.equalsIgnoreCase(typeName, dataTypeName)) {
                        types.add(dataTypeInfo);
                        break;
                    }
                }
            }
        }

        if (types.size() == 0) {
            for (int i = 0; i < this.dataTypes.size(); i++) {
                DataTypeInfo dataTypeInfo = (DataTypeInfo) this.dataTypes.get(i);
                if (dataTypeInfo.sqlType == dataType) {
                    types.add(dataTypeInfo);
                }
            }
        }

        if (types != null && types.size() != 0) {
            int requestedSize;
            if (isNumericType(dataType)) {
                requestedSize = precision;
            }
            else if (isDateType(dataType)) {
                requestedSize = scale;
            }
            else {
                requestedSize = length;
            }

            if (requestedSize == -1) {
                requestedSize = Integer.MAX_VALUE;
            }

            // pick the smallest type that still fits the requested size
            DataTypeInfo selectedType = null;
            for (int i = 0; i < types.size(); i++) {
                if (selectedType == null) {
                    selectedType = (DataTypeInfo) types.get(i);
                }
                else {
                    DataTypeInfo dataTypeInfo = (DataTypeInfo) types.get(i);
                    // A later entry wins when the request fits it and either the current pick is
                    // too small or the later entry is smaller. With entries of 4000 and then 8000,
                    // a request of 100 keeps 4000 and a request of 5000 switches to 8000. The
                    // first entry is the starting pick even when nothing fits.
                    if (requestedSize <= dataTypeInfo.maxSize && (requestedSize > selectedType.maxSize || dataTypeInfo.maxSize < selectedType.maxSize)) {
                        selectedType = dataTypeInfo;
                    }
                }
            }

            return selectedType;
        }

        throw ErrorFactory.create("RealDbDataAccess", "The data type {0} is not supported in DDL statement.", new Object[] {dataTypeName});
    }

    /**
     * Turns a parameter's value into the Java type that setParam binds for the given code. After
     * convertValue handles date and time objects, a value already of the target class is kept;
     * otherwise the parameter's text is parsed, and blank text gives null. Text 42 with BIGINT
     * becomes the Long 42, a Boolean true with INTEGER becomes 1, and a CHAR or VARCHAR value is
     * sent as its text. An unlisted code throws.
     */
    protected Object convertParamValue(QueryParam param, int sqlType) throws Exception {
        if (param == null || param.getValue() == null) {
            return null;
        }

        Object value = param.getValue();

        int ignoreInvalidValues = 0;
        // The replaceinvaliddateswithnull property sets the flag passed to convertValue to 1.
        if (StringUtils.toBoolean(this.getConnectionProperty("replaceinvaliddateswithnull"), false)) {
            ignoreInvalidValues = 1;
        }

        value = this.convertValue(value, sqlType, ignoreInvalidValues);

        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
                if (!(value instanceof Short)) {
                    String s = param.getValueText();
                    if (StringUtils.isBlank(s)) {
                        value = null;
                        break;
                    }
                    value = StringUtils.parseShort(s, (short) 0);
                }
                break;

            case Types.BIGINT:
                if (!(value instanceof Long)) {
                    String s = param.getValueText();
                    if (StringUtils.isBlank(s)) {
                        value = null;
                        break;
                    }
                    value = StringUtils.parseLong(s, 0L);
                }
                break;

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                if (!(value instanceof byte[])) {
                    throw this.createException("The value of parameter '" + param.getName() + "' is not a valid binary data.");
                }
                break;

            case Types.CHAR:
            case Types.VARCHAR:
                value = param.getValueText();
                break;

            case Types.DECIMAL:
                if (!(value instanceof BigDecimal)) {
                    String s = param.getValueText();
                    if (StringUtils.isBlank(s)) {
                        value = null;
                        break;
                    }
                    value = StringUtils.parseDecimal(s, new BigDecimal(0));
                }
                break;

            case Types.INTEGER:
                if (value instanceof Boolean) {
                    value = ((Boolean) value).booleanValue() ? 1 : 0;
                    break;
                }
                if (!(value instanceof Integer)) {
                    String s = param.getValueText();
                    if (StringUtils.isBlank(s)) {
                        value = null;
                        break;
                    }
                    value = StringUtils.parseInt(s, 0);
                }
                break;

            case Types.FLOAT:
                if (!(value instanceof Float)) {
                    String s = param.getValueText();
                    if (StringUtils.isBlank(s)) {
                        value = null;
                        break;
                    }
                    value = StringUtils.parseFloat(s, 0.0F);
                }
                break;

            case Types.DOUBLE:
                if (!(value instanceof Double)) {
                    String s = param.getValueText();
                    if (StringUtils.isBlank(s)) {
                        value = null;
                        break;
                    }
                    value = StringUtils.parseDouble(s, 0.0);
                }
                break;

            case Types.BOOLEAN:
                if (!(value instanceof Boolean)) {
                    value = StringUtils.toBoolean(param.getValueText(), false);
                }
                break;

            case Types.DATE:
                if (!(value instanceof Date)) {
                    // The formats are set on the parameter before its text is read. Date.valueOf
                    // accepts only the yyyy-[m]m-[d]d form and throws IllegalArgumentException for
                    // anything else.
                    param.setDateFormats(this.getDateFormats());
                    String s = param.getValueText();
                    value = StringUtils.isBlank(s) ? null : Date.valueOf(s);
                }
                break;

            case Types.TIME:
                if (!(value instanceof Time)) {
                    param.setDateFormats(this.getDateFormats());
                    String s = param.getValueText();
                    // Time.valueOf expects hh:mm:ss text and throws IllegalArgumentException for
                    // anything else.
                    value = StringUtils.isBlank(s) ? null : Time.valueOf(s);
                }
                break;

            case Types.TIMESTAMP:
                // A Long is taken as epoch milliseconds and returned at once, skipping the text
                // path.
                if (value instanceof Long) {
                    return new Timestamp(((Long) value).longValue());
                }
                if (!(value instanceof Timestamp)) {
                    param.setDateFormats(this.getDateFormats());
                    String s = param.getValueText();
                    value = StringUtils.isBlank(s) ? null : Timestamp.valueOf(s);
                }
                break;

            case Types.JAVA_OBJECT:
            case Types.BLOB:
                if (!(value instanceof byte[])) {
                    throw this.createException("The value of parameter '" + param.getName() + "' is not a valid blob data.");
                }
                break;

            // Type 66647 is always sent as text.
            case 66647:
                value = param.getValueText();
                break;

            default:
                throw this.createException("Does not support data type: " + param.getDataType() + ".");
        }

        return value;
    }

    /**
     * Answers an identity query for the given table; a null table gives an empty result with no
     * columns. Otherwise the table's first identity column is found, the SQL from
     * buildIdentityValueSql is executed and its result returned. No identity column or no SQL
     * gives null, and any error is logged at level 4 and also gives null.
     */
    protected DataResult createEmptyResult(TableName table) throws Exception {
        if (table == null) {
            return new EmptyResult(new ColumnInfo[0]);
        }

        try {
            ColumnInfo[] columns = this.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            String identity = null;
            for (int i = 0; columns != null && i < columns.length; i++) {
                if (columns[i].isIdentity()) {
                    identity = columns[i].getName();
                    break;
                }
            }

            if (!StringUtils.isBlank(identity)) {
                String identitySql = this.buildIdentityValueSql(identity, table.getCatalog(), table.getSchema(), table.getName());
                this.log("getIdentityValueSql: " + identitySql, 5);
                if (!StringUtils.isBlank(identitySql)) {
                    return this.execute(this.createStatement(new QueryCommand(SqlText.parse(identitySql), 1)), null, 0);
                }
            }

            return null;
        }
        catch (Exception ex) {
            this.logWithContext(4,
                    DbLogLevels.DIAGNOSTIC.forConnection(this.getUserConnectionId()).withPrefix("[Execute GetLastResultSet]"),
                    "Getting \"{0}\" LastResultSet failed. Error:{1}",
                    table.getFullName(),
                    StringUtils.errorMessage(ex));
            return null;
        }
    }

    /**
     * Runs a command to completion and closes both the result and the handle, even on failure. It
     * suits statements whose output is not needed.
     */
    public void runStatement(QueryCommand cmd, ParamList params, int capacity) throws Exception {
        StatementHandle cmdHandle = null;
        DataResult result = null;

        try {
            cmdHandle = this.createStatement(cmd);
            result = this.execute(cmdHandle, params, capacity);
        }
        finally {
            if (result != null) {
                result.close();
            }
            if (cmdHandle != null) {
                cmdHandle.close();
            }
        }
    }

    /**
     * Hook; the base returns an empty table, so connection properties come only from overrides.
     */
    protected Hashtable parseConnectionProperties(String value) throws Exception {
        return new Hashtable<>();
    }

    /**
     * Removes the first prefix that the value starts with, using startsWithIgnoreCase with its
     * flag true. For example, prefixes jdbc: and db: turn jdbc:x into x. Null stays null.
     */
    protected String stripPrefix(String value, String[] prefixes) {
        if (value == null) {
            return value;
        }

        if (prefixes != null) {
            for (int i = 0; i < prefixes.length; i++) {
                if (StringUtils.startsWithIgnoreCase(value, prefixes[i], true)) {
                    return value.substring(prefixes[i].length());
                }
            }
        }

        return value;
    }

    /**
     * Hands the part after any prefix to ConnectionStringParser. The prefix ends at the last colon
     * before the first equals sign, so a:b:User=x yields User=x. Host=h:1 has no colon before the
     * = and is parsed whole, as is text with no = at all. A colon at index 0 does not count as a
     * prefix.
     */
    public Hashtable parseConnectionString(String connectionString) throws Exception {
        if (StringUtils.isBlank(connectionString)) {
            return new Hashtable<>();
        }

        connectionString = connectionString.trim();

        // drop a leading "prefix:" that sits before the first '='
        int valueIndex = connectionString.indexOf("=");
        int portIndex = connectionString.indexOf(":");
        int prefixEnd = -1;
        if (portIndex > -1) {
            while (portIndex < valueIndex) {
                prefixEnd = portIndex;
                portIndex = connectionString.indexOf(':', portIndex + 1);
                if (portIndex == -1 || portIndex > valueIndex && valueIndex != -1) {
                    break;
                }
            }
        }

        String paramText;
        if (prefixEnd > 0) {
            if (prefixEnd + 1 >= connectionString.length()) {
                return new Hashtable<>();
            }

            paramText = connectionString.substring(prefixEnd + 1);
        }
        else {
            paramText = connectionString;
        }

        return ConnectionStringParser.parse(paramText);
    }

    private ParamList resolveProcedureParams(String procedureName, ParamList params) throws Exception {
        TableName procedure = TableNameParser.parse(new SqlString(procedureName));
        ProcedureParameterInfo[] dbParams = this.getProcedureParameters(procedure.getCatalog(), procedure.getSchema(), procedure.getName());

        // bind by position unless at least one given parameter carries a name
        boolean byPosition = true;
        if (params != null) {
            Iterator iterator = params.iterator();
            while (iterator.hasNext()) {
                if (!StringUtils.isBlank(((QueryParam) iterator.next()).getName())) {
                    byPosition = false;
                    break;
                }
            }
        }

        boolean hasReturnValue = false;
        if (dbParams.length > 0) {
            hasReturnValue = dbParams[0].getParameterType() == DatabaseMetaData.procedureColumnReturn;
        }

        ParamList result = new ParamList();
        for (int i = 0; i < dbParams.length; i++) {
            ProcedureParameterInfo dbParam = dbParams[i];
            Object value = null;
            if (dbParam.getParameterType() == DatabaseMetaData.procedureColumnInOut || dbParam.getParameterType() == DatabaseMetaData.procedureColumnIn) {
                QueryParam source;
                if (byPosition) {
                    int index = i;
                    // The return-value slot has no caller value, so caller position 0 lines up
                    // with metadata position 1.
                    if (hasReturnValue) {
                        index = i - 1;
                    }
                    int count = params == null ? 0 : params.size();
                    source = index >= 0 && index < count ? params.get(index) : null;
                }
                else {
                    source = this.findParam(params, dbParam.getName());
                }
                value = source == null ? null : source.getValue();
            }
            QueryParam param = new QueryParam(dbParam.getName(), value);
            param.setDirection(mapParameterDirection(dbParam.getParameterType()));
            param.setDataType(dbParam.getDataType());
            result.add(param);
        }
        return result;
    }

    private QueryParam findParam(ParamList params, String name) {
        for (int i = 0; i < params.size(); i++) {
            QueryParam param = params.get(i);
            String paramName = param.getName();
            if (StringUtils.equalsIgnoreCase(paramName, name)) {
                return param;
            }
            if (!StringUtils.isBlank(paramName) && paramName.startsWith("@") && StringUtils.equalsIgnoreCase(StringUtils.trimStart(paramName, '@'), name)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Uses the delegate's manager when delegated; otherwise creates one on first use with this
     * object's logger.
     */
    private BatchExecutor getBatchManager() {
        RealDbDataAccess delegate = this.getDelegate();
        if (delegate != null) {
            return delegate.getBatchManager();
        }

        if (this.batchManager == null) {
            this.batchManager = new BatchManager(this, this.dataConnection.getLogger());
        }

        return this.batchManager;
    }

    /**
     * Errors carry the provider name plus DataAccess as their source.
     */
    protected RealDbException createException(String message) {
        return new RealDbException(this.getProviderName() + "DataAccess", message);
    }

    /**
     * Logs the driver and product names and versions at level 5. Metadata errors here are logged
     * at diagnostic level instead of being thrown.
     */
    protected void logConnected() {
        if (this.dataConnection != null && this.dataConnection.getLogger() != null) {
            try {
                this.logWithLevel(5,
                        "RealDB Connected. Driver Name: '{0}', Driver Version: '{1}', Driver DB Product Name: '{2}', Driver DB Product Version: '{3}'",
                        new Object[] {this.connection.getMetaData().getDriverName(),
                                this.connection.getMetaData().getDriverVersion(),
                                this.connection.getMetaData().getDatabaseProductName(),
                                this.connection.getMetaData().getDatabaseProductVersion()});
            }
            catch (Exception ex) {
                this.logWithContext(5,
                        DbLogLevels.DIAGNOSTIC.forConnection(this.getUserConnectionId()),
                        "Failed to retrieve the driver's DataSourceInformation: " + StringUtils.errorMessage(ex), new Object[0]);
            }
        }
    }

    /**
     * Turns each type entry into a row of ten values in this order: name, JDBC code, max size,
     * create format, create params, local name, fixed length, fixed precision, max scale, min
     * scale.
     */
    private DataResult buildDataTypeResult(Vector dataTypes) throws Exception {
        Vector dataRows = new Vector<>();
        for (int i = 0; i < dataTypes.size(); i++) {
            DataTypeInfo type = (DataTypeInfo) dataTypes.get(i);
            Vector dataRow = new Vector<>();
            dataRow.add(type.typeName);
            dataRow.add(Integer.valueOf(type.sqlType));
            dataRow.add(Integer.valueOf(type.maxSize));
            dataRow.add(type.createFormat);
            dataRow.add(type.createParams);
            dataRow.add(type.localTypeName);
            dataRow.add(Boolean.valueOf(type.fixedLength));
            dataRow.add(Boolean.valueOf(type.fixedPrecision));
            dataRow.add(type.maximumScale);
            dataRow.add(type.minimumScale);
            dataRows.add(dataRow);
        }

        return DataTypeTables.build(DataTypeTables.DEFAULT_COLUMNS, dataRows);
    }

    /**
     * Maps a sys_tablecolumns row to a ColumnInfo. Unlike readColumnInfo, DataType is used without
     * normalizeSqlType, and precision, scale, hidden, generated and key flags come straight from
     * the row. A column is a key when IsKey is true or, failing that, when keys contains its name.
     * Nullability defaults to true. Each extra column adds its name and value to the attribute
     * list after IsPseudoColumn.
     */
    protected ColumnInfo readSysColumnInfo(RowReader reader, String catalog, String schema, String table, List<String> keys, List<String> extraColumns) throws Exception {
        String tableCatalog = reader.getStringOr("CatalogName", catalog);
        String tableSchema = reader.getStringOr("SchemaName", schema);
        String tableName = reader.getStringOr("TableName", table);
        String columnName = reader.getString("ColumnName");
        int dataType = reader.getIntOr("DataType", -99);
        int length = reader.getIntOr("Length", 2000);
        String originIsSearchable = this.getTrueLiteral(reader.getIntOr("DataType", -99), "");

        List originalAttributes = new ArrayList<>();
        originalAttributes.add("SystemDataType");
        originalAttributes.add(reader.getString("DataTypeName"));
        originalAttributes.add("isSearchable");
        originalAttributes.add(originIsSearchable);
        originalAttributes.add("IsPseudoColumn");
        originalAttributes.add(reader.getString("IsPseudoColumn"));
        if (extraColumns != null && extraColumns.size() > 0) {
            for (int i = 0; i < extraColumns.size(); i++) {
                originalAttributes.add(extraColumns.get(i));
                originalAttributes.add(reader.getString(extraColumns.get(i)));
            }
        }

        return new ColumnInfo(reader.getInt("Ordinal"), tableCatalog, tableSchema, tableName, columnName, dataType, 0, length,
                reader.getInt("NumericPrecision"), reader.getInt("NumericScale"), reader.getBoolean("IsGeneratedColumn"), true,
                reader.getBoolean("IsHidden"), StringUtils.toBoolean(reader.getString("IsNullable"), true), reader.getBoolean("IsReadOnly"),
                reader.getBoolean("IsKey") ? true : keys == null ? false : keys.contains(columnName), reader.getBoolean("IsAutoIncrement"),
                reader.getString("Description"), null, originalAttributes);
    }

    /**
     * Queries sys_tablecolumns with a WHERE clause built only from the non-null filters. Each
     * filter adds a ? placeholder in the same order as its parameter. Schema s and table t produce
     * SELECT *, IsPseudoColumn FROM sys_tablecolumns WHERE  SchemaName = ? AND  TableName = ?. Any
     * failure is rethrown as a RealDbException with a described message.
     */
    protected ColumnInfo[] getSysColumns(String catalog, String schema, String table) throws Exception {
        List list = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            ParamList params = new ParamList();
            // The catalog clause comes first, so it never needs AND.
            if (catalog != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                builder.append(" CatalogName = ?");
                params.add(new QueryParam("catalog", catalog));
            }
            if (schema != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                else {
                    builder.append(" AND ");
                }
                builder.append(" SchemaName = ?");
                params.add(new QueryParam("schema", schema));
            }
            if (table != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                else {
                    builder.append(" AND ");
                }
                builder.append(" TableName = ?");
                params.add(new QueryParam("table", table));
            }
            builder.insert(0, "SELECT *, IsPseudoColumn FROM sys_tablecolumns");
            RowReader reader = null;
            try {
                reader = this.executeSimpleQuery(builder.toString(), params);
                List keys = null;
                // Primary key names are fetched only when bit 1 of the log level is set and a
                // table is named. Otherwise key status rests on the IsKey column alone.
                if ((this.getLogLevel() & 1) > 0 && !StringUtils.isBlank(table)) {
                    keys = this.getPrimaryKeyColumnsFor(catalog, schema, table);
                }
                List extraColumns = new ArrayList<>();
                // Result columns outside reservedColumns are carried along as extra attributes on
                // every row.
                List columnNames = reader.getColumnNames();
                for (int i = 0; i < columnNames.size(); i++) {
                    boolean reserved = false;
                    String name = StringUtils.normalizeKey((String) columnNames.get(i));
                    for (int j = 0; j < reservedColumns.length; j++) {
                        if (StringUtils.equalsIgnoreCase(reservedColumns[j], name)) {
                            reserved = true;
                            break;
                        }
                    }
                    if (!reserved) {
                        extraColumns.add(name);
                    }
                }
                while (reader.next()) {
                    ColumnInfo column = this.readSysColumnInfo(reader, catalog, schema, table, keys, extraColumns);
                    if (column != null) {
                        this.log(StringUtils.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}",
                                new String[] {column.getCatalog(), column.getSchema(), column.getName(), column.getTypeName(), column.getDataType() + "",
                                column.getSize() + "", column.getPrecision() + "", column.getScale() + "", column.isKey() + ""}), 2);
                        list.add(column);
                    }
                }
            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        catch (Exception ex) {
            throw new RealDbException("RealDbDataAccess", ErrorText.describe(ex));
        }
        this.log("Success getAcmeColumnInfos. Count:" + list.size(), 5);
        return (ColumnInfo[]) list.toArray(new ColumnInfo[list.size()]);
    }

    /**
     * The aliases give the TABLE_SCHEM and TABLE_CAT names that the schema readers look up.
     */
    protected SchemaInfo[] getSysSchemas(String catalog) throws Exception {
        try {
            StringBuilder builder = new StringBuilder();
            ParamList params = new ParamList();
            if (catalog != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                builder.append(" CatalogName = ?");
                params.add(new QueryParam("catalog", catalog));
            }
            builder.insert(0, "SELECT SchemaName as TABLE_SCHEM, CatalogName as TABLE_CAT FROM sys_schemas ");
            return this.readSchemas(this.executeSimpleQuery(builder.toString(), params), catalog);
        }
        catch (Exception ex) {
            throw new RealDbException("RealDbDataAccess", ErrorText.describe(ex));
        }
    }

    /**
     * Builds its filter the same way as getSysColumns, against sys_primarykeys, and maps each row
     * straight to a PrimaryKeyInfo.
     */
    protected PrimaryKeyInfo[] getSysPrimaryKeys(String catalog, String schema, String table) throws Exception {
        List list = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            ParamList params = new ParamList();
            if (catalog != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                builder.append(" CatalogName = ?");
                params.add(new QueryParam("catalog", catalog));
            }
            if (schema != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                else {
                    builder.append(" AND ");
                }
                builder.append(" SchemaName = ?");
                params.add(new QueryParam("schema", schema));
            }
            if (table != null) {
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                else {
                    builder.append(" AND ");
                }
                builder.append(" TableName = ?");
                params.add(new QueryParam("table", table));
            }
            builder.insert(0,
                    "SELECT CatalogName, SchemaName, TableName, ColumnName, KeySeq, KeyName FROM sys_primarykeys");
            RowReader reader = null;
            try {
                reader = this.executeSimpleQuery(builder.toString(), params);
                while (reader.next()) {
                    list.add(new PrimaryKeyInfo(reader.getShort("KeySeq"), reader.getString("KeyName"), reader.getString("CatalogName"),
                            reader.getString("SchemaName"), reader.getString("TableName"), reader.getString("ColumnName"), null));
                }
            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        catch (Exception ex) {
            throw new RealDbException("RealDbDataAccess", ErrorText.describe(ex));
        }
        this.log("Success getAcmePrimaryKeyInfos. Count:" + list.size(), 5);
        return (PrimaryKeyInfo[]) list.toArray(new PrimaryKeyInfo[list.size()]);
    }

    /**
     * refType 1 filters on the table's own catalog, schema and name and keeps import rows. Any
     * other value filters on the Referenced columns and keeps export rows. The type condition is
     * always appended, so the WHERE clause is never empty. The Referenced columns fill the primary
     * key side and the table's own columns the foreign key side, all marked not deferrable.
     */
    protected ForeignKeyInfo[] getSysForeignKeys(String catalog, String schema, String table, int refType) throws Exception {
        List list = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            ParamList params = new ParamList();
            if (refType == 1) {
                if (catalog != null) {
                    if (builder.length() == 0) {
                        builder.append(" WHERE ");
                    }
                    builder.append(" CatalogName = ?");
                    params.add(new QueryParam("catalog", catalog));
                }
                if (schema != null) {
                    if (builder.length() == 0) {
                        builder.append(" WHERE ");
                    }
                    else {
                        builder.append(" AND ");
                    }
                    builder.append(" SchemaName = ?");
                    params.add(new QueryParam("schema", schema));
                }
                if (table != null) {
                    if (builder.length() == 0) {
                        builder.append(" WHERE ");
                    }
                    else {
                        builder.append(" AND ");
                    }
                    builder.append(" TableName = ?");
                    params.add(new QueryParam("table", table));
                }
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                else {
                    builder.append(" AND ");
                }
                builder.append(" ForeignKeyType = '").append("FOREIGNKEY_TYPE_IMPORT").append("'");
            }
            else {
                if (catalog != null) {
                    if (builder.length() == 0) {
                        builder.append(" WHERE ");
                    }
                    builder.append(" ReferencedCatalogName = ?");
                    params.add(new QueryParam("catalog", catalog));
                }
                if (schema != null) {
                    if (builder.length() == 0) {
                        builder.append(" WHERE ");
                    }
                    else {
                        builder.append(" AND ");
                    }
                    builder.append(" ReferencedSchemaName = ?");
                    params.add(new QueryParam("schema", schema));
                }
                if (table != null) {
                    if (builder.length() == 0) {
                        builder.append(" WHERE ");
                    }
                    else {
                        builder.append(" AND ");
                    }
                    builder.append(" ReferencedTableName = ?");
                    params.add(new QueryParam("table", table));
                }
                if (builder.length() == 0) {
                    builder.append(" WHERE ");
                }
                else {
                    builder.append(" AND ");
                }
                builder.append(" ForeignKeyType = '").append("FOREIGNKEY_TYPE_EXPORT").append("'");
            }
            builder.insert(0,
                    "SELECT CatalogName, SchemaName, TableName, ColumnName, PrimaryKeyName, ForeignKeyName, ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName, ReferencedColumnName, KeySeq, ForeignKeyType FROM sys_foreignkeys");
            RowReader reader = null;
            try {
                reader = this.executeSimpleQuery(builder.toString(), params);
                while (reader.next()) {
                    list.add(new ForeignKeyInfo(reader.getShort("KeySeq"), reader.getString("ReferencedCatalogName"), reader.getString("ReferencedSchemaName"),
                            reader.getString("ReferencedTableName"), reader.getString("ReferencedColumnName"), reader.getString("CatalogName"),
                            reader.getString("SchemaName"), reader.getString("TableName"), reader.getString("ColumnName"), reader.getString("PrimaryKeyName"),
                            reader.getString("ForeignKeyName"), DatabaseMetaData.importedKeyNotDeferrable, null));
                }
            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        catch (Exception ex) {
            throw new RealDbException("RealDbDataAccess", ErrorText.describe(ex));
        }
        this.log("Success getAcmeForeignKeyInfos. Count:" + list.size(), 5);
        return (ForeignKeyInfo[]) list.toArray(new ForeignKeyInfo[list.size()]);
    }

    protected PrimaryKeyInfo[] getSqlitePrimaryKeys(String table) throws Exception {
        List list = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("pragma table_info('");
            builder.append(this.escapeQuotes(table));
            builder.append("')");
            RowReader reader = null;
            try {
                reader = this.executeSimpleQuery(builder.toString(), new ParamList());
                while (reader.next()) {
                    short keySeq = reader.getShort("pk");
                    if (keySeq <= 0) {
                        continue;
                    }
                    list.add(new PrimaryKeyInfo(keySeq, null, this.readCatalog(reader), this.readSchema(reader), table, reader.getString("name"), null));
                }
            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        catch (Exception ex) {
            throw new RealDbException("RealDbDataAccess", ErrorText.describe(ex));
        }
        this.log("Success getSqlitePrimaryKeyInfos. Count:" + list.size(), 5);
        return (PrimaryKeyInfo[]) list.toArray(new PrimaryKeyInfo[list.size()]);
    }

    protected ForeignKeyInfo[] getSqliteForeignKeys(String table, int refType) throws Exception {
        List list;
        if (refType == 1) {
            list = this.getSqliteForeignKeyList(null, table);
        }
        else {
            list = new ArrayList<>();
            TableInfo[] tables = this.getTables(null, null, null, new String[] {"TABLE", "VIEW"});
            if (tables != null) {
                for (int i = 0; i < tables.length; i++) {
                    list.addAll(this.getSqliteForeignKeyList(table, tables[i].getName()));
                }
            }
        }
        this.log("Success getSqliteForeignKeyInfos. Count:" + list.size(), 5);
        return (ForeignKeyInfo[]) list.toArray(new ForeignKeyInfo[list.size()]);
    }

    /**
     * Reads foreign_key_list for one table. When referencedTable is given, rows whose target table
     * differs from it, ignoring case, are skipped. The 0-based seq becomes a 1-based key sequence.
     * An error whose message contains "query does not return results" is swallowed, keeping the
     * rows collected so far.
     */
    private List<ForeignKeyInfo> getSqliteForeignKeyList(String referencedTable, String table) throws Exception {
        List list = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("pragma foreign_key_list('");
            builder.append(this.escapeQuotes(table));
            builder.append("')");
            RowReader reader = null;
            try {
                reader = this.executeSimpleQuery(builder.toString(), new ParamList());
                while (reader.next()) {
                    String target = reader.getString("table");
                    if (referencedTable != null && !StringUtils.equalsIgnoreCase(target, referencedTable)) {
                        continue;
                    }
                    list.add(new ForeignKeyInfo((short) (reader.getShort("seq") + 1), this.readCatalog(reader), this.readSchema(reader),
                            reader.getString("table"), reader.getString("to"), this.readCatalog(reader), this.readSchema(reader), table,
                            reader.getString("from"), null, null, DatabaseMetaData.importedKeyInitiallyDeferred, null));
                }
            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        catch (Exception ex) {
            if (!StringUtils.contains(StringUtils.errorMessage(ex), "query does not return results", true)) {
                throw new RealDbException("RealDbDataAccess", ErrorText.describe(ex));
            }
        }
        this.log("Success getCrossReference. Count:" + list.size(), 5);
        return list;
    }

    /**
     * Returns the type name followed by two argument strings, with empty strings for arguments the
     * type does not take. Numeric types clamp precision and scale to the entry's limits, date
     * types clamp to maxSize, and other types pass a length only when createParams mentions one.
     * For DECIMAL with precision 50 and scale 4, precision exceeds 38 and becomes 38, scale resets
     * to 38/3 = 12, and the result is DECIMAL, 38, 12.
     */
    public static String[] buildTypeParams(DataTypeInfo type, int length, int precision, int scale) throws Exception {
        String[] params = null;

        boolean isNumeric = isNumericType(type.sqlType);
        boolean isDate = isDateType(type.sqlType);
        if (isNumeric) {
            boolean hasPrecision = false;
            boolean hasScale = false;
            if (!StringUtils.isBlank(type.createParams) && type.createParams.contains("precision")) {
                hasPrecision = true;
                if (type.createParams.contains("scale")) {
                    hasScale = true;
                }
            }
            int maxPrecision = type.maxSize;
            int maxScale = StringUtils.parseInt(type.maximumScale, -1);
            // Fixed-precision numeric types ignore the request and take maxSize and maximumScale.
            // The default INTEGER entry has no createParams, so it gives INTEGER with two empty
            // strings.
            if (type.fixedPrecision) {
                precision = maxPrecision;
                scale = maxScale;
            }
            else {
                // A precision below 1 becomes the maximum and keeps the caller's scale. That scale
                // is then clamped to the range 0 to maxScale and kept no larger than precision.
                if (precision < 1) {
                    precision = maxPrecision;
                }
                else if (precision > maxPrecision) {
                    precision = maxPrecision;
                    scale = precision / 3;
                }

                if (scale < 0) {
                    scale = 0;
                }
                if (scale > maxScale) {
                    scale = maxScale;
                }
                if (scale > precision) {
                    scale = precision;
                }
            }

            if (hasPrecision && hasScale) {
                params = new String[] {precision + "", scale + ""};
            }
            else if (hasPrecision) {
                params = new String[] {precision + ""};
            }
        }
        else if (isDate) {
            boolean hasPrecision = false;
            boolean hasScale = false;
            // For date types precision takes priority: a createParams naming both yields only the
            // precision.
            if (!StringUtils.isBlank(type.createParams)) {
                if (type.createParams.contains("precision")) {
                    hasPrecision = true;
                }
                else if (type.createParams.contains("scale")) {
                    hasScale = true;
                }
            }
            int maxPrecision = type.maxSize;
            if (type.fixedPrecision) {
                precision = maxPrecision;
                scale = maxPrecision;
            }
            else {
                if (precision < 0 || precision > maxPrecision) {
                    precision = maxPrecision;
                }
                if (scale < 0 || scale > maxPrecision) {
                    scale = maxPrecision;
                }
            }

            if (hasScale) {
                params = new String[] {scale + ""};
            }
            else if (hasPrecision) {
                params = new String[] {precision + ""};
            }
        }
        else {
            boolean hasLength = false;
            boolean hasMaxLength = false;
            if (!StringUtils.isBlank(type.createParams)) {
                if (type.createParams.contains("max length")) {
                    hasMaxLength = true;
                }
                else if (type.createParams.contains("length")) {
                    hasLength = true;
                }
            }

            // Fixed-length types write max for a max length entry, or maxSize for a length entry,
            // and ignore the request. Variable ones write the request when it is from 1 to maxSize
            // and maxSize otherwise, so BINARY with length 0 gives 2147483647.
            if (type.fixedLength) {
                if (hasMaxLength) {
                    params = new String[] {"max"};
                }
                else if (hasLength) {
                    params = new String[] {type.maxSize + ""};
                }
            }
            else if (hasLength) {
                if (length >= 1 && length <= type.maxSize) {
                    params = new String[] {length + ""};
                }
                else {
                    params = new String[] {type.maxSize + ""};
                }
            }
        }

        if (params != null && params.length != 0) {
            if (params.length == 1) {
                return new String[] {type.typeName, params[0], ""};
            }
            return new String[] {type.typeName, params[0], params[1]};
        }

        return new String[] {type.typeName, "", ""};
    }

    /**
     * Maps a DDL type name, ignoring case, to a type code. Unsigned names get the codes 994, 1005,
     * 1004 and 995, and any unknown name falls back to VARCHAR.
     */
    protected static int mapTypeName(String providerType) {
        if (StringUtils.equalsIgnoreCase(providerType, "BINARY")) {
            return Types.BINARY;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "VARBINARY")) {
            return Types.VARBINARY;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "BIT")) {
            return Types.BOOLEAN;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "DATE")) {
            return Types.DATE;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "TIMESTAMP")) {
            return Types.TIMESTAMP;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "TIME")) {
            return Types.TIME;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "DECIMAL")) {
            return Types.DECIMAL;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "DOUBLE")) {
            return Types.DOUBLE;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "SMALLINT")) {
            return Types.SMALLINT;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "INTEGER")) {
            return Types.INTEGER;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "BIGINT")) {
            return Types.BIGINT;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "FLOAT")) {
            return Types.FLOAT;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "UUID")) {
            return 66647;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "VARCHAR")) {
            return Types.VARCHAR;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "UNSIGNED TINYINT")) {
            return 994;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "UNSIGNED SMALLINT")) {
            return 1005;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "UNSIGNED INTEGER")) {
            return 1004;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "UNSIGNED BIGINT")) {
            return 995;
        }
        if (StringUtils.equalsIgnoreCase(providerType, "CHAR")) {
            return Types.CHAR;
        }

        return Types.VARCHAR;
    }

    /**
     * For each target column, finds the index of the source column with the same name, matched
     * ignoring case when options.ignoreCase is set. In delete-fetch mode the excluded column maps
     * to -1 even when it is present. Source [id, name] and target [name, age, id] give [1, -1, 0].
     * If every entry is -1, it throws.
     */
    public Integer[] buildColumnMapping(ColumnInfo[] fromColumns, ColumnInfo[] toColumns, TransferOptions options) throws Exception {
        Integer[] columnMap = new Integer[toColumns.length];
        boolean isFetchDelete = options.hasMode(4);

        for (int i = 0; i < toColumns.length; i++) {
            ColumnInfo targetColumn = toColumns[i];
            // Target columns found in the source map to the source position. Missing columns get
            // -1.
            int position = ColumnMatcher.indexOf(fromColumns, targetColumn.getName(), options.ignoreCase);
            if (position != -1) {
                boolean append = true;

                if (isFetchDelete && options.excludedColumn != null && StringUtils.equalsIgnoreCase(options.excludedColumn, targetColumn.getName())) {
                    append = false;
                }
                if (append) {
                    columnMap[i] = position;
                }
                else {
                    columnMap[i] = -1;
                }
            }
            else {
                columnMap[i] = -1;
            }
        }

        for (int i = 0; i < columnMap.length; i++) {
            if (columnMap[i].intValue() != -1) {
                return columnMap;
            }
        }

        throw new RealDbException("createUpdateMapping", "All columns can not be found in source.");
    }

    /**
     * Gives the lower-case name stored as SystemDataType. CHAR and VARCHAR both become string,
     * LONGVARBINARY shares varbinary, and unknown codes give an empty string.
     */
    public static String typeNameOf(int dataType) {
        switch (dataType) {
            case Types.TINYINT:
                return "tinyint";
            case Types.BIGINT:
                return "bigint";
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
                return "varbinary";
            case Types.BINARY:
                return "binary";
            case Types.CHAR:
                return "string";
            case Types.DECIMAL:
                return "decimal";
            case Types.INTEGER:
                return "integer";
            case Types.SMALLINT:
                return "smallint";
            case Types.FLOAT:
                return "float";
            case Types.DOUBLE:
                return "double";
            case Types.VARCHAR:
                return "string";
            case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.JAVA_OBJECT:
                return "object";
            case Types.BLOB:
                return "blob";
            case 66647:
                return "UUID";
            default:
                return "";
        }
    }

    /**
     * Gives the DDL type name for a code, the reverse of mapTypeName. Long binary and BLOB become
     * VARBINARY, TINYINT becomes SMALLINT and anything unlisted becomes VARCHAR.
     */
    public static String typeNameOfCode(int dataTypeCode) {
        if (dataTypeCode == Types.BINARY) {
            return "BINARY";
        }
        if (dataTypeCode == Types.VARBINARY) {
            return "VARBINARY";
        }
        if (dataTypeCode == Types.LONGVARBINARY) {
            return "VARBINARY";
        }
        if (dataTypeCode == Types.BLOB) {
            return "VARBINARY";
        }
        if (dataTypeCode == Types.BOOLEAN) {
            return "BIT";
        }
        if (dataTypeCode == Types.DATE) {
            return "DATE";
        }
        if (dataTypeCode == Types.TIMESTAMP) {
            return "TIMESTAMP";
        }
        if (dataTypeCode == Types.TIME) {
            return "TIME";
        }
        if (dataTypeCode == Types.DECIMAL) {
            return "DECIMAL";
        }
        if (dataTypeCode == Types.DOUBLE) {
            return "DOUBLE";
        }
        if (dataTypeCode == Types.TINYINT) {
            return "SMALLINT";
        }
        if (dataTypeCode == Types.SMALLINT) {
            return "SMALLINT";
        }
        if (dataTypeCode == Types.INTEGER) {
            return "INTEGER";
        }
        if (dataTypeCode == Types.BIGINT) {
            return "BIGINT";
        }
        if (dataTypeCode == Types.FLOAT) {
            return "FLOAT";
        }
        if (dataTypeCode == Types.VARCHAR) {
            return "VARCHAR";
        }
        if (dataTypeCode == Types.CHAR) {
            return "CHAR";
        }
        if (dataTypeCode == 66647) {
            return "UUID";
        }
        return "VARCHAR";
    }

    /**
     * Keeps the timestamp's local wall-clock fields but reads them in UTC. In a zone two hours
     * ahead of UTC, 10:30 local becomes the instant 10:30 UTC, two hours later.
     */
    protected Timestamp normalizeTimestamp(Timestamp timestamp) {
        Calendar c = new GregorianCalendar(this.utcZone);
        c.set(Calendar.YEAR, timestamp.getYear() + 1900);
        c.set(Calendar.MONTH, timestamp.getMonth());
        c.set(Calendar.DATE, timestamp.getDate());
        c.set(Calendar.HOUR_OF_DAY, timestamp.getHours());
        c.set(Calendar.MINUTE, timestamp.getMinutes());
        c.set(Calendar.SECOND, timestamp.getSeconds());
        c.set(Calendar.MILLISECOND, (int) (timestamp.getTime() % 1000L));

        return new Timestamp(c.getTime().getTime());
    }

    /**
     * With GMT storage the value is converted to UTC before its Date is taken; otherwise the Date
     * comes from the value as it stands.
     */
    protected Object toTimestamp(DateTimeValue dateTime, boolean gmtDateTime) {
        if (gmtDateTime) {
            return new Timestamp(dateTime.toUtc().toDate().getTime());
        }

        return new Timestamp(dateTime.toDate().getTime());
    }

    /**
     * With GMT storage, reads the instant's UTC fields and builds a Timestamp whose local fields
     * show them. In a JVM two hours ahead, 12:00 UTC (14:00 local) comes back showing 12:00.
     * Nanoseconds are copied from the original value. Without GMT storage the value is returned as
     * it is.
     */
    protected Object adjustTimestamp(Timestamp value, boolean gmtDateTime) {
        if (gmtDateTime) {
            this.utcCalendar.setTimeInMillis(value.getTime());

            int year = this.utcCalendar.get(Calendar.YEAR);
            int month = this.utcCalendar.get(Calendar.MONTH);
            int date = this.utcCalendar.get(Calendar.DATE);
            int hour = this.utcCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = this.utcCalendar.get(Calendar.MINUTE);
            int second = this.utcCalendar.get(Calendar.SECOND);
            int millisecond = this.utcCalendar.get(Calendar.MILLISECOND);
            Timestamp timestamp = new Timestamp(year - 1900, month, date, hour, minute, second, millisecond * 1000000);
            timestamp.setNanos(value.getNanos());

            return timestamp;
        }

        return value;
    }

    protected static Time toTime(DateTimeValue dateTime) {
        return new Time(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
    }

    /**
     * Takes the same 0-based index as readColumnValue. With GMT storage the driver reads the value
     * as UTC through the shared calendar.
     */
    protected Object readTimestamp(ResultSet resultSet, int columnIndex, boolean gmtDateTime) throws SQLException {
        if (gmtDateTime) {
            return resultSet.getTimestamp(columnIndex + 1, this.utcCalendar);
        }

        return resultSet.getTimestamp(columnIndex + 1);
    }

    /**
     * Finds the table behind the select item at index by its table reference name; an item without
     * a reference looks up a null alias.
     */
    protected static TableName getTableAt(SqlStatement statement, int index) {
        if (statement != null && index < statement.getColumns().size()) {
            ColumnExpression column = (ColumnExpression) statement.getColumns().get(index);
            return statement.getTableByAlias(column.getTableReference() == null ? null : column.getTableReference().getName());
        }

        return null;
    }

    /**
     * Returns the first missing capability as an Exception rather than throwing it, or null when
     * the transfer can run. With mode 2 in the options, the transfer mode picks the check: 2 needs
     * DML bit 8, 3 needs insert, 4 needs create, alter, drop and insert, and any other mode needs
     * create, drop and merge. Delete-fetch needs delete. The backup flags need drop with alter, or
     * create, drop and insert.
     */
    protected Exception checkTransferCapabilities(int transferMode, TransferOptions options) {
        if (options.hasMode(2)) {
            switch (transferMode) {
                case 2:
                    if (!this.supportsDml(8)) {
                        return new Exception("The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.");
                    }
                    break;
                case 3:
                    if (!this.supportsDml(1)) {
                        return new Exception("The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.");
                    }
                    break;
                case 4:
                    if (this.supportsDdl(7) && this.supportsDml(1)) {
                        break;
                    }
                    return new Exception("The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.");
                default:
                    if (this.supportsDdl(5) && this.supportsDml(16)) {
                        break;
                    }
                    return new Exception("The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.");
            }
        }

        if (options.hasMode(4) && !this.supportsDml(4)) {
            return new Exception("The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.");
        }

        if (options.backupMode != 0) {
            if (options.hasMode(1) && options.hasBackupFlag(1) && !this.supportsDdl(6)) {
                return new Exception("The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.");
            }
            if (options.hasMode(2) && options.hasRowsBackupFlag(1) && (!this.supportsDdl(5) || !this.supportsDml(1))) {
                return new Exception("The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.");
            }
        }

        return null;
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal; O'Neil becomes
     * O''Neil.
     */
    protected String escapeQuotes(String value) {
        int count = value.length();
        StringBuilder buff = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                buff.append('\'');
            }
            buff.append(c);
        }
        return buff.toString();
    }

    // maps a procedure column type to the parameter direction
    private static int mapParameterDirection(int columnType) {
        if (columnType == DatabaseMetaData.procedureColumnIn) {
            return 0;
        }
        if (columnType == DatabaseMetaData.procedureColumnInOut) {
            return 2;
        }
        if (columnType == DatabaseMetaData.procedureColumnOut) {
            return 1;
        }
        if (columnType == DatabaseMetaData.procedureColumnReturn) {
            return 3;
        }
        return 0;
    }

    /**
     * Numeric codes, whose size in findDataType and buildTypeParams is their precision; NUMERIC
     * and REAL are not in the list.
     */
    protected static boolean isNumericType(int dataType) {
        return dataType == Types.INTEGER
                || dataType == Types.BIGINT
                || dataType == Types.SMALLINT
                || dataType == Types.FLOAT
                || dataType == Types.DOUBLE
                || dataType == Types.DECIMAL
                || dataType == Types.TINYINT;
    }

    protected static boolean isDateType(int dataType) {
        return dataType == Types.TIME
                || dataType == Types.DATE
                || dataType == Types.TIMESTAMP;
    }

    /**
     * Returns procedure metadata to pair with the bound parameters, or null when there are none.
     * It returns an all-null array of the parameter count when validation is off, or when no
     * procedure name can be found from a type 4 command, an EXECUTE or a CALL statement. Binding
     * then falls back to generated names.
     */
    private ProcedureParameterInfo[] getProcedureParams(QueryCommand cmd, ParamList params) throws Exception {
        if (params != null && params.size() != 0) {
            if (!StringUtils.toBoolean(this.getConnectionProperty("validatestoredprocedureparameters"), true)) {
                return new ProcedureParameterInfo[params.size()];
            }

            String catalogName = null;
            String schemaName = null;
            String procedureName = null;

            SqlText cmdText = cmd.getText();

            if (cmd.getCommandType() == 4) {
                TableName table = TableNameParser.parse(new SqlString(cmdText.getSql()));
                catalogName = table.getCatalog();
                schemaName = table.getSchema();
                procedureName = table.getName();
            }
            else if (cmd.getText().getExecuteStatement() != null) {
                TableName origTable = cmdText.getExecuteStatement().getTable();
                catalogName = origTable.getCatalog();
                schemaName = origTable.getSchema();
                procedureName = origTable.getName();
            }
            else if (cmdText.getCallStatement() != null) {
                TableName origTable = cmdText.getCallStatement().getTable();
                catalogName = origTable.getCatalog();
                schemaName = origTable.getSchema();
                procedureName = origTable.getName();
            }

            if (procedureName != null) {
                return this.getProcedureParameters(catalogName, schemaName, procedureName);
            }

            return new ProcedureParameterInfo[params.size()];
        }

        return null;
    }

    /**
     * Converts option-style settings into a property-backed connection. Every option, under its
     * normalized name, goes to buildConnectionString. A fixed set of options is then copied under
     * new lower-case names, such as convertdatetimetogmt to storegmtdatetime and
     * cachecommandtimeout to commandtimeout, and the result wraps the existing connection.
     */
    private DataConnection buildConnection(ConnectionOptions options) throws Exception {
        HashMap<String, String> settings = new HashMap<>();
        for (String name : options.getPropertyNames()) {
            String value = options.getProperty(name);
            settings.put(StringUtils.normalizeName(name), value);
        }
        String connectionString = this.buildConnectionString(settings);
        Hashtable properties = new Hashtable<>();
        putOrRemove(properties, "storegmtdatetime", options.getProperty("convertdatetimetogmt"));
        putOrRemove(properties, "datetimestringformat", options.getProperty("DateTimeStringFormat"));
        putOrRemove(properties, "booleanasbit", options.getProperty("BooleanAsBit"));
        putOrRemove(properties, "querypassthrough", options.getProperty("QueryPassthrough"));
        putOrRemove(properties, "ignoretypeerrors", options.getProperty("ignoretypeerrors"));
        putOrRemove(properties, "connectionstring", connectionString);
        putOrRemove(properties, "commandtimeout", options.getProperty("cachecommandtimeout"));
        return new MappedDataConnection(properties, this.dataConnection);
    }

    /**
     * A null value removes the key instead of storing it, since Hashtable rejects null values.
     */
    private static void putOrRemove(Hashtable properties, String name, String value) {
        String key = name.toLowerCase();
        if (value == null) {
            if (properties.containsKey(key)) {
                properties.remove(key);
            }
        }
        else {
            properties.put(key, value);
        }
    }

    // shortens the name to the limit, replacing the tail with a hash suffix
    protected static String truncateName(String name, int length) {
        String result = name;

        if (length > 0 && result.length() > length) {
            // The suffix is an underscore and the hex of hashCode % 65535, padded to at least four
            // digits. For a 40-character name, a limit of 30 and a remainder of 0x0A3F, the first
            // 25 characters are kept and _0A3F is appended.
            String postfixString = "_" + String.format("%04X", Integer.valueOf(result.hashCode() % 65535));
            String prefixString = result.substring(0, length - postfixString.length());
            result = prefixString + postfixString;
        }

        return result;
    }

    /**
     * Static form of truncateForDb that takes the limit as an argument; any limit below the name's
     * length shortens it.
     */
    public static TableName truncateTableName(TableName table, int length) {
        String tableName = table.getName();

        if (tableName.length() > length) {
            String truncated = truncateName(tableName, length);

            if (table.hasAlias()) {
                return new TableName(table.getCatalog(), table.getSchema(), truncated, table.getAlias(), table.getSubQuery(),
                        table.getJoinType(), table.getJoinCondition(), table.getJoinedTable(), table.getHints(), table.getOptions());
            }

            return new TableName(table.getCatalog(), table.getSchema(), truncated, null, table.getSubQuery(),
                    table.getJoinType(), table.getJoinCondition(), table.getJoinedTable(), table.getHints(), table.getOptions());
        }

        return table;
    }

    /**
     * Plain holder for catalog, schema, table, column and a name.
     */
    class NameParts {
        public String catalog;

        public String schema;

        public String table;

        public String column;

        public String name;

        public NameParts(String catalog, String schema, String table, String column, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.table = table;
            this.column = column;
            this.name = name;
        }
    }

    // collects statements into a single JDBC batch
    class BatchManager implements BatchExecutor {
        private RealDbDataAccess owner;

        private Logger logger;

        /**
         * Per-row counts from the last executeBatch; null before execution and after a clear.
         */
        private int[] results;

        /**
         * Rows added since the last clear; executeBatch does not reset it.
         */
        private int count;

        /**
         * Prepared once from the first addBatch text and reused for all later rows until
         * clearBatch. Later texts only appear in the log, so every batched command must share the
         * first statement's SQL.
         */
        private PreparedStatement batchStatement;

        public BatchManager(RealDbDataAccess owner, Logger logger) {
            this.owner = owner;
            this.logger = logger;
        }

        @Override
        public void addBatch(StatementHandle cmdHandle, SqlText text) throws Exception {
            this.addBatch(cmdHandle, text, null);
        }

        @Override
        public void addBatch(StatementHandle cmdHandle, SqlText text, ParamList commandParams) throws Exception {
            if (this.logger != null) {
                this.logger.log(5, DbLogLevels.BATCH.forConnection(this.owner.getUserConnectionId()).withPrefix("[RealDB Batch Manager]"), "Add batch. SQL: {0}", text.getSql());
            }

            // Preparing needs the owner's connection to be open already, because addBatch does not
            // call validateConnection.
            if (this.batchStatement == null) {
                this.results = null;
                String queryString = this.owner.buildSelectSql(text.getStatement());
                this.batchStatement = this.owner.connection.prepareStatement(queryString);
                this.owner.setQueryTimeout(this.batchStatement, this.owner.commandTimeout);
            }

            // Parameters are bound by position at 1-based indexes before the row is added.
            if (commandParams != null) {
                for (int i = 0; i < commandParams.size(); i++) {
                    this.owner.bindQueryParam(this.batchStatement, commandParams.get(i), i + 1);
                }
            }

            this.batchStatement.addBatch();
            this.count++;
        }

        @Override
        public void clearBatch() throws Exception {
            if (this.logger != null) {
                this.logger.log(5, DbLogLevels.BATCH.forConnection(this.owner.getUserConnectionId()).withPrefix("[RealDB Batch Manager]"), "Clearing the batch.");
            }

            if (this.batchStatement != null) {
                this.batchStatement.clearBatch();
                this.batchStatement.close();
            }

            // The statement is closed and dropped. The next addBatch prepares a new one.
            this.batchStatement = null;
            this.results = null;
            this.count = 0;
        }

        @Override
        public int[] executeBatch() throws Exception {
            if (this.logger != null) {
                this.logger.log(5, DbLogLevels.BATCH.forConnection(this.owner.getUserConnectionId()).withPrefix("[RealDB Batch Manager]"), "Starting to executing batch.");
            }

            // Sums the driver's per-row counts for the log. Negative status codes such as
            // SUCCESS_NO_INFO enter the sum as they are.
            int totalRecords = 0;
            this.results = null;
            if (this.batchStatement != null) {
                this.results = this.batchStatement.executeBatch();
            }

            if (this.results != null) {
                for (int i = 0; i < this.results.length; i++) {
                    totalRecords += this.results[i];
                }
            }

            if (this.logger != null) {
                this.logger.log(5, DbLogLevels.BATCH.forConnection(this.owner.getUserConnectionId()).withPrefix("[RealDB Batch Manager]"),
                        "Executing batch is finished. Effected Rows: {0}", Integer.valueOf(totalRecords));
            }

            return this.results;
        }

        /**
         * Returns 0 before execution and for an index out of range.
         */
        @Override
        public int getBatchUpdateCount(int index) {
            if (this.results == null) {
                return 0;
            }

            if (index >= 0 && index < this.results.length) {
                return this.results[index];
            }

            return 0;
        }

        /**
         * Per-row errors are not tracked, so this always returns null.
         */
        @Override
        public Exception getBatchError(int index) {
            return null;
        }

        @Override
        public int getBatchCount() {
            return this.count;
        }
    }

}
