/*
 * Adapts the shared relational data-access base class to a Vertica JDBC connection. It loads the
 * driver by a fixed class name and turns on catalog support. Catalogs, schemas and tables come
 * from JDBC DatabaseMetaData, while primary and foreign keys come from hand-built queries over
 * v_catalog.primary_keys and v_catalog.foreign_keys. The column, procedure-parameter and
 * result-column readers all pass driver type codes through normalizeSqlType, which folds any
 * unlisted code to VARCHAR. Bulk transfers use createTempTable to clone a table's layout, then
 * merge to fold the temp table into the target with one MERGE statement.
 */
package RenvoZa;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Subclass hooks are overridden here, and catalogName is the only per-instance state this class
 * adds.
 */
public class VerticaDbAccess extends RealDbDataAccess
{
	/**
	 * A static set of rules shared by all instances. It is private, so only tryQuoteIdentifier
	 * uses it. It is separate from the per-connection rules built by createIdentifierRules.
	 */
	private static final IdentifierRules identifierQuoter = new IdentifierRules();
	
	public VerticaDbAccess(DataConnection connection)
	{
		super(connection);
	}

	@Override
	public ConnectionCapabilities getCapabilities()
	{
		// Starts from the base capabilities and changes only the catalog flag, so every other flag
		// stays as the base class set it.
		ConnectionCapabilities caps = super.getCapabilities();
		caps.supportsCatalogs = true;
		return caps;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception
	{
		ensureConnected();
		log("Invoking getCatalogs()", 5);
		// readCatalog below reads TABLE_CAT, the column name that JDBC getCatalogs returns.
		return readCatalogs(new RowReader(connection.getMetaData().getCatalogs()));
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception
	{
		ensureConnected();
		log(StringUtils.format("Invoking getSchemas({0})", new String[] {catalog}), 5);
		// A null schema pattern means JDBC does not filter by schema name, so every schema the
		// driver reports for this catalog is returned.
		return readSchemas(new RowReader(connection.getMetaData().getSchemas(catalog, null)), catalog);
	}

	@Override
	protected TableInfo[] listTables(String catalog, String schema, boolean isTable) throws Exception
	{
		// A null table-name pattern matches every name. The type array holds just one entry, so
		// each call lists either tables or views, never both.
		return readTables(new RowReader(connection.getMetaData().getTables(catalog, schema, null, new String[] { isTable ? "TABLE" : "VIEW" })), catalog, schema, isTable);
	}
	
	@Override
	public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPatern) throws Exception
	{
		// The column pattern is not passed on.
		return super.getColumns(catalog, schemaPattern, tablePattern, null);
	}

	/**
	 * Reads key columns from v_catalog.primary_keys instead of DatabaseMetaData, aliasing each
	 * column to the name JDBC getPrimaryKeys uses. The catalog argument only goes to
	 * readPrimaryKeys and is never used as a filter.
	 */
	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schemaName, String tableName) throws Exception
	{
		ensureConnected();
		log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[] {catalog, schemaName, tableName}), 5);

		ParamList params = new ParamList();
		// Filters are bound as parameters. For schema "s1" and an empty table name, sb becomes "
		// WHERE table_schema=?" with one parameter; when both names are empty, no WHERE clause is
		// written.
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(schemaName))
		{
			// sb is always empty at this point, so this block always writes WHERE.
			if (sb.length() > 0)
				sb.append(" AND ");
			else
				sb.append(" WHERE ");

			sb.append("table_schema").append("=").append("?");
			params.add(new QueryParam("schema", schemaName));
		}

		if (!StringUtils.isNullOrEmpty(tableName))
		{
			// This block writes AND only when the schema clause was added above.
			if (sb.length() > 0)
				sb.append(" AND ");
			else
				sb.append(" WHERE ");

			sb.append("TABLE_NAME").append("=").append("?");
			params.add(new QueryParam("table", tableName));
		}

		StringBuilder query = new StringBuilder();
		query.append("select ");
		// catalogName is spliced in as a quoted literal, not as a parameter. While it is null,
		// StringBuilder writes the text null inside the quotes.
		query.append("'").append(this.catalogName).append("' as TABLE_CAT, ");
		query.append(" table_schema as TABLE_SCHEM,");
		query.append(" table_name as TABLE_NAME,");
		query.append(" column_name as COLUMN_NAME,");
		query.append(" ordinal_position as KEY_SEQ,");
		query.append(" constraint_name as PK_NAME");
		query.append(" from v_catalog.primary_keys ");
		query.append(sb);
		// Sorting by KEY_SEQ inside each table keeps a composite key's columns in their ordinal
		// order.
		query.append(" order by TABLE_CAT, TABLE_SCHEM, TABLE_NAME, KEY_SEQ");
		RowReader reader = executeSimpleQuery(query.toString(), params);
		return readPrimaryKeys(reader, catalog, schemaName);
	}

	/**
	 * Joins each primary-key column to the foreign-key column that references it on schema, table
	 * and column name, giving one row per column pair. Any foreignOrPrimary other than 2,
	 * including 0 or 1, filters and sorts on the referencing table. For example, 2 with table
	 * "orders" filters on primary_keys.table_name.
	 */
	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schemaName, String tableName, int foreignOrPrimary) throws Exception
	{
		ensureConnected();
		log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})",
					new String[] {catalog, schemaName, tableName, foreignOrPrimary + ""}), 5);

		StringBuilder sb = new StringBuilder();
		ParamList params = new ParamList();
		// The same clause-building pattern as getPrimaryKeys: the first filter gets WHERE, and a
		// later one gets AND.
		if (!StringUtils.isNullOrEmpty(schemaName))
		{
			if (sb.length() > 0)
				sb.append(" AND ");
			else
				sb.append(" WHERE ");

			// foreignOrPrimary == 2 picks which side of the join each filter applies to. The
			// schema and table filters take the same side, as the ORDER BY does.
			if (foreignOrPrimary != 2)
				sb.append("foreign_keys.table_schema").append("=").append("?");
			else
				sb.append("primary_keys.table_schema").append("=").append("?");

			params.add(new QueryParam("schema", schemaName));
		}

		if (!StringUtils.isNullOrEmpty(tableName))
		{
			if (sb.length() > 0)
				sb.append(" AND ");
			else
				sb.append(" WHERE ");

			if (foreignOrPrimary == 2)
				sb.append("primary_keys.table_name").append("=").append("?");
			else
				sb.append("foreign_keys.table_name").append("=").append("?");
			
			params.add(new QueryParam("table", tableName));
		}

		StringBuilder query = new StringBuilder();
		query.append("select ");
		query.append("'").append(this.catalogName).append("' as PKTABLE_CAT,");
		query.append(" primary_keys.table_schema as PKTABLE_SCHEM,");
		query.append(" primary_keys.table_name as PKTABLE_NAME, ");
		query.append(" primary_keys.column_name as PKCOLUMN_NAME, ");
		query.append("'").append(this.catalogName).append("' as FKTABLE_CAT,");
		query.append(" foreign_keys.table_schema as FKTABLE_SCHEM,");
		query.append(" foreign_keys.table_name as FKTABLE_NAME,");
		query.append(" foreign_keys.column_name as FKCOLUMN_NAME,");
		query.append(" primary_keys.ordinal_position as KEY_SEQ,");
		query.append(" 3 as foreign_key_update_rule,"); // hard code to 3 no action
		query.append(" 3 as foreign_key_delete_rule,"); // hard code to 3 no action
		query.append(" foreign_keys.constraint_name as FK_NAME,");
		query.append(" primary_keys.constraint_name as PK_NAME,");
		query.append(" 7 as DEFERRABILITY"); // hard code to 7 not deferrable
		query.append(" from v_catalog.primary_keys");
		query.append(" join v_catalog.foreign_keys");
		// All three join conditions must match. Two tables with the same name in different schemas
		// therefore don't pair up.
		query.append(" on primary_keys.table_name = foreign_keys.reference_table_name");
		query.append(" and primary_keys.table_schema = foreign_keys.reference_table_schema");
		query.append(" and primary_keys.column_name = foreign_keys.reference_column_name ");
		query.append(sb);
		// The sort side follows foreignOrPrimary, just as the filters do, so the rows are grouped
		// by the table the caller asked about.
		if (foreignOrPrimary == 2)
			query.append(" order by PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ");
		else
			query.append(" order by FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ");

		RowReader reader = executeSimpleQuery(query.toString(), params);
		// The caller's catalog and schema are handed on unchanged. Only the SQL text uses
		// catalogName.
		return readForeignKeys(reader, catalog, schemaName);
	}

	/**
	 * Validates both names, reads the source table's columns, and then runs executeMerge. Every
	 * failure is reported with the same message template: source name, quoted target name, cause.
	 */
	@Override
	public void merge(TableName sourceTable, TableName targetTable, TransferOptions options) throws Exception
	{
		// Null or empty names are rejected before any database call, and both names show as
		// UNKNOWN in the message.
		if ((sourceTable == null) || StringUtils.isNullOrEmpty(sourceTable.getName()) ||
			(targetTable == null) || StringUtils.isNullOrEmpty(targetTable.getName()))
		{
			throw ErrorFactory.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", 
					new Object[] {"UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."});
		}
		
		ColumnInfo[] schemaColumns = null;
		Exception error = null;
		// Only the target is passed through normalizeIdentifier. The source keeps its parts as
		// given, both for the column lookup and for the MERGE text.
		targetTable = new TableName(
				normalizeIdentifier(targetTable.getCatalog()),
				normalizeIdentifier(targetTable.getSchema()),
				normalizeIdentifier(targetTable.getName()));
		
		// An exception from the lookup is held, not thrown, so the finally block can report it. It
		// then throws its own error, which replaces the original exception.
		try
		{
			// This goes through this class's getColumns override, so it reads every column of the
			// source table.
			schemaColumns = this.getColumns(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getName(), null);
		}
		catch (Exception ex)
		{
			error = ex;
		}
		finally
		{
			// An empty column array is treated like a failed lookup. Without columns, executeMerge
			// would build a MERGE with empty match, update and insert lists.
			if ((schemaColumns == null) || (schemaColumns.length == 0))
			{
				throw ErrorFactory.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", 
						new Object[] {sourceTable.getFullName(),
						getQuotedTableName(targetTable), 
						error != null ? StringUtils.errorMessage(error) : "Failed to retrieve the source table schema"});
			}
		}

		try
		{
			// Any failure from building or running the MERGE is wrapped with the same template
			// used for lookup failures.
			executeMerge(sourceTable, schemaColumns, targetTable, options);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", 
								new Object[] {sourceTable.getFullName(),
								getQuotedTableName(targetTable), StringUtils.errorMessage(ex)});
		}
	}
	
	/**
	 * Clones the source table's definition and its projections into target, without copying rows.
	 * When dropExisted is set, any existing target is dropped first.
	 */
	@Override
	public TableName createTempTable(TableName source, TableName target, boolean dropExisted, TransferOptions options) throws Exception
	{
		String tableName = getQuotedTableName(source);
		String tempTabName = getQuotedTableName(target);

		if(dropExisted)
		{
			// IF EXISTS keeps the drop from failing when the target does not exist yet.
			String sql = "DROP TABLE IF EXISTS " + tempTabName;

			try
			{
				runStatement(new QueryCommand(new SqlText(sql, null, QueryKind.UNKNOWN), 1), null, 0);
			}
			catch (Exception ex)
			{
				// A drop failure ends the method before CREATE runs.
				throw new RealDbException("VerticaDataAccess", "Drop temporary table failed. " + ex.getMessage());
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(tempTabName).append(" LIKE ").append(tableName).append(" INCLUDING PROJECTIONS");

		try
		{
			runStatement(new QueryCommand(new SqlText(sb.toString(), null, QueryKind.UNKNOWN), 1), null, 0);
		}
		catch (Exception ex)
		{
			throw new RealDbException("VerticaDataAccess", "Create temporary table failed. " + ex.getMessage());
		}

		// Returns the target name object as it was passed in, not the quoted string.
		return target;
	}
	
	/**
	 * Builds SQL text with identifierCaseRules. Ordinary statements are taken from a copy that the
	 * dialect has rewritten.
	 */
	@Override
	public String buildSelectSql(SqlStatement query) throws Exception
	{
	    SqlText actualQuery = new SqlText(query);

	    if (this.dialect != null)
		{
			dialect.rewrite(actualQuery);
		}

		QueryBuilder writer = QueryBuilder.create();
		writer.setIdentifierRules(identifierCaseRules);

		// The ValuesQuery path builds from the original query after rewriteParams, not from the
		// dialect-rewritten copy, so dialect.rewrite has no effect on it.
		if(query instanceof ValuesQuery)
		{
			writer.build(rewriteParams((ValuesQuery)query));
			return writer.getSql();
		}
		else
		{
			writer.build(actualQuery.getStatement());
			return writer.getSql();
		}
	}

	@Override
	protected void openConnection(boolean withAutoCatalog) throws Exception
	{
		super.openConnection(withAutoCatalog);
		// catalogName is refreshed only when autoCommitSupported is set. Otherwise it keeps its
		// earlier value, which starts as null.
		if(this.autoCommitSupported)
		{
			this.catalogName = connection.getCatalog();
		}
	}

	/**
	 * Turns one DatabaseMetaData.getColumns row into a ColumnInfo. Missing catalog, schema and
	 * table fall back to the caller's defaults.
	 */
	@Override
	protected ColumnInfo readColumnInfo(RowReader reader, List<String> primaryKeys,
			String defaultCatalog, String defaultSchema, String defaultTable) throws Exception
	{
		String catalog = reader.getStringOr("TABLE_CAT", defaultCatalog);
		String schema = reader.getStringOr("TABLE_SCHEM", defaultSchema);
		String table = reader.getStringOr("TABLE_NAME", defaultTable);
		String name = reader.getString("COLUMN_NAME");

		//Map out the sqltype to ansi types.
		int datetimesub = reader.getInt("SQL_DATETIME_SUB");
		// A missing DATA_TYPE becomes -99, which normalizeSqlType maps to VARCHAR through its
		// default case.
		int jdbcType = reader.getIntOr("DATA_TYPE", -99);
		int sqlType = normalizeSqlType(jdbcType);

		
		// A SQL_DATETIME_SUB of 10 overrides whatever normalizeSqlType chose, and the column is
		// reported as VARCHAR.
		if(datetimesub == 10)
			sqlType = Types.VARCHAR;

		// A missing COLUMN_SIZE defaults to 2000, and that size also drives the precision computed
		// below.
		int size = reader.getIntOr("COLUMN_SIZE", 2000);

		// Searchability is worked out from the raw driver code, not from the normalized sqlType.
		String isTypeSearchable = getTrueLiteral(jdbcType, "");
		// The list holds alternating keys and values: SystemDataType with the type name, then
		// isSearchable with its literal.
		List<String> props = new ArrayList<String>();
		props.add("SystemDataType");
		props.add(typeNameOf(sqlType));
		props.add("isSearchable");
		props.add(isTypeSearchable);

		boolean isCalculated = false;
		// Only YES or NO, in any case, sets the flag. Null or any other text leaves it false.
		String isGeneratedStr = reader.getString("IS_GENERATEDCOLUMN");
		if(StringUtils.equalsIgnoreCase(isGeneratedStr, "YES"))
		{
			isCalculated = true;
		}
		else if(StringUtils.equalsIgnoreCase(isGeneratedStr, "NO"))
		{
			isCalculated = false;
		}

		// Only columnNullable counts as nullable here, so columnNullableUnknown reports the column
		// as not nullable.
		boolean isNullable = reader.getInt("NULLABLE") == DatabaseMetaData.columnNullable;
		
		boolean isAuto = false;
		// Parsed like IS_GENERATEDCOLUMN: anything other than a case-insensitive YES leaves isAuto
		// false.
		String isAutoIncrementStr = reader.getString("IS_AUTOINCREMENT");
		if(StringUtils.equalsIgnoreCase(isAutoIncrementStr, "YES"))
		{
			isAuto = true;
		}
		else if(StringUtils.equalsIgnoreCase(isAutoIncrementStr, "NO"))
		{
			isAuto = false;
		}
		
		// ORDINAL_POSITION is kept as the driver gives it (1-based), as in the other readers.
		return new ColumnInfo(reader.getInt("ORDINAL_POSITION"), catalog, schema, table, name, sqlType, 0, size, TypeSizes.resolvePrecision(sqlType, size), reader.getInt("DECIMAL_DIGITS"),
				isCalculated,
				true, false, isNullable,
				reader.getBoolean("ISREADONLY"),	// Find out if this field is read only
				primaryKeys.contains(name), isAuto,
				reader.getString("REMARKS"), null, props);
	}

	/**
	 * Reads a getProcedureColumns row by JDBC column position: 2 is the schema, 3 the procedure, 4
	 * the parameter name, 5 its kind, 6 the data type, 8 to 10 precision, length and scale, 13 the
	 * remarks, 18 the ordinal and 19 the nullability.
	 */
	@Override
	protected ProcedureParameterInfo readProcedureParameter(RowReader reader, String catalog, String schema, String procedure) throws Exception
	{
		String theSchema = reader.getStringOr(2, schema);
		String name = reader.getStringOr(4, "");
		String theProc = reader.getStringOr(3, catalog);

	    int columnType = reader.getIntOr(5, DatabaseMetaData.procedureColumnUnknown);
	    // As with columns, a missing type code becomes -99 and then VARCHAR.
	    int jdbcType = reader.getIntOr(6, -99);
	    int sqlType = normalizeSqlType(jdbcType);
	    
	    int precision = reader.getInt(8);
	    int size = reader.getInt(9);
	    int scale = reader.getInt(10);	// Get the number decimals after decimal point.
	    String desc = reader.getString(13);
	    int ordinal = reader.getInt(18);
	    boolean nullable = reader.getBoolean(19);
	    // The id is built from bracketed parts. For catalog "c", schema "s", procedure "p" and
	    // parameter "qty", it is "[c].[s].[p].[@qty]".
	    String id = StringUtils.format("[{0}].[{1}].[{2}].[@{3}]",
	    		new String[] {catalog, theSchema, theProc, name});
	    return new ProcedureParameterInfo(ordinal, id, catalog, theSchema,
	    		theProc, name, columnType, sqlType, size, precision, scale, nullable, false,
	    		typeNameOf(sqlType), desc, null);
	}

	@Override
	public String getProviderName()
	{
	return "Vertica";
	}

	@Override
	protected String buildConnectionString(HashMap<String, String> hash) throws Exception
	{
		return null;
	}

	@Override
	protected ProviderDriver createDriver(String providerName, String connectionString, HashMap<String, String> hash) throws Exception
	{
		// The arguments are not used; the same driver class name is always loaded. isVerticaDriver
		// compares against this name.
		return ProviderDriver.forName("com.vertica.jdbc.Driver");
	}

	@Override
	protected SqlDialect createDialect()
	{
		return new SqlDialect(this, true, true);
	}

	@Override
	protected String readCatalog(RowReader reader) throws Exception {
	    return reader.getString("TABLE_CAT");
	}

	@Override
	protected String readSchema(RowReader reader) throws Exception {
	    return reader.getString("TABLE_SCHEM");
	}
	
	/**
	 * Entries are appended in a fixed order. VARCHAR, CHAR, BINARY and VARBINARY each get a
	 * bounded entry with precision 65000 and a {0} length placeholder, followed by a LONG entry
	 * with precision Integer.MAX_VALUE and no parameters.
	 */
	@Override
	protected Vector createDataTypeList() throws SQLException
	{
		Vector types = new Vector();

		DataTypeInfo type = null;

		type = new DataTypeInfo();
		type.typeName = "VARCHAR";
		type.sqlType = Types.VARCHAR;
		type.precision = 65000;
		type.createParams = "VARCHAR({0})";
		type.createParamNames = "length";
		type.localTypeName = "VARCHAR";
		type.caseSensitive = false;
		type.searchable = false;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "LONG VARCHAR";
		type.sqlType = Types.VARCHAR;
		type.precision = Integer.MAX_VALUE;
		type.createParams = "LONG VARCHAR";
		type.createParamNames = null;
		type.localTypeName = "VARCHAR";
		type.caseSensitive = false;
		type.searchable = false;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);
		
		type = new DataTypeInfo();
		type.typeName = "CHAR";
		type.sqlType = Types.CHAR;
		type.precision = 65000;
		type.createParams = "CHAR({0})";
		type.createParamNames = "length";
		type.localTypeName = "CHAR";
		type.caseSensitive = false;
		type.searchable = false;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);
		
		// This is the only entry that sets baseType. It is a LONG VARCHAR listed under the CHAR
		// code.
		type = new DataTypeInfo();
		type.typeName = "LONG VARCHAR";
		type.baseType = Types.VARCHAR;
		type.sqlType = Types.CHAR;
		type.precision = Integer.MAX_VALUE;
		type.createParams = "LONG VARCHAR";
		type.createParamNames = null;
		type.localTypeName = "CHAR";
		type.caseSensitive = false;
		type.searchable = false;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "BOOLEAN";
		type.sqlType = Types.BOOLEAN;
		type.precision = 1;
		type.createParams = "BOOLEAN";
		type.createParamNames = null;
		type.localTypeName = "BIT";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "BINARY";
		type.sqlType = Types.BINARY;
		type.precision = 65000;
		type.createParams = "BINARY({0})";
		type.createParamNames = "length";
		type.localTypeName = "BINARY";
		type.caseSensitive = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "LONG VARBINARY";
		type.sqlType = Types.BINARY;
		type.precision = Integer.MAX_VALUE;
		type.createParams = "LONG VARBINARY";
		type.createParamNames = null;
		type.localTypeName = "BINARY";
		type.caseSensitive = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "VARBINARY";
		type.precision = 65000;
		type.createParams = "VARBINARY({0})";
		type.createParamNames = "length";
		type.sqlType = Types.VARBINARY;
		type.localTypeName = "VARBINARY";
		type.caseSensitive = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "LONG VARBINARY";
		type.sqlType = Types.VARBINARY;
		type.precision = Integer.MAX_VALUE;
		type.createParams = "LONG VARBINARY";
		type.createParamNames = null;
		type.localTypeName = "VARBINARY";
		type.caseSensitive = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "BIGINT";
		type.sqlType = Types.BIGINT;
		type.precision = 19;
		type.createParams = "BIGINT";
		type.createParamNames = null;
		type.localTypeName = "BIGINT";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "INTEGER";
		type.sqlType = Types.INTEGER;
		type.precision = 10;
		type.createParams = "INTEGER";
		type.createParamNames = null;
		type.localTypeName = "INTEGER";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "SMALLINT";
		type.sqlType = Types.SMALLINT;
		type.precision = 5;
		type.createParams = "SMALLINT";
		type.createParamNames = null;
		type.localTypeName = "SMALLINT";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "FLOAT";
		type.sqlType = Types.FLOAT;
		type.precision = 24;
		type.createParams = "FLOAT";
		type.createParamNames = null;
		type.localTypeName = "FLOAT";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		// Both FLOAT entries create the column as FLOAT. This one carries the DOUBLE code and
		// precision 53, while the one above has the FLOAT code and precision 24.
		type = new DataTypeInfo();
		type.typeName = "FLOAT";
		type.sqlType = Types.DOUBLE;
		type.precision = 53;
		type.createParams = "FLOAT";
		type.createParamNames = null;
		type.localTypeName = "DOUBLE";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		// DECIMAL is the only entry with two placeholders, matching its two createParamNames. It
		// is also the only entry with default precision and scale strings.
		type = new DataTypeInfo();
		type.typeName = "DECIMAL";
		type.sqlType = Types.DECIMAL;
		type.precision = 38;
		type.createParams = "DECIMAL({0},{1})";
		type.createParamNames = "precision, scale";
		type.localTypeName = "DECIMAL";
		type.caseSensitive = true;
		type.searchable = false;
		type.defaultPrecision = "38";
		type.defaultScale = "0";
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "DATE";
		type.sqlType = Types.DATE;
		type.precision = 3;
		type.createParams = "DATE";
		type.createParamNames = null;
		type.localTypeName = "DATE";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "TIME";
		type.sqlType = Types.TIME;
		type.precision = 5;
		type.createParams = "TIME";
		type.createParamNames = null;
		type.localTypeName = "TIME";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "TIMESTAMP";
		type.sqlType = Types.TIMESTAMP;
		type.precision = 8;
		type.createParams = "TIMESTAMP";
		type.createParamNames = null;
		type.localTypeName = "TIMESTAMP";
		type.caseSensitive = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		// Uses the same custom code that normalizeSqlType returns for Types.OTHER, so such columns
		// match this entry.
		type = new DataTypeInfo();
		type.typeName = "UUID";
		type.sqlType = 66647; // UUID type code
		type.precision = 16;
		type.createParams = "UUID";
		type.createParamNames = null;
		type.localTypeName = "UUID";
		type.caseSensitive = false;
		type.searchable = false;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		return types;
	}
	
	/**
	 * Maps a driver type code to the set this class works with. NUMERIC becomes DECIMAL, BIT
	 * becomes BOOLEAN and OTHER becomes the UUID code. Unlisted codes, such as LONGVARCHAR or the
	 * -99 fallback, become VARCHAR.
	 */
	@Override
	protected int normalizeSqlType(int jdbcSqlType)
	{
		switch(jdbcSqlType)
		{
			case Types.NUMERIC:
				return Types.DECIMAL;
				
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.JAVA_OBJECT:
				return jdbcSqlType;
				
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.LONGVARBINARY:
			case Types.BINARY:
			case Types.BOOLEAN:
			case Types.CHAR:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.SMALLINT:
			case Types.VARBINARY:
			case Types.VARCHAR:
				return jdbcSqlType;

			case Types.BIT:
				return Types.BOOLEAN;
				
			case Types.OTHER:
				return 66647; // UUID type code
			case 66647:
				return jdbcSqlType;
			default:
				return Types.VARCHAR;
		}
	}
	
	@Override
	public IdentifierRules createIdentifierRules() throws Exception
	{
		// The %s pattern wraps each identifier in double quotes.
		return new IdentifierRules("\"%s\"", "?", true, false, true, false, false);
	}

	@Override
	protected void setParam(PreparedStatement stmt, int paramIndex, String paramName, int jdbcType, Object value, int direction) throws Exception
	{
		// A null value with jdbcType 0 and direction 0 or 2 is bound with setObject(null) directly
		// instead of going through the base class.
		if((direction == 0 || direction == 2) && value == null && jdbcType == Types.NULL)
	    {
			stmt.setObject(paramIndex, null);
		}
		else
		{
			super.setParam(stmt, paramIndex, paramName, jdbcType, value, direction);
		}
	}

	@Override
	protected List<ResultColumnInfo> readResultColumns(ResultSet rs, SqlStatement desc) throws Exception
	{
		// JDBC result metadata is 1-based, so each pass uses jdbcIndex, one more than the list
		// index.
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rs.getMetaData().getColumnCount();
		List<ResultColumnInfo> resultCols = new ArrayList<ResultColumnInfo>();
		for(int index = 0; index < colCount; index++)
		{
			int jdbcIndex = index + 1;

			String catalog = null;
			// Any Throwable from getCatalogName is swallowed, and catalog stays null.
			try
			{
				catalog = rsmd.getCatalogName(jdbcIndex);
			}
			catch(Throwable e)
			{
				// the catalog name is optional
			}
			String schema = rsmd.getSchemaName(jdbcIndex);
			String table = null;
			String baseTable = null;

			// The parsed statement is used only when its column count matches the result set, so
			// that position i in both refers to the same column.
			if(desc != null && desc.getColumns() != null && desc.getColumns().size() == colCount)
			{
				TableName tn = getTableAt(desc, index);
				if(tn != null)
				{
					table = tn.getName();
					// The alias from the parsed statement is stored as baseTable.
					baseTable = tn.getAlias();
				}
			}

			// Falls back to the driver's table name, using an empty string when it is null. Table
			// and base table are then the same.
			if(table == null)
			{
				table = rsmd.getTableName(jdbcIndex);
				if(table == null)
					table = "";

				baseTable = table;
			}

			String name = rsmd.getColumnLabel(jdbcIndex);
			int type  = normalizeSqlType(rsmd.getColumnType(jdbcIndex));
            
			// Provide special treatment to the interval data type
			if(StringUtils.startsWithIgnoreCase(rsmd.getColumnTypeName(jdbcIndex), "interval", true))
				type = Types.VARCHAR;
         
			List<String> resProps = new ArrayList<String>();
			resProps.add("SystemDataType");
			resProps.add(TypeNames.typeName(type));
			// The first argument turns the index back to 0-based. Unknown nullability counts as
			// nullable here, unlike in readColumnInfo.
			ResultColumnInfo c = new ResultColumnInfo(jdbcIndex - 1, catalog, schema, table, baseTable, name, name, type, 0,
					rsmd.getColumnDisplaySize(jdbcIndex), rsmd.getPrecision(jdbcIndex), rsmd.getScale(jdbcIndex), false,
					false,
					false, rsmd.isNullable(jdbcIndex) != ResultSetMetaData.columnNoNulls, rsmd.isReadOnly(jdbcIndex),
					false, rsmd.isAutoIncrement(jdbcIndex), null, null, resProps);
			resultCols.add(c);
		}
		return resultCols;
	}
	
	/**
	 * Returns false for null or empty input. Otherwise it does a case-insensitive comparison with
	 * the class name createDriver loads.
	 */
	public static boolean isVerticaDriver(String driverClassName)
	{
		if(StringUtils.isNullOrEmpty(driverClassName))
			return false;
		
		return StringUtils.equalsIgnoreCase(driverClassName, "com.vertica.jdbc.Driver");
	}
	
	/**
	 * Wraps the name in double quotes. If quoting throws, it logs at level 2 and returns the
	 * identifier unchanged.
	 */
	private String tryQuoteIdentifier(String identifier)
	{
		try
		{
			return identifierQuoter.quote(identifier, "\"", "\"");
		}
		catch (Exception ex)
		{
			logWithLevel(2, "Unable to encode identity '{0}' string. Error: {1}", 
					new Object[] { identifier, ex.getMessage() });
		}
		
		return identifier;
	}
	
	/**
	 * Rebuilds each ValuesRow so that every value becomes a NamedValue with the same name, type
	 * and value and a null first argument. Rows of other kinds are kept as they are. Values that
	 * are not NamedItem fail the cast. The query is changed in place and returned.
	 */
	private SqlStatement rewriteParams(ValuesQuery query)
	{
		ExpressionList rows = query.getRows();
		ExpressionList newRows = new ExpressionList();

		for(int i = 0; i < rows.size(); i++)
		{
			if(rows.get(i) instanceof ValuesRow)
			{
				ExpressionList values = ((ValuesRow) rows.get(i)).getValues();
				ExpressionList newValues = new ExpressionList();
				for(int j = 0; j < values.size(); j++)
				{
					NamedItem ni = (NamedItem) values.get(j);
					newValues.add(new NamedValue(null, ni.getName(), ni.getType(), ni.getValue()));
				}
				newRows.add(new ValuesRow(newValues));
			}
			else
				newRows.add(rows.get(i));
		}
		query.setRows(newRows);
		return query;
	}

	/**
	 * Writes the MERGE with D as the target alias and S as the source alias. For columns id (a
	 * key) and name, it produces: ON (D.id=S.id) WHEN MATCHED THEN UPDATE SET id=S.id, name=S.name
	 * WHEN NOT MATCHED THEN INSERT (id, name) VALUES (S.id, S.name).
	 */
	private void executeMerge(TableName sourceTable, ColumnInfo[] columns, TableName targetTable, TransferOptions config) throws Exception
	{
		String source = this.getQuotedTableName(sourceTable);
		String sourceAlias = "S";
		String target = this.getQuotedTableName(targetTable);
		String targetAlias = "D";
		StringBuilder matchCondWithKeys = new StringBuilder();
		StringBuilder matchCondNoKeys = new StringBuilder();
		StringBuilder updateCols = new StringBuilder();
		StringBuilder insertCols = new StringBuilder();
		StringBuilder insertVals = new StringBuilder();
		
		for(ColumnInfo col : columns)
		{
			String quotedCol = quoteIdentifier(col.getName());
			
			// Columns that KeyMatcher marks build the match condition. All other columns go into a
			// fallback condition that is used only when no key is marked.
			if(KeyMatcher.isKey(col, config))
			{
				if(matchCondWithKeys.length() > 0)
					matchCondWithKeys.append(" AND ");

				matchCondWithKeys.append(targetAlias).append(".").append(quotedCol);
				matchCondWithKeys.append("=");
				matchCondWithKeys.append(sourceAlias).append(".").append(quotedCol);
			}
			else
			{
				if(matchCondNoKeys.length() > 0)
					matchCondNoKeys.append(" AND ");
				
				matchCondNoKeys.append(targetAlias).append(".").append(quotedCol);
				matchCondNoKeys.append("=");
				matchCondNoKeys.append(sourceAlias).append(".").append(quotedCol);			
			}
			
			// Every column, key or not, goes into the update, insert and values lists in the same
			// order, so each insert column lines up with its source value.
			if(updateCols.length() > 0)
				updateCols.append(", ");

			updateCols.append(quotedCol);
			updateCols.append("=");
			updateCols.append(sourceAlias).append(".").append(quotedCol);
			
			if(insertCols.length() > 0)
				insertCols.append(", ");
			
			insertCols.append(quotedCol);

			if(insertVals.length() > 0)
				insertVals.append(", ");
			
			insertVals.append(sourceAlias).append(".").append(quotedCol);
		}
		
		StringBuilder op = new StringBuilder();
		op.append("MERGE INTO ").append(target).append(" AS ").append(targetAlias).append(" USING ").append(" ").append(source).append(" AS ").append(sourceAlias);
		// With no key columns, a row matches only when all of its columns are equal.
		op.append(" ON (").append((matchCondWithKeys.length() > 0 ? matchCondWithKeys : matchCondNoKeys)).append(")"); 
		op.append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(updateCols);
		op.append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(insertCols).append(")").append(" VALUES (").append(insertVals).append(");");
		RowReader reader = null;
		
		try
		{
			ParamList paramList = new ParamList();
			// The statement runs with an empty parameter list. Any rows the reader returns are not
			// read, and the reader is closed in finally with close errors ignored.
			reader = executeSimpleQuery(op.toString(), paramList);
		} 
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
				}
			}
		}		
	}
	
	/**
	 * Written by openConnection and spliced as a literal into the key queries. It stays null until
	 * a connection with autoCommitSupported has opened.
	 */
	private String catalogName = null;
}
