/*
 * Adapts the generic RealDbDataAccess layer to SQLite database files opened through the
 * org.sqlite.JDBC driver. Connection settings must name an existing file, metadata reports one
 * fixed catalog "CData" holding one schema named "SQLite", and table names are quoted as their
 * bare name. Column, key and foreign-key rows become descriptors, with the declared type name
 * overriding the reported JDBC type; TIME values get special handling when read and converted, and
 * Boolean values become 1 or 0. Writes use REPLACE INTO upserts, a bulk writer and CREATE TABLE AS
 * SELECT copies, while the nested rewriter maps INDEXOF onto INSTR and adds NOCASE collation.
 */
package RenvoZa;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SqliteDriver extends RealDbDataAccess {
	private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

	/**
	 * Used by convertValue for java.sql.Time values in 24-hour form; the single S prints
	 * milliseconds without padding, so 7 ms after 12:05:09 formats as "12:05:09.7" and 250 ms as
	 * "12:05:09.250".
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.S");

	/**
	 * Handed to stripPrefix in parseConnectionProperties; buildConnectionString writes the same
	 * prefix when it builds a URL.
	 */
	private static final String[] urlPrefixes = new String[]{"jdbc:sqlite:"};

	public SqliteDriver(DataConnection dataConnection) {
		super(dataConnection);
	}

	@Override
	public ConnectionCapabilities getCapabilities() {
		// Built on the first call and kept in the inherited capabilities field, so every later
		// call returns that same object with these settings.
		if (capabilities == null) {
			capabilities = new ConnectionCapabilities();
			capabilities.supportsCatalogs = false;
			capabilities.reservedWords = new String[]{"file"};
			capabilities.supportsSchemas = true;
			capabilities.supportsTransactions = true;
		}

		return capabilities;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// The connection is checked before answering even though the single catalog returned does
		// not depend on it.
		ensureConnected();
		log("Invoking getCatalogs()", 5);
		log("Single Catalog:CData", 5);
		return new CatalogInfo[]{new CatalogInfo("CData", null)};
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		ensureConnected();
		log(StringUtils.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
		// A null catalog or "CData" in any letter case yields one schema named after the provider,
		// "SQLite"; any other catalog, such as "main", yields an empty array.
		if (catalog == null || StringUtils.equalsIgnoreCase(catalog, "CData")) {
			log(StringUtils.format("Single Schema. Catalog:{0}, Schema:{1}", new String[]{"CData",
					getProviderName()}), 5);
			return new SchemaInfo[]{new SchemaInfo("CData", getProviderName(), null)};
		}
		return new SchemaInfo[0];
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table)
			throws Exception {
		// Catalog and schema are ignored; keys come from the table name alone and are sorted by
		// key sequence in getSqlitePrimaryKeys below.
		return getSqlitePrimaryKeys(table);
	}

	@Override
	protected PrimaryKeyInfo[] getSqlitePrimaryKeys(String table) throws Exception {
		// Arrays.sort reorders the returned array in place and is stable, so a composite key
		// reported as (b with seq 2, a with seq 1) comes back as (a, b).
		PrimaryKeyInfo[] keys = super.getSqlitePrimaryKeys(table);
		// pragma table_info lists the key columns in table order; callers get them in key order.
		Arrays.sort(keys, Comparator.comparingInt(PrimaryKeyInfo::getKeySeq));
		return keys;
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table,
			int referenceType) throws Exception {
		// As with primary keys, catalog and schema are ignored and only the table name and
		// referenceType reach the lookup.
		return getSqliteForeignKeys(table, referenceType);
	}

	@Override
	public TransferResult transfer(DataResult srctable, TableName desttable,
			TransferOptions options) throws Exception {
		// Flags are changed only on myoptions, the object copy() returned; options itself is not
		// modified here.
		TransferOptions myoptions = options.copy();
		// Only mode 1 triggers the clearing; under any other mode flags 32 and 16 reach the base
		// transfer unchanged.
		if (myoptions.hasMode(1)) {
			// column data type altering is not applied
			if (myoptions.hasFlag(32)) {
				// 0x20 is flag 32 and the mask clears that bit alone, so flags 0x31 become 0x11
				// here and 0x01 once the size flag is cleared below.
				myoptions.flags &= ~0x20;
				logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(getUserConnectionId()),
						"The column data type alteration is disabled.", new Object[0]);
			}
			// column size altering is not applied
			if (myoptions.hasFlag(16)) {
				myoptions.flags &= ~0x10;
				logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(getUserConnectionId()),
						"The column size alteration is disabled.", new Object[0]);
			}
		}
		return super.transfer(srctable, desttable, myoptions);
	}

	@Override
	public PreparedStatement prepareUpsertStatement(TableName tableName, ColumnInfo[] columns,
			Integer[] mapping) throws Exception {
		IdentifierRules rules = this.identifierCaseRules;
		// Two parallel comma-separated lists, quoted column names and parameter placeholders,
		// which must stay in step for the REPLACE statement.
		StringBuilder columnNames = new StringBuilder();
		StringBuilder columnValues = new StringBuilder();
		// Each slot of mapping holds a column index or -1 to skip; the parameter is named after
		// the slot, not the count of included columns, so mapping {0, -1, 2} yields columns[0] and
		// columns[2] with @p1 and @p3.
		for (int i = 0; i < mapping.length; i++) {
			if (mapping[i] != -1) {
				ColumnInfo col = columns[mapping[i]];
				// The separator goes before every entry except the first, so skipped slots leave
				// no empty items.
				if (columnNames.length() > 0) {
					columnNames.append(",");
					columnValues.append(",");
				}
				columnNames.append(rules.quote(col.getName()));
				NamedParameter param = new NamedParameter("@p" + (i + 1));
				columnValues.append(param.toSql(rules));
			}
		}
		String desttable = this.getQuotedTableName(tableName);
		// SQLite's REPLACE deletes any existing row that conflicts on a primary key or unique
		// constraint and then inserts the new row, which gives upsert behavior without a separate
		// UPDATE.
		String sql = "REPLACE INTO " + desttable + " (" + columnNames.toString() + ") VALUES ("
				+ columnValues.toString() + ")";
		return this.connection.prepareStatement(sql);
	}

	@Override
	public void setUpsertParameters(PreparedStatement prepstmt, Object[] vals) throws Exception {
		// Values are bound by position 1..n in array order, not by the @p names, so vals should
		// hold one value per placeholder in the order prepareUpsertStatement appended the columns.
		for (int i = 0; i < vals.length; i++) {
			prepstmt.setObject(i + 1, vals[i]);
		}
	}

	@Override
	public TableName createTempTable(TableName srctable, TableName tmptable,
			boolean removeExistingTMP, TransferOptions options) throws Exception {
		// Each part of the temporary name is normalized first, and the normalized name is what
		// this method returns, so callers should use the return value rather than their argument.
		tmptable = new TableName(normalizeIdentifier(tmptable.getCatalog()),
				normalizeIdentifier(tmptable.getSchema()), normalizeIdentifier(tmptable.getName()));
		String desttable = this.getQuotedTableName(tmptable);
		String srcTable = this.getQuotedTableName(srctable);
		// Without this drop, CREATE TABLE fails when a table of the same name exists, since the
		// statement below has no IF NOT EXISTS.
		if (removeExistingTMP) {
			String dropSql = StringUtils.format("DROP TABLE IF EXISTS {0};\n", new String[]{desttable});
			this.runStatement(new QueryCommand(new SqlText(dropSql, null, QueryKind.DROP),
					1), null, 0);
		}

		// SQLite's CREATE TABLE AS SELECT copies rows and column names but none of the source
		// table's primary key, unique or other constraints.
		String sql = StringUtils.format("CREATE TABLE {0} AS SELECT * FROM {1};", new String[]{desttable,
				srcTable});
		this.runStatement(
				new QueryCommand(new SqlText(sql, null, QueryKind.CREATE), 1),
				null, 0);
		return tmptable;

	}

	@Override
	public String getProviderName() {
		return "SQLite";
	}

	@Override
	protected ProviderDriver createDriver(String providerName, String connectionString,
			HashMap<String, String> properties) throws Exception {
		// The provider name, connection string and properties are not consulted; the same driver
		// class is loaded every time.
		return ProviderDriver.forName("org.sqlite.JDBC");
	}

	@Override
	protected SqlDialect createDialect() {
		// Both isSource and isResync are passed as false for this driver's dialect.
		return new SqliteSqlRewriter(this, false, false);
	}

	@Override
	protected String readCatalog(RowReader row) throws Exception {
		// Ignores the row, matching the single catalog getCatalogs reports, so column and key
		// descriptors all carry "CData".
		return "CData";
	}

	@Override
	protected String readSchema(RowReader row) throws Exception {
		// Ignores the row and returns "SQLite", the same name getSchemas reports.
		return this.getProviderName();
	}

	@Override
	protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
		// "database" takes precedence; "datasource" is consulted only when "database" is absent,
		// not when it is present but empty, which throws below.
		String db = properties.get("database");
		if (db == null) {
			db = properties.get("datasource");
		}

		if (db == null || db.length() <= 0) {
			throw new RealDbException("SQLite",
					"You must provide a value for the database to connect to.");
		}

		// The file must already exist, so no new database is created from here; a relative path is
		// checked against the process working directory.
		File file = new File(db);
		if (!file.exists()) {
			throw new RealDbException("SQLite",
					"The specified database could not be found: " + db + ".");
		}

		StringBuffer sb = new StringBuffer();
		// The path is appended as given: database=/data/app.db becomes jdbc:sqlite:/data/app.db.
		sb.append("jdbc:sqlite:").append(db);
		return sb.toString();
	}

	@Override
	protected ColumnInfo readColumnInfo(RowReader columnsRow, List<String> uniqueCols,
			String defaultCatalog, String defaultSchema, String defaultTable) throws Exception {
		String tableCatalog = columnsRow.getStringOr("TABLE_CAT", defaultCatalog);
		String tableSchema = columnsRow.getStringOr("TABLE_SCHEM", defaultSchema);
		String tableName = columnsRow.getStringOr("TABLE_NAME", defaultTable);
		String column = columnsRow.getString("COLUMN_NAME");
		String typeName = columnsRow.getString("TYPE_NAME");
		// mapTypeName gives the first guess from the declared type name, and the two overrides
		// below force BIGINT and BINARY for bigint and blob regardless of what it returned.
		int jdbcType = mapTypeName(typeName);

		// fixed types for BIGINT and BLOB columns
		if (StringUtils.equalsIgnoreCase(typeName, "bigint")) {
			jdbcType = Types.BIGINT;
		} else if (StringUtils.equalsIgnoreCase(typeName, "blob")) {
			jdbcType = Types.BINARY;
		}

		// DATA_TYPE defaults to -99 when absent; whatever it holds, the check below leaves
		// dataType equal to jdbcType, so the reported DATA_TYPE never reaches the descriptor.
		int dataType = this.normalizeSqlType(columnsRow.getIntOr("DATA_TYPE", -99));
		if (jdbcType != dataType) {
			dataType = jdbcType;
		}

		// Computed from the raw DATA_TYPE, not the normalized or overridden dataType, together
		// with the declared type name.
		String isSearchable = getTrueLiteral(columnsRow.getIntOr("DATA_TYPE", -99), typeName);
		// Extended properties are a flat list of alternating names and values: SystemDataType then
		// the type name of dataType, isSearchable then its value.
		List<String> extendedProperties = new ArrayList<String>();
		extendedProperties.add("SystemDataType");
		extendedProperties.add(typeNameOf(dataType));
		extendedProperties.add("isSearchable");
		extendedProperties.add(isSearchable);

		// COLUMN_SIZE defaults to 2000 when the row lacks it; precision is then derived from the
		// final dataType and this size.
		int columnSize = columnsRow.getIntOr("COLUMN_SIZE", 2000);
		// Nullability reads IS_NULLABLE and falls back to NULLABLE equal to columnNullable; the
		// unique flag is a case-sensitive name match against uniqueCols, and auto-increment
		// defaults to false.
		return new ColumnInfo(columnsRow.getInt("ORDINAL_POSITION"), tableCatalog,
				tableSchema, tableName, column, dataType, 0,
				columnSize, TypeSizes.resolvePrecision(dataType, columnSize),
				columnsRow.getInt("DECIMAL_DIGITS"), columnsRow.getBoolean("IS_GENERATEDCOLUMN"),
				true, false,
				StringUtils.toBoolean(columnsRow.getString("IS_NULLABLE"),
						columnsRow.getInt("NULLABLE") == DatabaseMetaData.columnNullable), columnsRow.getBoolean("ISREADONLY"),
				containsValue(uniqueCols, column),
				StringUtils.toBoolean(columnsRow.getString("IS_AUTOINCREMENT"), false),
				columnsRow.getString("REMARKS"), null, extendedProperties);
	}

	@Override
	protected PrimaryKeyInfo readPrimaryKeyInfo(RowReader keysRow, String defaultCatalog,
			String defaultSchema) throws Exception {
		// The default catalog and schema arguments are ignored; readCatalog and readSchema fix
		// them to "CData" and "SQLite".
		return new PrimaryKeyInfo(keysRow.getShort("KEY_SEQ"), keysRow.getString("PK_NAME"),
				readCatalog(keysRow), readSchema(keysRow), keysRow.getString("TABLE_NAME"),
				keysRow.getString("COLUMN_NAME"), null);
	}

	@Override
	protected ForeignKeyInfo readForeignKeyInfo(RowReader importedKeysRow, String defaultCatalog,
			String defaultSchema) throws Exception {
		// The referenced and the referencing side get the same fixed catalog and schema, since
		// readCatalog and readSchema ignore the row.
		return new ForeignKeyInfo(importedKeysRow.getShort("KEY_SEQ"),
				readCatalog(importedKeysRow), readSchema(importedKeysRow),
				importedKeysRow.getString("PKTABLE_NAME"), importedKeysRow.getString("PKCOLUMN_NAME"),
				readCatalog(importedKeysRow), readSchema(importedKeysRow),
				importedKeysRow.getString("FKTABLE_NAME"), importedKeysRow.getString("FKCOLUMN_NAME"),
				importedKeysRow.getString("PK_NAME"), importedKeysRow.getString("FK_NAME"),
				importedKeysRow.getInt("DEFERRABILITY"), null);
	}

	/**
	 * The column name goes in unquoted as both the aggregate and the alias, while the table passes
	 * through getQuotedTableName, so catalog and schema drop out: column id on table t gives
	 * SELECT MAX(id) AS id FROM followed by the quoted t.
	 */
	@Override
	protected String buildIdentityValueSql(String columnName, String catalog, String schema,
			String table) throws Exception {
		// the identity value is taken as the column's MAX value
		return StringUtils.format("SELECT MAX({0}) AS {1} FROM {2}", new String[]{columnName, columnName,
				this.getQuotedTableName(new TableName(catalog, schema, table))});
	}

	@Override
	protected int mapTypeCode(int jdbcType) {
		// Only BOOLEAN is remapped, to INTEGER, and every other code is returned as is, in line
		// with the 1/0 step in convertValue and the INT entry for BOOLEAN in createDataTypeList.
		switch (jdbcType) {
		case Types.BOOLEAN:
			return Types.INTEGER;
		default:
			break;
		}

		return jdbcType;
	}

	@Override
	public Object convertValue(Object value, int sourceType, int targetType) throws Exception {
		// Null passes through for every type before any conversion.
		if (value == null) {
			return null;
		}

		// TIME values leave as strings directly and skip super.convertValue; a TIME value of any
		// other class falls through to the checks below.
		if (sourceType == Types.TIME) {
			if (value instanceof TimeValue) {
				return value.toString();
			} else if (value instanceof Time) {
				return timeFormat.format(value);
			}
		}

		if (sourceType == Types.BOOLEAN) {
			// booleans are stored as 1/0
			if (value instanceof Boolean) {
				// sourceType stays BOOLEAN after the value becomes an Integer, and a non-Boolean
				// value under BOOLEAN, such as the string "true", goes to super.convertValue
				// unchanged.
				value = ((boolean) value) ? 1 : 0;
			}
		}
		return super.convertValue(value, sourceType, targetType);
	}

	@Override
	protected TransferExecutor createBulkWriter() {
		// Verbosity defaults to 1; an unparseable value leaves 1 whether parseInt returns its
		// default or throws RealDbException, which is caught.
		String strVerbosity = this.dataConnection.getProperty("Verbosity");
		int verbosity = 1;
		if (!StringUtils.isNullOrEmpty(strVerbosity)) {
			try {
				verbosity = StringUtils.parseInt(strVerbosity, verbosity);
			} catch (RealDbException e) {
				// ignore
			}
		}
		return new BulkWriterImpl(this, dataConnection.getLogger(), verbosity, 2);
	}

	@Override
	protected Vector createDataTypeList() {
		// Each entry ties a JDBC type to a SQLite type name in typeName and createPrefix, and
		// several JDBC types share one: VARCHAR and CHAR use TEXT, BOOLEAN, INTEGER and SMALLINT
		// use INT, FLOAT, DOUBLE and DECIMAL use REAL, BINARY and VARBINARY use BLOB, and TIME and
		// TIMESTAMP use DATETIME.
		Vector list = new Vector();
		DataTypeInfo info = null;
		info = new DataTypeInfo();
		info.typeName = "TEXT";
		info.dataType = Types.VARCHAR;
		info.precision = Integer.MAX_VALUE;
		info.createPrefix = "TEXT";
		info.createSuffix = null;
		info.localName = "VARCHAR";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		info = new DataTypeInfo();
		info.typeName = "TEXT";
		// Only the CHAR entry sets baseType, pointing it at VARCHAR.
		info.baseType = Types.VARCHAR;
		info.dataType = Types.CHAR;
		info.precision = Integer.MAX_VALUE;
		info.createPrefix = "TEXT";
		info.createSuffix = null;
		info.localName = "CHAR";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		info = new DataTypeInfo();
		info.typeName = "INT";
		// BOOLEAN is declared INT, consistent with mapTypeCode and the 1/0 values convertValue
		// produces.
		info.dataType = Types.BOOLEAN;
		info.precision = 10;
		info.createPrefix = "INT";
		info.createSuffix = null;
		info.localName = "BIT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// BINARY
		info = new DataTypeInfo();
		info.typeName = "BLOB";
		info.dataType = Types.BINARY;
		info.precision = Integer.MAX_VALUE;
		info.createPrefix = "BLOB";
		info.createSuffix = null;
		info.localName = "BINARY";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// VARBINARY
		info = new DataTypeInfo();
		info.typeName = "BLOB";
		info.dataType = Types.VARBINARY;
		info.precision = Integer.MAX_VALUE;
		info.createPrefix = "BLOB";
		info.createSuffix = null;
		info.localName = "VARBINARY";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// BIGINT
		info = new DataTypeInfo();
		info.typeName = "BIGINT";
		info.dataType = Types.BIGINT;
		info.precision = 10;
		info.createPrefix = "BIGINT";
		info.createSuffix = null;
		info.localName = "BIGINT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		info = new DataTypeInfo();
		info.typeName = "INT";
		info.dataType = Types.INTEGER;
		info.precision = 10;
		info.createPrefix = "INT";
		info.createSuffix = null;
		info.localName = "INTEGER";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		info = new DataTypeInfo();
		info.typeName = "INT";
		info.dataType = Types.SMALLINT;
		info.precision = 10;
		info.createPrefix = "INT";
		info.createSuffix = null;
		info.localName = "SMALLINT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		info = new DataTypeInfo();
		info.typeName = "REAL";
		info.dataType = Types.FLOAT;
		info.precision = 53;
		info.createPrefix = "REAL";
		info.createSuffix = null;
		info.localName = "FLOAT";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		info = new DataTypeInfo();
		info.typeName = "REAL";
		info.dataType = Types.DOUBLE;
		info.precision = 53;
		info.createPrefix = "REAL";
		info.createSuffix = null;
		info.localName = "DOUBLE";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// DECIMAL
		info = new DataTypeInfo();
		info.typeName = "REAL";
		info.dataType = Types.DECIMAL;
		info.precision = 53;
		info.createPrefix = "REAL";
		info.createSuffix = null;
		info.localName = "DECIMAL";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// DATE
		info = new DataTypeInfo();
		info.typeName = "DATE";
		info.dataType = Types.DATE;
		info.precision = 3;
		info.createPrefix = "DATE";
		info.createSuffix = null;
		info.localName = "DATE";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// TIME
		info = new DataTypeInfo();
		info.typeName = "DATETIME";
		info.dataType = Types.TIME;
		info.precision = 5;
		info.createPrefix = "DATETIME";
		info.createSuffix = null;
		info.localName = "TIME";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// DATETIME
		info = new DataTypeInfo();
		info.typeName = "DATETIME";
		info.dataType = Types.TIMESTAMP;
		info.precision = 8;
		info.createPrefix = "DATETIME";
		info.createSuffix = null;
		info.localName = "TIMESTAMP";
		info.nullable = true;
		info.caseSensitive = true;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		// UUID stored as BLOB
		info = new DataTypeInfo();
		info.typeName = "BLOB";
		// Unlike every other entry in the list, this one is neither nullable nor case-sensitive.
		info.dataType = 66647;
		info.precision = 16;
		info.createPrefix = "BLOB";
		info.createSuffix = null;
		info.localName = "UUID";
		info.nullable = false;
		info.caseSensitive = false;
		info.minScale = null;
		info.maxScale = null;
		list.add(info);

		return list;
	}

	@Override
	protected int normalizeSqlType(int sqlType) {
		return super.normalizeSqlType(sqlType);
	}

	/**
	 * Every quoting path in this driver, including createTempTable and buildIdentityValueSql,
	 * reaches this override, so a TableName with catalog, schema and name t is quoted as t alone.
	 */
	@Override
	public String getQuotedTableName(TableName table) throws Exception {
		// table names are always single-part
		return super.getQuotedTableName(new TableName(null, null, table.getName(), null));
	}

	@Override
	protected Hashtable parseConnectionProperties(String connectString) throws Exception {
		// After stripPrefix with urlPrefixes the text is split at the first ?:
		// "jdbc:sqlite:/tmp/a.db?cache=shared" gives file "/tmp/a.db" plus the parsed query pairs,
		// while a bare trailing ? leaves an empty table plus the file.
		String body = stripPrefix(connectString, urlPrefixes);

		String file = null;
		Hashtable props = null;
		// strip query string into props
		int qm = body.indexOf("?");
		if (qm != -1) {
			if (qm + 1 < body.length()) {
				props = QueryStringParser.parse(body.substring(qm + 1));
			}
			file = body.substring(0, qm);
		} else {
			file = body;
		}
		if (props == null) {
			props = new Hashtable();
		}

		// Written last, so a file key from the query string is replaced by the path before the ?.
		props.put("file", file);
		return props;
	}

	@Override
	protected Object readColumnValue(ResultSet rs, int columnIndex, int sqlType) throws Exception {
		// columnIndex is zero-based here: the TIME branch adds 1 for JDBC's one-based getTime,
		// while TIMESTAMP reads honor the storeGmtDateTime setting.
		if (sqlType == Types.TIMESTAMP) {
			return readTimestamp(rs, columnIndex, this.storeGmtDateTime);
		} else if (sqlType == Types.TIME) {
			return TimeValue.of(rs.getTime(columnIndex + 1));
		}
		return super.readColumnValue(rs, columnIndex, sqlType);
	}

	@Override
	protected List<ResultColumnInfo> readResultColumns(ResultSet rs, SqlStatement source) throws Exception {
		List<ResultColumnInfo> columns = super.readResultColumns(rs, source);
		// SQLite reports a TIME column by the storage class of the row's value, so the declared
		// type name decides, and readColumnValue gives a TimeValue.
		for (int i = 0; i < columns.size(); i++) {
			ResultColumnInfo c = columns.get(i);
			// The match is on the declared type name, ignoring case; a replaced entry keeps name,
			// label, table, alias, size, precision, scale, nullability, read-only and identity,
			// takes index i and type TIME, gets a fresh SystemDataType property, and has its
			// remaining flags set to false or null.
			if (StringUtils.equalsIgnoreCase(rs.getMetaData().getColumnTypeName(i + 1), "TIME")) {
				columns.set(i, new ResultColumnInfo(i, c.getCatalog(), c.getSchema(), c.getTable(), c.getTableAlias(),
						c.getName(), c.getLabel(), Types.TIME, 0, c.getSize(), c.getPrecision(), c.getScale(), false, false,
						false, c.isNullable(), c.isReadOnly(), false, c.isIdentity(), null, null,
						Arrays.asList("SystemDataType", TypeNames.typeName(Types.TIME))));
			}
		}
		return columns;
	}

	// ------------------------------------------------------------------------------------------
	// helpers
	//
	private boolean containsValue(List<String> list, String value) {
		// A null list gives false, null entries are skipped, and a null value matches nothing
		// because equals(null) is false.
		if (list != null) {
			for (String e : list) {
				if (e != null) {
					// An equality test (case-sensitive): "id" does not match "user_id".
					if (e.equals(value)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Non-static inner class, so each instance also holds the enclosing driver; createDialect
	 * passes that same driver as access.
	 */
	class SqliteSqlRewriter extends SqlDialect {
		public SqliteSqlRewriter(RealDbDataAccess access, boolean isSource, boolean isResync) {
			super(access, isSource, isResync);
		}

		@Override
		protected SqlExpression rewrite(SqlExpression e) throws Exception {
			if (e instanceof FunctionCall) {
				FunctionCall func = (FunctionCall) e;
				// INSTR counts from 1 and returns 0 when nothing is found, so subtracting 1 gives
				// a zero-based index and -1 for no match: INSTR 3 becomes 2, INSTR 0 becomes -1.
				// Arguments, filter, window and alias carry over unchanged.
				if (StringUtils.equalsIgnoreCase(func.getName(), "INDEXOF")) {
					FunctionCall instr = new FunctionCall("INSTR", func.getArguments(), func.getFilter(),
							func.getOver(), func.getAlias());
					return new BinaryExpression(BinaryOperator.MINUS, instr,
							new Literal(LiteralType.NUMBER, "1"));
				}
			}
			return super.rewrite(e);
		}

		@Override
		protected SqlCondition rewrite(SqlCondition cond) throws Exception {
			// Same INDEXOF rewrite when the call appears where a condition is expected, wrapped in
			// ExpressionCondition; any other condition goes to the base rewrite.
			if (cond instanceof FunctionCall) {
				FunctionCall func = (FunctionCall) cond;
				if (StringUtils.equalsIgnoreCase(func.getName(), "INDEXOF")) {
					FunctionCall instr = new FunctionCall("INSTR", func.getArguments(), func.getFilter(),
							func.getOver(), func.getAlias());
					BinaryExpression index = new BinaryExpression(BinaryOperator.MINUS, instr,
							new Literal(LiteralType.NUMBER, "1"));
					return new ExpressionCondition(index);
				}
			}
			return super.rewrite(cond);
		}

		@Override
		protected ColumnRef rewrite(ColumnRef refColumn) throws Exception {
			ColumnRef column = super.rewrite(refColumn);
			// When matching is case-insensitive, the result of the base rewrite is cloned and
			// given NOCASE collation.
			if (!this.settings.caseSensitive) {
				column = column.clone();
				// SQLite's built-in NOCASE folds only the 26 ASCII letters, so 'É' and 'é' still
				// compare as different.
				column.collation = "NOCASE";
			}
			return column;
		}
	}

	public static boolean isSqliteUrl(String url) {
		// Case-insensitive prefix test on the raw text: "SQLite" and "org.sqlite.JDBC" match, but
		// a full URL such as "jdbc:sqlite:/a.db" does not because it starts with jdbc; null or
		// empty gives false.
		if (!StringUtils.isNullOrEmpty(url)) {
			return StringUtils.startsWithIgnoreCase(url, "sqlite")
					|| StringUtils.startsWithIgnoreCase(url, "org.sqlite.JDBC");
		}
		return false;
	}
}
