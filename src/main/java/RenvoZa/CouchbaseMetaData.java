/*
 * Supplies catalog, schema, table, column and key metadata, a type list, upsert statements and
 * temporary-table merges for one driver-backed source, built on RealDbDataAccess. Opening a
 * connection runs the base open, then reads capability rows from SYS_SQLINFO and table and view
 * type names from sys_tabletypes into state that later calls read. Lookups query sys_* tables with
 * bound parameters and turn the rows into info objects. transfer adjusts the object returned by
 * options.copy() to the loaded capabilities before delegating. merge closes matching active rows
 * in the final table by key, then inserts the temporary table's rows.
 */
package RenvoZa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Metadata provider for the cdata driver type.
 */
public class CouchbaseMetaData extends RealDbDataAccess implements TransferExecutor 
{
  /**
   * Names whose TYPE in sys_tabletypes is TABLE. This stays null until loadTableTypes stores a
   * non-empty read, and it is null again after releaseResources; while it is null, getTables keeps
   * every row of its table query.
   */
  private String[] tableTypes;
  /**
   * Names whose TYPE is VIEW. This can be an empty array when only table types were read, and an
   * empty array makes readTables drop every row of the view query.
   */
  private String[] viewTypes;
  
  
  //region Constructors
  public CouchbaseMetaData(DataConnection d) 
  {
    // All connection setup is left to the base class; the type lists stay null until
    // openConnection runs.
    super(d);
  }
  
  
  //endregion 

  //region RealDbDataAccess overrides
  @Override
  protected void openConnection(boolean toTempTable) throws Exception
  {
    // The base open has to come first because both loaders below run queries through
    // executeSimpleQuery. Neither loader lets an Exception escape, so a failed read still leaves
    // the connection open.
    super.openConnection(toTempTable);
    // loadCapabilities fills in the object that getCapabilities returns, which already has
    // qualifyTableNames set, and hands back that same object for the inherited capabilities field.
    capabilities = loadCapabilities(this.getCapabilities()); 
    loadTableTypes();
  }

  

