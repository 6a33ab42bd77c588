/*
 * Adapts the generic RealDbDataAccess layer to DB2: it builds the jdbc:db2 connection string,
 * loads one fixed driver class, answers catalog, schema, key and column metadata, maps generic SQL
 * types to DB2 column types, and writes DB2 MERGE, temp-table and identity queries. Column
 * metadata comes from a query on sys_tablecolumns, optionally matched in code against rows from
 * SYS_FOREIGNKEYS to fill each column's reference name. merge depends on getColumns: the column
 * order it returns gives the positions that KeyMatcher marks as keys, and buildMergeSql turns
 * those positions into the ON, UPDATE and INSERT clauses. One static IdentifierRules object is
 * shared by every instance and, through removesQuotes, decides whether quotes are stripped from
 * names in generated SQL. The nested IndexOfRewriter, returned by createDialect, turns INDEXOF
 * calls into LOCATE arithmetic.
 */
package RenvoZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Database implementation for DB2.
 */
public class Db2Database extends RealDbDataAccess {
  /**
   * Held in a static field, so all Db2Database instances share this one rules object;
   * createIdentifierRules hands it out, and its removesQuotes answer decides whether
   * buildIdentityValueSql and buildMergeSql strip quotes from names.
   */
  private static final IdentifierRules quoter = IdentifierRules.STANDARD.copy();

  public Db2Database(DataConnection settings) {
    super(settings);
  }

  /**
   * Determines whether the given JDBC driver name corresponds to a DB2 driver.
   *
   * @param driverName The JDBC driver class name or driver identifier
   * @return True if the driver is a DB2 driver; false otherwise
   */
  public static boolean isDb2Driver(String driverName) {
    // A null or empty name gives false before either contains check runs; both checks pass true as
    // the third argument, and any name with db2 in it satisfies the first check.
    return !StringUtils.isNullOrEmpty(driverName)
        && (StringUtils.contains(driverName, "db2", true)
        || StringUtils.contains(driverName, "cdata.jdbc.db2.DB2Driver", true));
  }

  @Override
  public IdentifierRules createIdentifierRules() throws Exception {
    // Returns the shared static instance rather than building one, so every caller gets the same
    // object.
    return quoter;
  }

