/*
 * Declares the work a database access object does: opening and closing, listing catalogs, schemas,
 * tables, columns, keys, indexes and procedures as arrays, running statements and reading their
 * results, and transaction control.
 */
package RenvoZa;

/**
 * The calls a caller makes on a database access object.
 */
public interface DbAccess {
    void open() throws Exception;

    void close() throws Exception;

    void testConnection() throws Exception;

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int refType) throws Exception;

    IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schema, String procName) throws Exception;

    ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procName) throws Exception;

    DataResult execute(StatementHandle cmdHandle, ParamList params, int capacity) throws Exception;

    /**
     * The handle returned here is what execute, openResult and closeStatement take, so a statement
     * is created before it is run, read or closed.
     */
    StatementHandle createStatement(QueryCommand cmd) throws Exception;

    RowSource openResult(StatementHandle cmd) throws Exception;

    boolean isAutoCommit() throws Exception;

    void setAutoCommit(boolean value) throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void setTransactionIsolation(int transactionIsolation) throws Exception;

    void releaseResources() throws Exception;

    void closeStatement(StatementHandle cmdHandle) throws Exception;

    /**
     * Like setLogLevel, this is not declared to throw, so implementations must answer it without
     * checked exceptions.
     */
    ConnectionCapabilities getCapabilities();

    void setLogLevel(int value);
}