  @Override 
  public void releaseResources()  throws Exception 
  {
    // Clearing the lists after the base release makes the next openConnection reload them; until
    // then, getTables filters nothing.
    super.releaseResources();
    viewTypes = null;
    tableTypes = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConnectionCapabilities getCapabilities() 
  {
    // Each call starts from the base object and then forces qualified table names, so callers see
    // qualifyTableNames as true whatever the base set.
    ConnectionCapabilities c = super.getCapabilities();
    
    c.qualifyTableNames = true;
    
    return c;
  }

  @Override
  public CatalogInfo[] getCatalogs() throws Exception 
  {
    ensureConnected();
    
    // The alias renames the column to TABLE_CAT, which readCatalogName reads for every row that
    // readCatalogs turns into a CatalogInfo.
    String q = "SELECT CatalogName as TABLE_CAT FROM sys_catalogs";
    return this.readCatalogs(this.executeSimpleQuery(q, null));
  }
  
  @Override
  public SchemaInfo[] getSchemas(String catalog) throws Exception 
  {
    ensureConnected();
      
    // Schema lookup is handed to the inherited sys-table reader once the connection is ensured,
    // and the call is logged at level 5.
    this.log(StringUtils.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
    return this.getSysSchemas(catalog);
  }
  
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String filter) throws Exception 
  {
    ensureConnected();
    this.log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, table}), 2);
    
    return this.getSysColumns(catalog, schema, table);
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception
  {
    // The type list is formatted only when the Verbosity property equals, ignoring case, the
    // string form of 5. For the types TABLE and VIEW the logged text is {TABLE, VIEW}; a null or
    // empty array logs an empty string.
    if (StringUtils.equalsIgnoreCase(StringUtils.asString(5), this.dataConnection.getProperty("Verbosity")))
    {
        StringBuilder types = new StringBuilder();
        if (tableTypes != null && tableTypes.length > 0)
        {
            types.append("{").append(tableTypes[0]);
            for (int i=1; i < tableTypes.length; i++)
            {
                types.append(", ").append(tableTypes[i]);
            }
            
            types.append("}");
        }
        
        this.log(StringUtils.format("Invoking getTables({0}, {1}, {2})", new String[]{catalog, schema, types.toString()}), 5);
    }
    
    // Each non-null argument adds one condition and one named parameter in the same order, so
    // placeholders and params line up. With catalog null, schema s and table t, the text is "
    // WHERE  SchemaName = ? AND  TableName = ?" and the params are schema, then table. With all
    // three null, no WHERE clause is added.
    StringBuilder filter = new StringBuilder();
    ParamList params = new ParamList();

    if (catalog != null)
    {
        // Catalog is the first condition, so this check always succeeds here; it keeps the three
        // blocks the same shape.
        if (filter.length() == 0)
        {
            filter.append(" WHERE ");
        }
        
        filter.append(" CatalogName = ?");
        params.add(new QueryParam("catalog", catalog));
    }
    if (schema != null)
    {
        if (filter.length() == 0)
        {
    	    filter.append(" WHERE ");
        }
        else
        {
            filter.append(" AND ");
        }
        
        filter.append(" SchemaName = ?");
        params.add(new QueryParam("schema", schema));
    }
    if (table != null)
    {
        if (filter.length() == 0)
        {
    	    filter.append(" WHERE ");
        }
        else
        {
            filter.append(" AND ");
        }
        
        filter.append(" TableName = ?");
        params.add(new QueryParam("table", table));
    }

    // With no requested types, tables and views are read by two separate queries and concatenated,
    // each filtered by the type lists that loadTableTypes loaded. If those lists were never
    // loaded they are null, and readTables then keeps every row from both queries.
    if (tableTypes == null)
    {
      // Return the tables and views.
      return concatTables(
          queryTables("SELECT * FROM sys_tables " + filter.toString(), this.tableTypes, params),
          queryTables("SELECT * FROM sys_tables " + filter.toString(), this.viewTypes, params)
      );
    }
    
    // Caller-supplied types use a single query. An empty array matches no rows, because readTables
    // keeps only rows whose TableType equals one of its entries.
    return queryTables("SELECT * FROM sys_tables " + filter.toString(), tableTypes, params);
  }
  
  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception 
  {
    ensureConnected();
      
    this.log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);
    return this.getSysPrimaryKeys(catalog, schema, table);
  }
  
  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception 
  {
    ensureConnected();
    // direction is turned into text by string concatenation so that it can sit in the String array
    // that format expects.
    this.log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[]{catalog, schema, table, direction + ""}), 5);
    
    return this.getSysForeignKeys(catalog, schema, table, direction);
  }
  
  
  @Override
  public String getProviderName() 
  {
    // The providername connection property wins when it is non-empty. A null connection, or a null
    // or empty property, falls back to the fixed default name.
    String providername = null;
    
    if (this.dataConnection != null)
    {
      providername = this.dataConnection.getProperty("providername");
      
      if (!StringUtils.isNullOrEmpty(providername))
      {
      return providername;
      }
    }
    
    return "CDataDriver";
  }


  /**
   * Returns null for every input, so this provider never builds a connection string.
   */
  @Override
  protected String buildConnectionString(HashMap<String, String> properties) throws Exception  
  {
    // Unsupported by this provider.
    return null;
  }

  @Override
  protected ProviderDriver createDriver(String driverPath, String connstring, HashMap<String, String> properties) throws Exception  
  {
    return ProviderDriver.forName(driverPath);
  }

  @Override
  protected SqlDialect createDialect() 
  {
    return new SqlDialect(this, true, true);
  }
  
  @Override
  protected String readCatalogName(RowReader r) throws Exception 
  {
    // Matches the TABLE_CAT alias that getCatalogs puts in its query.
    return r.getString("TABLE_CAT");
  }
  
  
  
  @Override
  protected List<ResultColumnInfo> readResultColumns(ResultSet results, SqlStatement mapping) throws Exception  
  {
    // Each of the colCount columns yields one ResultColumnInfo, in order. The entry's position is
    // c, counted from 0, while every metadata call uses ci = c + 1.
    ResultSetMetaData md = results.getMetaData();
    int colCount = results.getMetaData().getColumnCount();
              
    List<ResultColumnInfo> columns = new ArrayList<>();
    
    for (int c = 0; c < colCount; c++) 
    {
      // ResultSet indices are 1-based.
      int ci = c + 1;
      boolean hidden = false;
      
      // Catalog name
      String catalogname;
      // Any Throwable from getCatalogName leaves the catalog null instead of failing the whole
      // read. The other metadata calls are not guarded, and their exceptions propagate.
      try
      {
        catalogname = md.getCatalogName(ci);
      }
      catch (Throwable e)
      {
        // Unsupported.
        catalogname = null;
      }

      // Schema name
      String schema = md.getSchemaName(ci); 
      
      // Table name: taken from the mapping when it covers every column.
      String tbasename = null;
      String tname = null;
      // The mapping is used only when its column count equals the result's, so index c names the
      // same column in both. For example, a 3-column result with a 2-column mapping ignores the
      // mapping.
      if (mapping != null && mapping.getColumns() != null && mapping.getColumns().size() == colCount)
      {
        TableName table = this.getTableAt(mapping, c);
        if (table != null)
        {
          tbasename = table.getName();
          tname = table.getAlias();
        }
      }

      // Reached when the mapping was unusable, or when it gave a null base name. A null metadata
      // name becomes "", and the alias is set equal to the base name, replacing any alias taken
      // from the mapping.
      if (tbasename == null)
      {
        // Fall back to the table name from the result set metadata.
        tbasename = md.getTableName(ci) == null ? "" : md.getTableName(ci);

       tname = tbasename;
      }

      // Column name
      String colname = md.getColumnLabel(ci); 

      // Type
      int type = normalizeSqlType(md.getColumnType(ci));

      // Report GUID columns as the UUID type.
      String typeName = TypeNames.typeName(type);
      // The test uses the driver's type name rather than the normalized code. A column reported as
      // uniqueidentifier or UUID, in any letter case, therefore gets type code 66647 and the name
      // UUID, whatever normalizeSqlType returned.
      if(StringUtils.equalsIgnoreCase("uniqueidentifier", md.getColumnTypeName(ci)) || StringUtils.equalsIgnoreCase("UUID", md.getColumnTypeName(ci)))
      {
          typeName = "UUID"; 
          type = 66647;
      }
      
      // The type name is carried as a name/value pair keyed SystemDataType; a GUID column, for
      // example, carries SystemDataType and UUID.
      List<String> extendedProperties = new ArrayList<String>();
      extendedProperties.add("SystemDataType");
      extendedProperties.add(typeName);

      // Create new column
      columns.add(new ResultColumnInfo(
          ci-1,                         // Column pos
          catalogname,                  // Catalog
          schema,                       // Schema
          tbasename,                    // Table name
          tname,                        // Table alias
          colname,                      // Column name
          colname,                      // Column alias
          type,                         // Type
          0,
          md.getColumnDisplaySize(ci),  // Display size
          md.getPrecision(ci),          // Precision
          md.getScale(ci),              // Scale
          false,
          false,
          false,
          (md.isNullable(ci) != ResultSetMetaData.columnNoNulls),     // Nullable
          md.isReadOnly(ci),            // Read only
          hidden,
          md.isAutoIncrement(ci),       // Identity
          null,
          null,
          extendedProperties));
    }
        
    return columns;
  }


  @Override
  protected Vector createDataTypeList() throws SQLException 
  {
    // Fourteen fixed entries are returned in this order, and a UUID entry is appended only when
    // the driver's type info lists UUID. createParams names, in order, what fills the {n} slots of
    // createFormat, for example precision and scale for DECIMAL({0},{1}).
    Vector<DataTypeInfo> v = new Vector<DataTypeInfo>();

    // Add known data types.

    // VARCHAR
    DataTypeInfo dt = new DataTypeInfo();
    dt.typeName = "VARCHAR";
    dt.sqlType = Types.VARCHAR;
    // Integer.MAX_VALUE (2147483647) is the widest length an int precision can hold.
    dt.precision = Integer.MAX_VALUE;
    dt.createFormat = "VARCHAR({0})";
    dt.createParams  = "length";
    dt.localTypeName = "VARCHAR";
    dt.fixedSize = false;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);
    
    // CHAR
    dt = new DataTypeInfo();
    dt.typeName = "CHAR";
    dt.sqlType = Types.CHAR;
    dt.precision = Integer.MAX_VALUE;
    dt.createFormat = "CHAR({0})";
    dt.createParams  = "length";
    dt.localTypeName = "CHAR";
    dt.fixedSize = false;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);
    
    // BIT
    dt = new DataTypeInfo();
    dt.typeName = "BIT";
    // BIT is registered with Types.BOOLEAN rather than Types.BIT, so its type name and its SQL
    // type code differ.
    dt.sqlType = Types.BOOLEAN;
    dt.precision = 1;
    dt.createFormat = "BIT";
    dt.createParams  = null;
    dt.localTypeName = "BIT";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // BINARY
    dt = new DataTypeInfo();
    dt.typeName = "BINARY";
    dt.sqlType = Types.BINARY;
    dt.precision = Integer.MAX_VALUE;
    dt.createFormat = "BINARY({0})";
    dt.createParams  = "length";
    dt.localTypeName = "BINARY";
    dt.fixedSize = false;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);
    
    // VARBINARY
    dt = new DataTypeInfo();
    dt.typeName = "VARBINARY";
    dt.sqlType = Types.VARBINARY;
    dt.precision = Integer.MAX_VALUE;
    dt.createFormat = "VARBINARY({0})";
    dt.createParams  = "length";
    dt.localTypeName = "VARBINARY";
    dt.fixedSize = false;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);
    
    // BIGINT
    dt = new DataTypeInfo();
    dt.typeName = "BIGINT";
    dt.sqlType = Types.BIGINT;
    // 19 is the digit count of Long.MAX_VALUE, 9223372036854775807.
    dt.precision = 19;
    dt.createFormat = "BIGINT";
    dt.createParams  = null;
    dt.localTypeName = "BIGINT";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // INTEGER
    dt = new DataTypeInfo();
    dt.typeName = "INTEGER";
    dt.sqlType = Types.INTEGER;
    // 10 is the digit count of Integer.MAX_VALUE, 2147483647.
    dt.precision = 10;
    dt.createFormat = "INTEGER";
    dt.createParams  = null;
    dt.localTypeName = "INTEGER";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // SMALLINT
    dt = new DataTypeInfo();
    dt.typeName = "SMALLINT";
    dt.sqlType = Types.SMALLINT;
    // 5 is the digit count of Short.MAX_VALUE, 32767.
    dt.precision = 5;
    dt.createFormat = "SMALLINT";
    dt.createParams  = null;
    dt.localTypeName = "SMALLINT";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // FLOAT
    dt = new DataTypeInfo();
    dt.typeName = "FLOAT";
    dt.sqlType = Types.FLOAT;
    // 24 matches the significand bits of an IEEE 754 single-precision float.
    dt.precision = 24;
    dt.createFormat = "FLOAT";
    dt.createParams  = null;
    dt.localTypeName = "FLOAT";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // DOUBLE
    dt = new DataTypeInfo();
    dt.typeName = "DOUBLE";
    dt.sqlType = Types.DOUBLE;
    // 53 matches the significand bits of an IEEE 754 double-precision float.
    dt.precision = 53;
    dt.createFormat = "DOUBLE";
    dt.createParams  = null;
    dt.localTypeName = "DOUBLE";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // DECIMAL
    dt = new DataTypeInfo();
    dt.typeName = "DECIMAL";
    dt.sqlType = Types.DECIMAL;
    // In the fixed list, DECIMAL is the only type whose size is required (sizeOptional is false);
    // its default precision and scale, 38 and 0, are given as strings.
    dt.precision = 38;
    dt.createFormat = "DECIMAL({0},{1})";
    dt.createParams  = "precision, scale";
    dt.localTypeName = "DECIMAL";
    dt.fixedSize = true;
    dt.sizeOptional = false;
    dt.defaultPrecision = "38";
    dt.defaultScale = "0";
    v.add(dt);


    // DATE
    dt = new DataTypeInfo();
    dt.typeName = "DATE";
    dt.sqlType = Types.DATE;
    dt.precision = 3;
    dt.createFormat = "DATE";
    dt.createParams  = null;
    dt.localTypeName = "DATE";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // TIME
    dt = new DataTypeInfo();
    dt.typeName = "TIME";
    dt.sqlType = Types.TIME;
    dt.precision = 5;
    dt.createFormat = "TIME";
    dt.createParams  = null;
    dt.localTypeName = "TIME";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);

    // TIMESTAMP
    dt = new DataTypeInfo();
    dt.typeName = "TIMESTAMP";
    dt.sqlType = Types.TIMESTAMP;
    dt.precision = 8;
    dt.createFormat = "TIMESTAMP";
    dt.createParams  = null;
    dt.localTypeName = "TIMESTAMP";
    dt.fixedSize = true;
    dt.sizeOptional = true;
    dt.defaultPrecision = null;
    dt.defaultScale = null;
    v.add(dt);
    
    // Collect the type names reported by the JDBC driver.
    List<String> driverTypes = new ArrayList<String>();
    
    ResultSet rs = null;
    try 
    {
      // If getTypeInfo throws, the 14 fixed types are returned without UUID. An exception raised
      // while reading the rows below is not caught and propagates instead.
      rs = this.connection.getMetaData().getTypeInfo();
    } 
    catch (Exception e) 
    {
      return v;
    }
    
    // Type names are compared in upper case.
    if(rs != null)
    {
      while(rs.next())
      {
        // Upper-casing lets the UUID check below match a driver name such as uuid or Uuid.
        driverTypes.add(rs.getString("TYPE_NAME").toUpperCase());
      }
      rs.close();
    }

    // UUID is added only when the driver reports it.
    if(driverTypes.contains("UUID"))
    {
      dt = new DataTypeInfo();
      dt.typeName = "UUID";
      // This is the same code, 66647, that readResultColumns gives UUID columns, so result columns
      // and this type entry agree. 16 is the byte length of a 128-bit UUID.
      dt.sqlType = 66647;
      dt.precision = 16;
      dt.createFormat = "UUID";
      dt.createParams  = null;
      dt.localTypeName = "UUID";
      dt.fixedSize = false;
      dt.sizeOptional = false;
      dt.defaultPrecision = null;
      dt.defaultScale = null;
      v.add(dt);
    }

    return v;
  }

  @Override
  public PreparedStatement prepareUpsertStatement(TableName tname, ColumnInfo[] columnInfos, Integer[] mappedColumns) throws Exception {
        IdentifierRules identifierRules = this.identifierCaseRules;
        
        StringBuilder columns = new StringBuilder();
        StringBuilder finalParams = new StringBuilder();
        // Position i is skipped when mappedColumns[i] is -1. Otherwise the column at index
        // mappedColumns[i] is added, and its placeholder is named from the position as @p(i+1),
        // not from a running count. With mappedColumns [2, -1, 0], the columns are c2 and c0 and
        // the placeholders are @p1 and @p3.
        for(int i = 0; i < columnInfos.length ; i++) {
        	if(mappedColumns[i].intValue() != -1) {
        		ColumnInfo colInfo = columnInfos[mappedColumns[i].intValue()];
        		// The first kept column adds no separator, so both lists get a comma only between
        		// entries and stay the same length.
        		if(columns.length() > 0) {
        			columns.append(",");
        			finalParams.append(",");
        		}
        		columns.append(identifierRules.quote(colInfo.getName()));
        		finalParams.append(new NamedParameter("@p" + (i+1)).toSql(identifierRules));
        	}
        }
  	  
  	  String finalTable = this.getQuotedTableName(tname);
  	  
	  // Identifiers are quoted by identifierCaseRules, and placeholders are rendered by
	  // NamedParameter under the same rules. For example, the form is UPSERT INTO t (a,b) VALUES
	  // (p1,p3).
	  String sql = "UPSERT INTO " + finalTable + " (" + columns.toString() + ") VALUES (" + finalParams.toString() +")";
	  
	  // The statement is prepared on the current connection but not run; setUpsertParameters binds
	  // the values to it afterwards.
	  return this.connection.prepareStatement(sql);
  }
  
  @Override
  public void setUpsertParameters(PreparedStatement upstmt, Object[] values) throws Exception {
      // JDBC parameters are bound from index 1 in array order, one per element of values, which therefore
      // has to line up with the placeholders that prepareUpsertStatement emitted.
      for(int i=0; i < values.length; i++) {
    	  upstmt.setObject(i+1, values[i]);
      }
  }

  //endregion

  
  //region RealDbDataAccess overrides
  @Override
  protected TransferExecutor createBulkWriter() {
    // A missing or empty Verbosity property, or a RealDbException while parsing, keeps 1.
    // Otherwise the result of parseInt is used, with 1 passed as its fallback; for example, a
    // value of 5 yields 5.
    String verb = this.dataConnection.getProperty("Verbosity");
    int verbosity = 1;
    if (!StringUtils.isNullOrEmpty(verb))
    {
      try
      {
        verbosity = StringUtils.parseInt(verb, verbosity);
      }
      catch (RealDbException nfe)
      {
        // Keep the default verbosity.
      }
    }
    
    // The writer receives this object as its data access, the connection's logger, the verbosity
    // above and the mode chosen by getPreferredTransferMode.
    return new BulkWriterImpl(this, this.dataConnection.getLogger(), verbosity, this.getPreferredTransferMode()); 
  }


  @Override
  protected Hashtable parseConnectionProperties(String connStr) throws Exception 
  {
    // Property parsing is handed to parseConnectionString unchanged.
    return parseConnectionString(connStr);
  }
  
  //endregion
  
  //region CDataDriver METADATA RETRIEVAL 
  
  private void loadTableTypes() 
  {
    
    // Reads NAME and TYPE from each sys_tabletypes row and sorts the names by TYPE, ignoring case;
    // rows with any other TYPE are dropped. For example, rows (Tables, TABLE), (Views, view) and
    // (Links, LINK) give table types [Tables] and view types [Views].
    RowReader r = null;
    try
    {
      // Get the tabletypes.
      String query = "SELECT * FROM sys_tabletypes";
      r = this.executeSimpleQuery(query, new ParamList());

      Vector<String> tableTypes = new Vector<String>();
      Vector<String> viewTypes = new Vector<String>();
       
      while (r.next()) 
      {
        String name = r.getString("NAME");
        String type = r.getString("TYPE");
        if (StringUtils.equalsIgnoreCase("TABLE", type)) 
        {
          tableTypes.add(name);
        } 
        else if (StringUtils.equalsIgnoreCase("VIEW", type)) 
        {
          viewTypes.add(name);
        }
      }
      // The stored lists change only when at least one table or view type was read. A failed or
      // empty read keeps the earlier lists; releaseResources() clears them.
      if (tableTypes.size() > 0 || viewTypes.size() > 0) 
      {
        // Update table types only if some were loaded succesfully.
        this.tableTypes = tableTypes.toArray(new String[0]);
        this.viewTypes = viewTypes.toArray(new String[0]);
      } 
    }
    catch (Exception e) 
    {
      // Ignore exceptions retrieving the table types.
      this.logWithLevel(2, "Unable to get the tabletypes from the cdata driver. Error: {0}", new Object[]{e.getMessage()});
    }
    finally 
    {
      try 
      {
        if (r != null)
        {
          // Closing in finally releases the reader on both the success and the failure path. Close
          // errors are ignored so that they cannot replace the result or a logged error.
          r.close();
        }
      } 
      catch (Exception err) 
      {
        // Ignore any exceptions closing the reader.
      }
    }
  }

  private int getPreferredTransferMode()
  {
    // Starts at 3, moves to 1 when supportsDml(16) holds, and otherwise moves to 2 when
    // supportsDml(8) holds. Because 16 is tested first, a provider supporting both gets 1.
    int mode = 3; 
    if (this.supportsDml(16))
    {
      mode = 1;
    }
    else if (this.supportsDml(8))
    {
      mode = 2;
    }
    
    return mode;
  }

  private ConnectionCapabilities loadCapabilities(ConnectionCapabilities caps) {
    RowReader r = null; 

    // keyProps stays "" when there is no key_properties row or the query fails, and
    // parseKeyProperties then receives that string.
    String keyProps = "";
    
    try
    {
      // Get the capabilities.
      String query = "SELECT * FROM SYS_SQLINFO";
      r = this.executeSimpleQuery(query, new ParamList());

      // Each row is a NAME/VALUE pair matched without case. A row with a null VALUE or an unknown
      // NAME changes nothing, and a repeated NAME overwrites the earlier value, so the last row
      // wins.
      while (r.next()) 
      {
        String propertyName = r.getString("NAME");
        String propertyValue = r.getString("VALUE");
        if (propertyValue == null) continue;
        
        if (StringUtils.equalsIgnoreCase("support_transaction", propertyName)) 
        {
          // Flags use two spellings: support_transaction and the multiple-catalog and
          // multiple-schema flags are true only for YES, while merge_always,
          // checkcache_use_parentid and realdb need true. Both comparisons ignore case.
          caps.supportsTransactions = StringUtils.equalsIgnoreCase(propertyValue, "YES");
        }
        else if(StringUtils.equalsIgnoreCase("sql_cap", propertyName))
        {
            // List-valued properties are split on commas, so a value such as a,b gives two
            // entries. The replication query, function and start-date values are stored exactly as
            // read.
            caps.supportedOperations = StringUtils.split(propertyValue, true, ',');
        }
        else if(StringUtils.equalsIgnoreCase("merge_always", propertyName))
        {
            caps.mergeAlways = StringUtils.equalsIgnoreCase(propertyValue, "true");
        }
        else if(StringUtils.equalsIgnoreCase("supports_multiple_catalogs", propertyName))
        {
            caps.supportsMultipleCatalogs = StringUtils.equalsIgnoreCase(propertyValue, "YES");
        }
        else if(StringUtils.equalsIgnoreCase("supports_multiple_schemas", propertyName))
        {
            caps.supportsMultipleSchemas = StringUtils.equalsIgnoreCase(propertyValue, "YES");
        }
        else if(StringUtils.equalsIgnoreCase("replication_skip_tables", propertyName))
        {
            caps.replicationSkipTables = StringUtils.split(propertyValue, true, ',');
        }
        else if(StringUtils.equalsIgnoreCase("replication_min_date_query", propertyName))
        {
            caps.replicationMinDateQuery = propertyValue;
        }
        else if(StringUtils.equalsIgnoreCase("replication_min_function", propertyName))
        {
            caps.replicationMinFunction = propertyValue;
        }
        else if(StringUtils.equalsIgnoreCase("replication_start_date", propertyName))
        {
            caps.replicationStartDate = propertyValue;
        }
        else if(StringUtils.equalsIgnoreCase("replication_max_date_query", propertyName))
        {
            caps.replicationMaxDateQuery = propertyValue;
        }
        else if(StringUtils.equalsIgnoreCase("replication_max_function", propertyName))
        {
            caps.replicationMaxFunction = propertyValue;
        }
        else if(StringUtils.equalsIgnoreCase("ignore_intervals_on_initial_replicate", propertyName))
        {
            caps.ignoreIntervalsOnInitialReplicate = StringUtils.split(propertyValue, true, ',');
        }
        else if(StringUtils.equalsIgnoreCase("checkcache_use_parentid", propertyName))
        {
            caps.checkCacheUseParentId = StringUtils.equalsIgnoreCase(propertyValue, "true");
        }
        else if(StringUtils.equalsIgnoreCase("replication_timecheck_columns", propertyName))
        {
            caps.replicationTimecheckColumns = StringUtils.split(propertyValue, true, ',');
        }
        else if(StringUtils.equalsIgnoreCase("key_properties", propertyName))
        {
          keyProps = propertyValue;
        }
        else if(StringUtils.equalsIgnoreCase("realdb", propertyName))
        {
          caps.realDb = StringUtils.equalsIgnoreCase(propertyValue, "true");
        }
      }
    }
    catch (Exception e) 
    {
      // Ignore exceptions retrieving the capabilities.
      this.logWithLevel(2, "Unable to get the capabilities from the cdata driver. Error: {0}", new Object[]{e.getMessage()});
    }
    finally 
    {
      try 
      {
        if (r != null)
        {
          r.close();
        }
      } 
      catch (Exception err) 
      {
        // Ignore any exceptions closing the reader.
      }
    }
    
    // These two steps run even after a failed query, so capabilitiesLoaded is true and
    // keyProperties is set whether or not any row was read.
    caps.keyProperties = parseKeyProperties(keyProps);
    caps.capabilitiesLoaded = true; 

    return caps;
  }
  
  private String[] parseKeyProperties(String keyProperties)
  {
    // The whole string is trimmed once and then split on commas. A null or zero-length result
    // becomes a new empty array, so callers never receive null.
    String[] keys = StringUtils.splitBy(StringUtils.trim(keyProperties), true, ",");
    if (keys != null && keys.length != 0)
    {
      return keys;
    }
    return new String[0];
  }

  private TableInfo[] queryTables(String query, String[] tableTypes, ParamList params) throws Exception 
  {
    // Runs the query and reads the tables of the given types.
    RowReader r = null;
    try 
    {
      // Exceptions from the query or from readTables reach getTables after the finally block has
      // closed the reader. The table count is logged at level 5 only on success.
      r = this.executeSimpleQuery(query, params);
      TableInfo[] tables = this.readTables(r, tableTypes);
      
      this.log("Success getTables. tableCount:" + tables.length, 5);      
      return tables;
    } 
    finally 
    {
      if (r != null)
      {
        r.close();
      }
    }
  }

  private TableInfo[] readTables(RowReader tablesReader, String[] tableTypes) throws Exception
  {
    List<TableInfo> tables = new ArrayList<TableInfo>();
    
    if (tablesReader != null)
    {
      // Collect the extra columns, passed on as table properties.
      List<String> columnNames = tablesReader.getColumnNames();
      List<String> propertyNames = new ArrayList<String>();
      if (columnNames != null)
      {
        for (int i=0; i<columnNames.size(); i++)
        {
          String c = columnNames.get(i);
          if (StringUtils.equalsIgnoreCase("CatalogName", c)) continue;
          else if (StringUtils.equalsIgnoreCase("SchemaName", c)) continue;
          else if (StringUtils.equalsIgnoreCase("TableName", c)) continue;
          else if (StringUtils.equalsIgnoreCase("TableType", c)) continue;
          else if (StringUtils.equalsIgnoreCase("Description", c)) continue;
          
          propertyNames.add(c);
        }
      }

      while (tablesReader.next()) 
      {
        // Each standard column is read through getStringOr, with "" as the fallback value.
        String catalogName = tablesReader.getStringOr("CatalogName", "");
        String schemaName = tablesReader.getStringOr("SchemaName", "");
        String tableName = tablesReader.getStringOr("TableName", "");
        String tableType = tablesReader.getStringOr("TableType", "");
        String description = tablesReader.getStringOr("Description", "");

        // A null tableTypes keeps every row. Otherwise a row stays only if its TableType equals an
        // entry, ignoring case, so an empty array drops all rows.
        if (tableTypes != null)
        {
          boolean valid = false;
          for (int i=0; i<tableTypes.length; i++)
          {
            if (StringUtils.equalsIgnoreCase(tableType, tableTypes[i]))
            {
              valid = true;
              break;
            }
          }

          if (!valid) continue;
        }
        
        // Add the extra columns as name/value pairs.
        List<String> properties = null;
        // Properties are flattened into alternating names and values; for example, Owner and Rows
        // become [Owner, v1, Rows, v2]. With no extra columns, the list passed on is null rather
        // than empty.
        if (propertyNames.size() > 0)
        {
          properties = new ArrayList<String>();
          for (int i=0; i<propertyNames.size(); i++)
          {
            properties.add(propertyNames.get(i));
            properties.add(tablesReader.getString(propertyNames.get(i)));
          }
        }
        
        tables.add(new TableInfo(catalogName, schemaName, tableName, tableType, null, description, false, properties));
      }
    }

    return tables.toArray(new TableInfo[tables.size()]);
  }

  //endregion

  @Override
  public TransferResult transfer(DataResult target,
      TableName tname, TransferOptions options) throws Exception 
  {
    // All adjustments are made on this copy, and options itself is only read again for
    // tempTableOptions below.
    TransferOptions opt = options.copy();
    
    // Under mode 1, a non-zero backupMode with backup flag 1 is reset to 0 when supportsDdl(6) is
    // false. The reset is logged as a diagnostic for this user connection.
    if(opt.hasMode(1)) 
    {   
      if(opt.hasBackupFlag(1)) 
      {
        if (opt.backupMode != 0) 
        {
          if (!this.supportsDdl(6))
          {
            opt.backupMode = 0;
            this.logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(this.getUserConnectionId()), "The 'RENAME BACKUP MANAGER' is disabled, because it requires drop table and rename table capabilities.", new Object[0]);
          }
        }
      }

      // Under mode 1, flag 32 is removed whatever the capabilities, and the removal is logged.
      if(opt.hasFlag(32)) 
      {
        // Clearing 0x20 removes the same bit that hasFlag(32) tested, because 32 is 0x20.
        opt.flags = opt.flags & ~0x20;
          this.logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(this.getUserConnectionId()), "The column data type alteration is disabled.", new Object[0]);
      }
    }
    
    // Only replication types above 1 get the rows-backup check and the temp-table change. Types 0
    // and 1 pass on those fields as copy() left them.
    if (opt.replicationType > 1) 
    {
      if(opt.hasMode(2)) 
      {
        if(opt.hasRowsBackupFlag(1)) 
        {
          if (opt.backupMode != 0) 
          {
            if (!this.supportsDdl(7))
            {
              opt.backupMode = 0;
              this.logWithContext(2, DbLogLevels.DIAGNOSTIC.forConnection(this.getUserConnectionId()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
            }
          }
        }
      }
      
      // Keep the temporary table options only when the driver supports transactions.
      if(this.getCapabilities().supportsTransactions)
    	  opt.tempTableOptions = options.tempTableOptions;
      else opt.tempTableOptions = 0;
    }


    // The base transfer receives the adjusted copy, not the caller's options.
    return super.transfer(target, tname, opt);
  }

  
  @Override
  public void merge(TableName activeTableName, TableName originalTableName, TransferOptions options) throws Exception 
  {
    /*
       UPDATE $TableType SET _cdatasync_active = false, _cdatasync_end = (
           SELECT _cdatasync_start FROM temp_Tablename 
           WHERE temp_TableName.KEYCOL  = $TableType .KEYCOL
       ) WHERE $TableType ._cdatasync_active = true AND $TableType.KEYCOL = (
           SELECT KEYCOL FROM t_TableName WHERE t_TableName.KEYCOL = $TableType.KEYCOL
       ) 
    */
      

      
    String finalTable = this.getQuotedTableName(this.truncateTableName(originalTableName, this.maxIdentifierLength));
    // Both names are truncated to maxIdentifierLength and then quoted, so the SQL uses the same
    // shortened form for the final and temporary tables.
    String initialTable = this.getQuotedTableName(this.truncateTableName(activeTableName, this.maxIdentifierLength));

      
    String updateSet = this.buildSyncUpdateSql(finalTable, initialTable, options.keyColumns);
      

    // Update the common rows (same primary key exists in the temporary table)
    QueryCommand updateSetCommand = new QueryCommand(new SqlText(updateSet, null, QueryKind.UNKNOWN), 1);
    // The update runs before the insert, so it can close only rows already in the final table;
    // rows copied in afterwards are not touched by it.
    this.runStatement(updateSetCommand, null, 0);
      
    // Copy the rows of the temporary table into the original table.
    if(!options.hasMode(4))
    {
      // When mode 4 is set this step is skipped, so only the update runs and no temporary rows are
      // copied.
      String insertSql = this.buildInsertSql(finalTable, initialTable );
    
      // Insert the new rows.
      QueryCommand insertCommand = new QueryCommand(new SqlText(insertSql, null, QueryKind.UNKNOWN), 1);
      this.runStatement(insertCommand, null, 0); 
    }
  }
  
  private String buildSyncUpdateSql(String finalTable, String initialTable, String[] keyColumns) throws Exception
  {
    StringBuilder sql = new StringBuilder();
    
    // For final table F, temporary table T and key columns id and k, the result is UPDATE F SET
    // _cdatasync_active = false, _cdatasync_end = ( SELECT _cdatasync_start FROM T WHERE T.id =
    // F.id AND T.k = F.k) WHERE F._cdatasync_active = true AND F.id = ( SELECT id FROM T WHERE
    // T.id = F.id) AND F.k = ( SELECT k FROM T WHERE T.k = F.k). Key names are appended as given,
    // without quoting.
    sql.append("UPDATE ").append(finalTable).append(" SET _cdatasync_active = false, _cdatasync_end = ( SELECT _cdatasync_start FROM ").append(initialTable).append(" WHERE ");
    for(int k = 0; k < keyColumns.length; k++) 
    {
      if (k != 0) 
      {
        sql.append(" AND ");
      }

      sql.append(initialTable).append(".").append(keyColumns[k]).append(" = ").append(finalTable).append(".").append(keyColumns[k]);
    }
    sql.append(") WHERE ").append(finalTable).append("._cdatasync_active = true AND ");
    
    // Each key gets its own subquery that matches on that key alone, while the SET subquery above
    // matches on all keys together.
    for (int k = 0; k < keyColumns.length; k++) 
    {
      if (k != 0) 
      {
        sql.append(" AND ");
      }
      
      sql.append(finalTable).append(".").append(keyColumns[k]);
      sql.append(" = ( SELECT ").append(keyColumns[k]).append(" FROM ").append(initialTable).append(" WHERE ");
      sql.append(initialTable).append(".").append(keyColumns[k]).append(" = ").append(finalTable).append(".").append(keyColumns[k]).append(")");
    }
    
    return sql.toString();
  }

  
  private String buildInsertSql(String finalTable, String initialTable) throws Exception  
  {


	// SELECT * works only while both tables have the same columns in the same order.
	// createTempTable builds the temporary table from the original table's column list to keep
	// that true.
	return "INSERT INTO "+finalTable+" SELECT * FROM "+initialTable;
  }



  @Override
  public TableName createTempTable(TableName originalTableName, TableName activeTableName, boolean drop, TransferOptions options) throws  Exception 
  {
    // Every part of the temporary name is normalized first, so the drop, the created table and the
    // returned name all use the same normalized form.
    TableName tableNameActive = new TableName(normalizeIdentifier(activeTableName.getCatalog()),
          normalizeIdentifier(activeTableName.getSchema()),
          normalizeIdentifier(activeTableName.getName()));

    // A failed drop is only logged, so creation is still attempted. The name is quoted as a
    // table name.
    if (drop) {
        // If we should drop the temp table, we should do this in a try catch block to ignore any errors. 
        String tempTableName = tableNameActive.getFullName();
        String dropSql = StringUtils.format("DROP TABLE IF EXISTS {0}", this.getQuotedTableName(tableNameActive));
        SqlText dropText = new SqlText(dropSql, null, QueryKind.UNKNOWN);

        try
        {
          this.runStatement(new QueryCommand(dropText, 1), null, 0);
        }
        catch (Exception e) 
        {
          this.logWithLevel(2, "Unable to drop the temp table[{0}], error: {1}", new Object[]{tempTableName, StringUtils.errorMessage(e)}); 
        }
    }

    try
    {
      // This check sits inside the try, so its message also reaches the caller wrapped in the
      // RealDbException below.
      if(originalTableName == null || StringUtils.isNullOrEmpty(originalTableName.getName())
          || tableNameActive == null || StringUtils.isNullOrEmpty(tableNameActive.getName())) 
        throw new Exception("Lack of the original table name or temp table name.");
   
      // Fetch table columns.
      ColumnInfo[] columns = this.getColumns(originalTableName.getCatalog(), originalTableName.getSchema(), originalTableName.getName(), null);
      // Columns are read from the original table through this class's getColumns. A null or empty
      // result counts as a failure, so no table without columns is created.
      if(columns == null || columns.length < 1) throw new Exception("Lack of the column information.");

      TableUtils.createTable(this, tableNameActive, columns, null, null,options);
            
      // The caller receives the normalized name, which may differ from the activeTableName passed
      // in.
      return tableNameActive;
    }
    catch(Exception cause)
    {
        // Every failure is rethrown as a RealDbException naming the temporary table, or "" when it is
        // null.
        throw ErrorFactory.create(this.getProviderName(), 
          "Failed to create the temp table '{0}'. Error message: [{1}].", 
          new Object[]{(tableNameActive == null ? "" : tableNameActive.getFullName()), 
          StringUtils.errorMessage(cause)});
    }
  }
  
  
  @Override
  public void mergeAll(TableName activeTableName, TableName originalTableName, TransferOptions options) throws Exception 
  {
    // Both names are required before any lookup. The error uses UNKNOWN in place of both table
    // names.
    if (activeTableName == null || StringUtils.isNullOrEmpty(activeTableName.getName()) ||
        originalTableName == null || StringUtils.isNullOrEmpty(originalTableName.getName()))
    {
      throw ErrorFactory.create(this.getProviderName(), 
          "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
          new Object[]{"UNKNOWN",
          "UNKNOWN",
          "Both the source table name and the temp table name are required."});
    }
      
      
    ColumnInfo[] columns = null;
    Exception cause = null;
    // Only the original name is normalized; the active name is used as given for the column
    // lookup, for mergeTable and in messages.
    TableName tableNameOriginal = new TableName(normalizeIdentifier(originalTableName.getCatalog()),
          normalizeIdentifier(originalTableName.getSchema()),
          normalizeIdentifier(originalTableName.getName()));
      
    try
    {
      // Columns are read from the temporary table, not the original, so the merge follows the
      // temporary table's layout.
      columns = this.getColumns(activeTableName.getCatalog(), activeTableName.getSchema(), activeTableName.getName(), null);
    }
    catch(Exception err)
    {
      cause = err;
    }
    finally
    {
      // The check sits in finally, so it runs whether getColumns returned or threw. A caught error
      // supplies the message; a null or empty result without an error reports that the source
      // schema could not be retrieved.
      if(columns == null || columns.length == 0)
        throw ErrorFactory.create(this.getProviderName(),
            "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
            new Object[]{activeTableName.getFullName(),
            this.getQuotedTableName(tableNameOriginal),
            cause != null ? StringUtils.errorMessage(cause) : "Failed to retrieve the source table schema"});
    }
      

    try
    {
      // Any merge failure is rewrapped with the temporary table's full name and the quoted
      // original name.
      TableUtils.mergeTable(this, activeTableName, columns, tableNameOriginal, options);
    } 
    catch(Exception err)
    {
        throw ErrorFactory.create(this.getProviderName(), 
          "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
          new Object[]{activeTableName.getFullName(),
          this.getQuotedTableName(tableNameOriginal),
          StringUtils.errorMessage(err)});
    }
  }
  
}