  @Override
  public ConnectionCapabilities getCapabilities() {
    // Starts from the base capabilities, stores them in the capabilities field and overwrites the
    // DB2 settings on that object, so every call re-applies these values; database and server are
    // listed as the required properties.
    capabilities = super.getCapabilities();
    capabilities.supportsCatalogs = true;
    capabilities.requiredProperties = new String[] {"database", "server"};
    capabilities.supportsMerge = true;
    capabilities.supportsTempTables = true;
    capabilities.supportsSchemas = true;
    capabilities.supportsUpsert = true;
    return capabilities;
  }

  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    ensureConnected();
    log("Invoking getCatalogs()", 5);
    // Catalog names come from the driver's DatabaseMetaData.getCatalogs result set rather than a
    // system table; readCatalogs reads each row through the readCatalogName override below.
    return readCatalogs(new RowReader(connection.getMetaData().getCatalogs()));
  }
 
  @Override
  public SchemaInfo[] getSchemas(String catalog) throws Exception {
    ensureConnected();
    log(StringUtils.format("Invoking getSchemas({0})", new String[] {catalog}), 5);
    return getSysSchemas(catalog);
  }

  @Override
  protected String readCatalogName(RowReader r) throws Exception {
    // getSysSchemas names the catalog column TABLE_CAT.
    return r.getString("TABLE_CAT");
  }

  @Override
  public ColumnInfo[] getColumns(
      String catalog, String schema, String tableName, String columnName)
      throws Exception {
    ensureConnected();

    log(StringUtils.format("Invoking getColumns({0}, {1}, {2})",
        new String[] {catalog, schema, tableName}), 2);
    // Any failure below is rethrown as a RealDbException carrying only the message text, so callers
    // see a single exception type.
    try {
      // Builds the WHERE clause one filter at a time; each non-null argument appends a LIKE test
      // and a parameter in the same order, so placeholders and params line up. Example: catalog
      // null, schema S, table T gives SELECT * FROM sys_tablecolumns WHERE  SchemaName LIKE ? AND
      // TableName LIKE ? with params S then T; all three null give the bare SELECT.
      StringBuilder where = new StringBuilder();
      ParamList params = new ParamList();
      if (catalog != null) {
        // The catalog filter comes first, so where is always empty at this point and only WHERE is
        // ever added here.
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        where.append(" CatalogName LIKE ?");
        params.add(new QueryParam("catalog", catalog));
      }
      if (schema != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        } else {
          where.append(" AND ");
        } 
        where.append(" SchemaName LIKE ?");
        params.add(new QueryParam("schema", schema));
      }
      if (tableName != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        } else {
          where.append(" AND ");
        } 
        where.append(" TableName LIKE ?");
        params.add(new QueryParam("table", tableName));
      }
      where.insert(0, "SELECT * FROM sys_tablecolumns");

      RowReader r = null;
      try {
        NameParts[] foreignKeys = null;
        // Foreign keys are looked up only when the log level has bit value 2 set and a table name
        // is given; otherwise foreignKeys stays null and buildColumns leaves every reference name
        // null.
        if ((getLogLevel() & 2) != 0 && !StringUtils.isNullOrEmpty(tableName)) {
          foreignKeys = loadForeignKeys(catalog, schema, tableName);
        }
        r = executeSimpleQuery(where.toString(), params);

        return buildColumns(r, foreignKeys);
      } finally {
        // The reader is closed before the outer catch runs, whether buildColumns returned or
        // threw.
        if (r != null) {
          r.close();
        }
      }
    } catch (Exception ex) {
      throw new RealDbException("DB2DataContext", ErrorText.describe(ex));
    }
  }

  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(
      String catalog, String schema, String table) throws Exception {
    ensureConnected();
    log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})",
        new String[] {catalog, schema, table}), 5);
    // The arguments are only logged here; getSysPrimaryKeys does the lookup after the connection
    // check.
    return getSysPrimaryKeys(catalog, schema, table);
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys(
      String catalog, String schema, String table, int flags) throws Exception {
    ensureConnected();
    log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})",
        new String[] {catalog, schema, table, flags + ""}), 5);
    // flags is appended to the log text as a string and passed unchanged to getSysForeignKeys.
    return getSysForeignKeys(catalog, schema, table, flags);
  }

  /**
   * Disables column data type alteration before delegating to the base implementation.
   */
  @Override
  public TransferResult transfer(DataResult fromTable,
      TableName toTable, TransferOptions actions) throws Exception {
    // Only the copy's flags are cleared, and the copy is what gets passed on.
    TransferOptions adjustedOptions = actions.copy();
    
    // Only mode 1 combined with flag 32 is adjusted; any other mode passes flag 32 on as given.
    if (adjustedOptions.hasMode(1) && adjustedOptions.hasFlag(32)) {
      logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(getUserConnectionId()),
          "The column data type alteration is disabled.", new Object[0]);
      // Clears bit 0x20, the same bit as the value 32 tested above, and leaves every other flag
      // bit as it was.
      adjustedOptions.flags &= ~0x20;
    } 
    return super.transfer(fromTable, toTable, adjustedOptions);
  }

  @Override
  public void merge(TableName source, TableName destination, TransferOptions actions)
      throws Exception {
    // Destination parts are normalized before the column lookup so getColumns filters on the same
    // names the generated MERGE uses; the source name is used as given.
    destination = new TableName(normalizeIdentifier(destination.getCatalog()), 
        normalizeIdentifier(destination.getSchema()), normalizeIdentifier(destination.getName())); 
    // A null column name fetches all destination columns; their order fixes the positions stored
    // in keyIndexes and the order of every list in the MERGE.
    ColumnInfo[] columns = getColumns(destination.getCatalog(), 
        destination.getSchema(), destination.getName(), null); 
    
    List<Integer> keyIndexes = new ArrayList<Integer>(); 
    List<String> colNames = new ArrayList<String>(); 
    for (int i = 0, len = columns.length; i < len; i++) {
      ColumnInfo c = columns[i];
      colNames.add(c.getName());
      // KeyMatcher.isKey decides per column, from the transfer options, whether it joins the ON
      // clause. Example: columns ID, NAME, AGE with only ID a key give keyIndexes [0].
      if (KeyMatcher.isKey(c, actions)) {
        keyIndexes.add(i);
      }
    }
    // Copies the boxed positions into the int array form that buildMergeSql takes.
    int[] idx = new int[keyIndexes.size()]; 
    for (int i = 0; i < idx.length; i++) {
      idx[i] = keyIndexes.get(i);
    }

    String sqlText = buildMergeSql(getQuotedTableName(destination),
        getQuotedTableName(source), colNames, idx);
    
    QueryCommand mergeStmt = new QueryCommand(
        new SqlText(sqlText, 
            null, QueryKind.UNKNOWN), 
        1);
    // The MERGE text runs as one statement with no parameter list, since all names are already
    // written into it.
    runStatement(mergeStmt, null, 0);
  }
  
  @Override
  public TableName createTempTable(TableName source, TableName dest, 
      boolean force, TransferOptions actions) throws Exception {
    // Both names are normalized first so the drop and create use the normalized forms, and the
    // dest returned to the caller is the normalized one.
    source = new TableName(
        normalizeIdentifier(source.getCatalog()), 
        normalizeIdentifier(source.getSchema()), 
        normalizeIdentifier(source.getName())
        );
    dest = new TableName(
        normalizeIdentifier(dest.getCatalog()), 
        normalizeIdentifier(dest.getSchema()), 
        normalizeIdentifier(dest.getName()));
    
    String qualifiedSrc = getQuotedTableName(source);
    String qualifiedDest = getQuotedTableName(dest);
    if (force) { 
      // The drop runs through EXECUTE IMMEDIATE inside a block whose CONTINUE handler for SQLSTATE
      // 42704 has an empty body, so an error with that state is absorbed and the block completes;
      // errors with other states are not handled by the block.
      String dropSql = "BEGIN\n"
          + "  DECLARE CONTINUE HANDLER FOR SQLSTATE '42704' BEGIN END;\n"
          + "  EXECUTE IMMEDIATE 'DROP TABLE " + qualifiedDest + "';\n"
          + "END\n";
      QueryCommand dropTempStmt = new QueryCommand(
          new SqlText(dropSql, 
              null, QueryKind.UNKNOWN), 
          1);
      runStatement(dropTempStmt, null, 0);
    }

    // CREATE TABLE ... LIKE makes dest with the column definitions of source and no rows. Example:
    // force true with dest T1 first runs the guarded drop of T1, then CREATE TABLE T1 LIKE source,
    // each name as getQuotedTableName renders it.
    String createSql = StringUtils.format("CREATE TABLE {0} LIKE {1}",
        new String[] {qualifiedDest, qualifiedSrc});
    QueryCommand createTempStmt = new QueryCommand(
        new SqlText(createSql, null, QueryKind.UNKNOWN), 
        1);
    runStatement(createTempStmt, null, 0);
    return dest;
  }

  @Override
  public String getProviderName() {
    return "DB2";
  }

  @Override
  public ValueFormatter getSqlWriter() {
    // A new formatter is built on each call.
    return new Db2StringFormatter();
  }

  @Override
  protected ProviderDriver createDriver(
      String providerName, String connectionString, HashMap<String, String> properties)
      throws Exception {
    // The class name is fixed, so the provider name, connection string and properties do not influence
    // which driver is chosen.
    return ProviderDriver.forName("cdata.jdbc.db2.DB2Driver");
  }

  @Override
  protected SqlDialect createDialect() {
    // A new dialect is built on each call and bound to this instance; it is what applies the
    // INDEXOF rewrite below.
    return new IndexOfRewriter(this, true, true);
  }

  @Override
  protected String buildConnectionString(
      HashMap<String, String> properties) throws Exception {
    StringBuilder connectionUrl = new StringBuilder("jdbc:db2://");
    String server = properties.get("server");
    if (server != null && server.length() > 0) {
      connectionUrl.append("Server=").append(server).append(";");
      String port = properties.get("port");
      if (port != null && port.length() > 0) {
        connectionUrl.append("Port=").append(port).append(";");
        String database = properties.get("database");
        if (database != null && database.length() > 0) {
          connectionUrl.append("Database=").append(database).append(";");
        }
        String user = properties.get("user");
        if (user != null && user.length() > 0) {
          connectionUrl.append("User=").append(user).append(";");
        }
        String password = properties.get("password");
        if (password != null && password.length() > 0) {
          connectionUrl.append("Password=").append(password).append(";");
        }
      } else {
        throw new RealDbException("DB2", "To connect please provide a value for port.");
      }
    } else {
      throw new RealDbException("DB2", "You must provide a server to connect.");
    }
    return connectionUrl.toString();
  }

  @Override
  protected String buildIdentityValueSql(String identiyColumn,
      String catalog, String schema, String table) throws Exception {
    // The table is qualified by getQuotedTableName and then, like the column name, stripped of
    // quotes when the shared rules report removesQuotes.
    String qualifiedTable = getQuotedTableName(
        new TableName(catalog, schema, table));
    
    if (quoter.removesQuotes()) {
      qualifiedTable = StringUtils.removeQuotes(qualifiedTable);
    }
    
    String colName = identiyColumn;
    if (quoter.removesQuotes()) {
      colName = StringUtils.removeQuotes(colName);
    }
    
    // The {0} slot appears twice, so the result column carries the identity column's own name.
    // Example: identiyColumn ID gives SELECT MAX(ID) AS ID FROM followed by the qualified table.
    return StringUtils.format("SELECT MAX({0}) AS {0} FROM {1}",
        new String[] {colName, qualifiedTable});
  }

  @Override
  protected Vector createDataTypeList() {
    // Entries are added grouped by sqlType, and within each group maxSize rises, e.g. VARCHAR at
    // 4000, then CLOB at 1048576, then CLOB({0}) at Integer.MAX_VALUE. Each entry whose
    // createFormat has a {0} or {1} slot carries a createParams value; the fixed formats such as
    // CLOB, BLOB and the numeric and date types carry null.
    Vector<DataTypeMapping> types = new Vector<DataTypeMapping>();
    DataTypeMapping t = null; 
    
    t = new DataTypeMapping();
    t.maxSize = 4000;
    t.createFormat = "VARCHAR({0})";
    t.createParams = "length";
    t.sourceTypeName = "VARCHAR";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.VARCHAR;
    t.typeName = "VARCHAR";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 1048576; 
    t.createFormat = "CLOB";
    t.createParams = null;
    t.sourceTypeName = "VARCHAR";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.VARCHAR;
    t.typeName = "CLOB";
    types.add(t);

    t = new DataTypeMapping(); 
    t.maxSize = Integer.MAX_VALUE; 
    t.createFormat = "CLOB({0})";
    t.createParams = "length";
    t.sourceTypeName = "VARCHAR";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.VARCHAR;
    t.typeName = "CLOB";
    types.add(t);
  
    t = new DataTypeMapping();
    t.maxSize = 255;
    t.createFormat = "CHARACTER({0})";
    t.createParams = "length";
    t.sourceTypeName = "CHAR";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.CHAR;
    t.typeName = "CHARACTER";
    types.add(t);

    t = new DataTypeMapping(); 
    t.maxSize = 32704; 
    // Unlike the CHARACTER entry above, this entry and the next one for the CHAR group set
    // alternateSqlType to VARCHAR.
    t.alternateSqlType = Types.VARCHAR; 
    t.createFormat = "VARCHAR({0})";
    t.createParams = "length";
    t.sourceTypeName = "CHAR";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.CHAR;
    t.typeName = "VARCHAR";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = Integer.MAX_VALUE; 
    t.alternateSqlType = Types.VARCHAR;
    t.createFormat = "CLOB({0})";
    t.createParams = "length";
    t.sourceTypeName = "CHAR";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.CHAR;
    t.typeName = "CLOB";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 5;
    t.createFormat = "SMALLINT";
    t.createParams = null;
    // A BIT source is created as SMALLINT, registered under the BOOLEAN sql type.
    t.sourceTypeName = "BIT";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.BOOLEAN;
    t.typeName = "SMALLINT";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 255;
    t.createFormat = "BINARY({0})";
    t.createParams = "length";
    t.sourceTypeName = "BINARY";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.BINARY;
    t.typeName = "BINARY";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 32704; 
    t.createFormat = "VARBINARY({0})";
    t.createParams = "length";
    t.sourceTypeName = "BINARY";
    t.fixedSize = false;
    t.defaultPrecision = null;
    t.useForWrite = true;
    t.defaultScale = null;
    t.sqlType = Types.BINARY;
    t.typeName = "VARBINARY";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 1048576; 
    t.createFormat = "BLOB";
    t.createParams = null;
    t.sourceTypeName = "BINARY";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.BINARY;
    t.typeName = "BLOB";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = Integer.MAX_VALUE; 
    t.createFormat = "BLOB({0})";
    t.createParams = "length";
    t.sourceTypeName = "BINARY";
    t.useForWrite = true;
    t.fixedSize = false;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.BINARY;
    t.typeName = "BLOB";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 32704; 
    t.createFormat = "VARBINARY({0})";
    t.createParams = "length";
    t.sourceTypeName = "VARBINARY";
    t.fixedSize = false;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.VARBINARY;
    t.typeName = "BINARY";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = Integer.MAX_VALUE; 
    t.createFormat = "BLOB({0})";
    t.createParams = "length";
    t.sourceTypeName = "VARBINARY";
    t.useForWrite = true;
    t.fixedSize = false;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.VARBINARY;
    t.typeName = "BLOB";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 20;
    t.createFormat = "BIGINT";
    t.createParams = null;
    t.sourceTypeName = "BIGINT";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.BIGINT;
    t.typeName = "BIGINT";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 10;
    t.createFormat = "INT";
    t.createParams = null;
    t.sourceTypeName = "INTEGER";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.INTEGER;
    t.typeName = "INT";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 5;
    t.createFormat = "SMALLINT";
    t.createParams = null;
    t.sourceTypeName = "SMALLINT";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.SMALLINT;
    t.typeName = "SMALLINT";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 24;
    t.createFormat = "REAL";
    t.createParams = null;
    t.sourceTypeName = "FLOAT";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.FLOAT;
    t.typeName = "REAL";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 53; 
    t.createFormat = "DOUBLE";
    t.createParams = null;
    t.sourceTypeName = "DOUBLE";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.DOUBLE;
    t.typeName = "DOUBLE";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 31; 
    t.createFormat = "DECIMAL({0}, {1})";
    t.createParams = "precision, scale";
    t.fixedSize = true;
    t.sourceTypeName = "DECIMAL";
    // Besides the type-66647 entry at the end, DECIMAL is the only entry with useForWrite false,
    // and the only one with a default precision and scale, 31 and 0.
    t.useForWrite = false;
    t.defaultPrecision = "31";
    t.defaultScale = "0";
    t.sqlType = Types.DECIMAL;
    t.typeName = "DECIMAL";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 10;
    t.createFormat = "DATE";
    t.createParams = null;
    t.sourceTypeName = "DATE";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.DATE;
    t.typeName = "DATE";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 8;
    t.createFormat = "TIME";
    t.createParams = null;
    t.sourceTypeName = "TIME";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.TIME;
    t.typeName = "TIME";
    types.add(t);

    t = new DataTypeMapping();
    t.maxSize = 32;
    t.createFormat = "TIMESTAMP";
    t.createParams = null;
    t.sourceTypeName = "TIMESTAMP";
    t.fixedSize = true;
    t.useForWrite = true;
    t.defaultPrecision = null;
    t.defaultScale = null;
    t.sqlType = Types.TIMESTAMP;
    t.typeName = "TIMESTAMP";
    types.add(t);
    
    t = new DataTypeMapping(); 
    t.typeName = "VARCHAR(36)";
    // This sqlType is the same code convertValue checks, so values of this type are turned into
    // their string form there.
    t.sqlType = 66647;
    t.maxSize = 36;
    t.createFormat = "VARCHAR(36)";
    t.createParams = null;
    t.sourceTypeName = "UUID";
    t.fixedSize = false;
    t.useForWrite = false;
    t.defaultPrecision = null;
    t.defaultScale = null;
    types.add(t);
    
    return types;
  }
  
  
  @Override
  public Object convertValue(Object value,
      int dataType, int columnSize) throws Exception {
    // Values of the UUID type code are passed on as their string form, a null as null. All other
    // types go to the base conversion.
    if (dataType == 66647) {
      return value == null ? null : value.toString();
    } else {
      return super.convertValue(value, dataType, columnSize);
    }
  }

  /**
   * Rewriter for IndexOf
   */
  class IndexOfRewriter extends SqlDialect {
    public IndexOfRewriter(RealDbDataAccess database, boolean isSource, boolean isResync) {
      super(database, isSource, isResync);
    }

    /**
     * Rewrites INDEXOF(a, b) as LOCATE(b, a) - 1.
     */
    @Override
    protected SqlExpression rewrite(SqlExpression expression) throws Exception {
      // Only a function node named INDEXOF, in any letter case, is rebuilt; any other expression
      // goes to super.rewrite.
      if (expression instanceof FunctionCall) {
        FunctionCall func = (FunctionCall)expression;

        if (StringUtils.equalsIgnoreCase(func.getName(), "INDEXOF")) {
          ExpressionList<SqlExpression> list = func.getArguments();
          // Swaps the first two arguments in place, so the call needs at least two; LOCATE takes
          // the searched-for text first. Example: INDEXOF(s, 'b') with s = 'abc' becomes
          // LOCATE('b', s) - 1, and LOCATE's 1-based result 2 gives 1; a missing substring gives
          // LOCATE 0 and so -1.
          SqlExpression temp = list.get(0);
          list.set(0, list.get(1));
          list.set(1, temp);

          // Owner, options and filter are carried over, so only the name and the argument order
          // change.
          FunctionCall newFunc = new FunctionCall("LOCATE",
              func.getOwner(), list, func.getOptions(), func.getFilter());

          // Subtracting the numeric literal 1 turns LOCATE's 1-based position into a 0-based
          // index.
          return new BinaryExpression(BinaryOperator.MINUS, newFunc, new Literal(LiteralType.NUMBER, "1"));
        }
      }
      return super.rewrite(expression);
    }

    /**
     * Rewrites INDEXOF(a, b) as LOCATE(b, a) - 1.
     */
    @Override
    protected SqlCondition rewrite(SqlCondition expression) throws Exception {
      // Same rewrite for a function met where a condition is expected; the result is wrapped in
      // ExpressionCondition because this method must return a SqlCondition.
      if (expression instanceof FunctionCall) {
        FunctionCall func = (FunctionCall)expression;

        if (StringUtils.equalsIgnoreCase(func.getName(), "INDEXOF")) {
          ExpressionList<SqlExpression> list = func.getArguments();
          SqlExpression temp = list.get(0);
          list.set(0, list.get(1));
          list.set(1, temp);

          FunctionCall newFunc = new FunctionCall(
              "LOCATE", func.getOwner(), list, func.getOptions(), func.getFilter());

          return new ExpressionCondition(
              new BinaryExpression(BinaryOperator.MINUS, newFunc, 
              new Literal(LiteralType.NUMBER, "1")));
        }
      }
      return super.rewrite(expression);
    }
  }
  
  /**
   * Build columns.
   *   
   * @param r Result set
   * @param foreignKeys  Hint object of referenced columns.
   * @return Array of table columns.
   */
  private ColumnInfo[] buildColumns(RowReader r, NameParts[] foreignKeys) 
      throws Exception {
     // Reads rows until the reader is exhausted and keeps them in result order; an empty result
     // gives an empty array, not null.
     List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
     while (r.next()) {
       String columnName = r.getString("ColumnName");
       String tableName = r.getString("TableName");
       String schemaName = r.getString("SchemaName");
       String catalogName = r.getString("CatalogName");
       // getIntOr supplies 2000 for Length and -99 for DataType as fallbacks; a -99 code then goes
       // to typeNameOf like any other.
       int size = r.getIntOr("Length", 2000);
       int dataType = r.getIntOr("DataType", -99);
       
       String refName = null;
       // The first foreign-key entry whose name matches the column, ignoring case, sets refName
       // and the loop stops, so a column with several entries takes the earliest.
       if (foreignKeys != null) {
         for (NameParts name : foreignKeys) {
           if (StringUtils.equalsIgnoreCase(name.name, columnName)) {
             StringBuilder refBuf = new StringBuilder(); 
             // Dots separate the parts, giving "CAT"."SCH"."TAB"."COL".
             refBuf.append(quoter.quote(name.catalog)); 
             refBuf.append(".").append(quoter.quote(name.schema)); 
             refBuf.append(".").append(quoter.quote(name.table));
             refBuf.append(".").append(quoter.quote(name.column)); 
             refName = refBuf.toString();
             break;
           }
         }
       }
       
       // flags always holds exactly two entries: the SystemDataType marker, then the name
       // typeNameOf gives for the data type code.
       List<String> flags = new ArrayList<String>();
       flags.add("SystemDataType");
       flags.add(typeNameOf(dataType));
       
       // IsNullable is read as a string and converted with false as the fallback, while the other
       // flags use getBoolean; the literals 2 and true are passed the same for every column.
       ColumnInfo c = new ColumnInfo(
           r.getInt("Ordinal"), 
           catalogName,
           schemaName, 
           tableName, 
           columnName, 
           dataType, 
           2, 
           size, 
           r.getInt("NumericPrecision"), 
           r.getInt("NumericScale"), 
           r.getBoolean("IsGeneratedColumn"),  
           true, 
           r.getBoolean("IsHidden"), 
           StringUtils.toBoolean(r.getString("IsNullable"), 
               false), 
           r.getBoolean("IsReadOnly"), 
           r.getBoolean("IsKey"), 
           r.getBoolean("IsAutoIncrement"), 
           r.getString("Description"), 
           refName, 
           flags);
       columns.add(c);
     }
     return columns.toArray(new ColumnInfo[0]);
  }
  
  /**
   * Unlike getColumns, the filters here use = rather than LIKE, so names must match exactly; each
   * null argument drops its filter, and all three null would read every row of SYS_FOREIGNKEYS.
   */
  private NameParts[] loadForeignKeys(String catalog, String schema, String table)
      throws Exception {
    StringBuilder where = new StringBuilder(); 
    ParamList params = new ParamList();
    // The catalog filter comes first, so it can write WHERE directly without checking.
    if (catalog != null) {
      where.append(" WHERE CatalogName = ?");
      params.add(new QueryParam("catalog", catalog));
    }
    if (schema != null) {
      if (where.length() == 0) {
        where.append(" WHERE");
      } else {
        where.append(" AND");
      }
      where.append(" SchemaName = ?");
      params.add(new QueryParam("schema", schema));
    }

    if (table != null) {
      if (where.length() == 0) {
        where.append(" WHERE");
      } else {
        where.append(" AND");
      }
      where.append(" TableName = ?");
      params.add(new QueryParam("table", table));
    }
    
    // load foreign keys to retrieve referenced columns.
    where.insert(0, "SELECT * FROM SYS_FOREIGNKEYS");
    RowReader r = null;
    try {
      // Each row becomes one NameParts holding the referenced catalog, schema, table and column
      // plus the local column name, kept in reader order.
      r = executeSimpleQuery(where.toString(), params);
      
      ArrayList<NameParts> list = new ArrayList<NameParts>();
      while (r.next()) {
        String columnName = r.getString("ColumnName");
        String refCatalog = r.getString("ReferencedCatalogName");
        String refSchema = r.getString("ReferencedSchemaName");
        String refTable = r.getString("ReferencedTableName");
        String refColumn = r.getString("ReferencedColumnName");
        
        NameParts name = new NameParts(
            refCatalog, refSchema, refTable, refColumn, columnName);
        list.add(name);
      }
      
      return list.toArray(new NameParts[0]);
    } finally {
      // Closing in finally releases the reader even when reading a row throws.
      if (r != null) {
        r.close();
      }
    }
  }
  
  private String buildMergeSql(String qualifiedDestTable,
      String qualifiedSrcTable, List<String> colNames, int[] idx)
      throws Exception { 
    // Quotes are stripped from both table names only when the shared rules say so; the names then
    // go into the SQL as they are.
    String destTable = qualifiedDestTable;
    if (quoter.removesQuotes()) {
      destTable = StringUtils.removeQuotes(destTable);
    }
    
    String sourceTable = qualifiedSrcTable;
    if (quoter.removesQuotes()) {
      sourceTable = StringUtils.removeQuotes(sourceTable);
    } 

    StringBuilder colList = new StringBuilder(); 
    StringBuilder onClause = new StringBuilder(); 
    StringBuilder insValues = new StringBuilder(); 
    StringBuilder updSets = new StringBuilder(); 
    // One pass builds four lists in column order: every column goes to the column list and the
    // VALUES list, key columns go to the ON clause, and all others to the SET list.
    for (int i = 0; i < colNames.size(); i++) {
      String colName = colNames.get(i); 
      // Any quotes are stripped first so quoteIdentifier receives the bare name.
      if (quoter.removesQuotes()) {
        colName = StringUtils.removeQuotes(colName);
      } 
      if (colList.length() > 0) {
        colList.append(",")
            .append(quoteIdentifier(colName));
      } else {
        colList.append(quoteIdentifier(colName));
      }

      boolean isKey = false;
      // Linear search for position i among the key positions; one match is enough, hence the
      // break.
      for (int k = 0; k < idx.length; k++) {
        if (idx[k] != i) continue;
        isKey = true; 
        if (onClause.length() > 0) {
          onClause.append(" AND ")
              .append("A.").append(quoteIdentifier(colName))
              .append("=B.").append(quoteIdentifier(colName));
        } else {
          onClause.append("A.").append(quoteIdentifier(colName))
              .append("=B.").append(quoteIdentifier(colName));
        }
        break;
      } 
      
      // Key columns stay out of SET, so a matched row keeps the values it was matched on.
      if (!isKey) {
        if (updSets.length() > 0) {
          updSets.append(",")
              .append("A.").append(quoteIdentifier(colName))
              .append("=B.").append(quoteIdentifier(colName));
        } else {
          updSets.append("A.").append(quoteIdentifier(colName))
              .append("=B.").append(quoteIdentifier(colName));
        }
      }
      
      if (insValues.length() > 0) {
        insValues.append(",")
            .append("B.").append(quoteIdentifier(colName));
      } else {
        insValues.append("B.").append(quoteIdentifier(colName));
      }
    }
        
    // Example: columns ID, NAME with idx [0] give MERGE INTO dest A USING src B ON (A.ID=B.ID)
    // WHEN MATCHED THEN UPDATE SET A.NAME=B.NAME WHEN NOT MATCHED THEN INSERT (ID,NAME) VALUES
    // (B.ID,B.NAME), each column as quoteIdentifier renders it. When every column is a key, SET is
    // empty, so the WHEN MATCHED branch is left out and matched rows are untouched.
    StringBuilder sql = new StringBuilder();
    sql.append("MERGE INTO ").append(destTable).append(" A")
        .append(" USING ").append(sourceTable).append(" B")
        .append(" ON (")
        .append(onClause.toString())
        .append(")")
        .append(
            (updSets.length() > 0) ?
            (" WHEN MATCHED THEN UPDATE SET " + updSets.toString()) :
            "")
        .append(" WHEN NOT MATCHED THEN INSERT (")
        .append(colList.toString())
        .append(") VALUES (")
        .append(insValues.toString())
        .append(")");
    
    return sql.toString();
  }
}
