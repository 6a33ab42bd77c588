/*
 * Mutable public flags and lists that describe what a connection can do, filled in by whatever
 * loads them. Flags start false and lists start null, except that supportsEscapes and
 * autoCommitSupported start true and keyProperties starts as an empty array.
 */
package RenvoZa;

/**
 * What a connection supports. A null operation list means every operation is supported.
 */
public class ConnectionCapabilities {
    /**
     * The one named value of tableNameMode.
     */
    public static final int ORACLE_TABLE_NAME_MODE = 1;

    public String[] supportedOperations;

    public boolean supportsSysTables;

    public boolean supportsEscapes = true;

    public boolean useKeyColumns;

    public boolean supportsCatalogs;

    public boolean supportsSchemas;

    public boolean supportsTransactions;

    public boolean supportsMerge;

    public boolean supportsTempTables;

    public boolean supportsUpsert;

    public String[] reservedWords;

    public String[] requiredProperties;

    public boolean qualifyTableNames;

    public boolean mergeAlways;

    public boolean supportsMultipleCatalogs;

    public boolean supportsMultipleSchemas;

    public String[] replicationSkipTables;

    public String[] ignoreIntervalsOnInitialReplicate;

    public String[] replicationTimecheckColumns;

    public String replicationMinDateQuery;

    public String replicationMinFunction;

    public String replicationStartDate;

    public String replicationMaxDateQuery;

    public String replicationMaxFunction;

    public boolean checkCacheUseParentId;

    public boolean realDb;

    public String[] keyProperties = new String[0];

    public boolean capabilitiesLoaded;

    /**
     * Stays 0 until set; ORACLE_TABLE_NAME_MODE is the one named non-zero value.
     */
    public int tableNameMode;

    public boolean localDateTimeSupported;

    public boolean autoCommitSupported = true;
}
