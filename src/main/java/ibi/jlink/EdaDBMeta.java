package ibi.jlink;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Database metadata of a connection. For now only the connection, the
 * driver version and the wrapper methods answer; all others throw "Not supported" (S1C00, -19).
 */
public class EdaDBMeta implements DatabaseMetaData {

	/** The connection the metadata describes. */
	protected EdaScb scb;
	/** The statement the queries run on. */
	protected EdaStatement stmt;
	protected Connection connection;

	EdaDBMeta(EdaScb scb, EdaStatement stmt) {
		this.scb = scb;
		this.stmt = stmt;
	}

	void setConnection(Connection connection) {
		this.connection = connection;
	}

	private SQLException CantDo() {
		return new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw CantDo();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException { throw CantDo(); }
	public boolean allTablesAreSelectable() throws SQLException { throw CantDo(); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw CantDo(); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw CantDo(); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw CantDo(); }
	public boolean deletesAreDetected(int type) throws SQLException { throw CantDo(); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw CantDo(); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw CantDo(); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw CantDo(); }
	public String getCatalogSeparator() throws SQLException { throw CantDo(); }
	public String getCatalogTerm() throws SQLException { throw CantDo(); }
	public ResultSet getCatalogs() throws SQLException { throw CantDo(); }
	public ResultSet getClientInfoProperties() throws SQLException { throw CantDo(); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw CantDo(); }
	public int getDatabaseMajorVersion() throws SQLException { throw CantDo(); }
	public int getDatabaseMinorVersion() throws SQLException { throw CantDo(); }
	public String getDatabaseProductName() throws SQLException { throw CantDo(); }
	public String getDatabaseProductVersion() throws SQLException { throw CantDo(); }
	public int getDefaultTransactionIsolation() throws SQLException { throw CantDo(); }
	public int getDriverMajorVersion() { return Eda.apiMajor; }
	public int getDriverMinorVersion() { return Eda.apiMinor; }
	public String getDriverName() throws SQLException { throw CantDo(); }
	public String getDriverVersion() throws SQLException { throw CantDo(); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public String getExtraNameCharacters() throws SQLException { throw CantDo(); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw CantDo(); }
	public String getIdentifierQuoteString() throws SQLException { throw CantDo(); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw CantDo(); }
	public int getJDBCMajorVersion() throws SQLException { throw CantDo(); }
	public int getJDBCMinorVersion() throws SQLException { throw CantDo(); }
	public int getMaxBinaryLiteralLength() throws SQLException { throw CantDo(); }
	public int getMaxCatalogNameLength() throws SQLException { throw CantDo(); }
	public int getMaxCharLiteralLength() throws SQLException { throw CantDo(); }
	public int getMaxColumnNameLength() throws SQLException { throw CantDo(); }
	public int getMaxColumnsInGroupBy() throws SQLException { throw CantDo(); }
	public int getMaxColumnsInIndex() throws SQLException { throw CantDo(); }
	public int getMaxColumnsInOrderBy() throws SQLException { throw CantDo(); }
	public int getMaxColumnsInSelect() throws SQLException { throw CantDo(); }
	public int getMaxColumnsInTable() throws SQLException { throw CantDo(); }
	public int getMaxConnections() throws SQLException { throw CantDo(); }
	public int getMaxCursorNameLength() throws SQLException { throw CantDo(); }
	public int getMaxIndexLength() throws SQLException { throw CantDo(); }
	public int getMaxProcedureNameLength() throws SQLException { throw CantDo(); }
	public int getMaxRowSize() throws SQLException { throw CantDo(); }
	public int getMaxSchemaNameLength() throws SQLException { throw CantDo(); }
	public int getMaxStatementLength() throws SQLException { throw CantDo(); }
	public int getMaxStatements() throws SQLException { throw CantDo(); }
	public int getMaxTableNameLength() throws SQLException { throw CantDo(); }
	public int getMaxTablesInSelect() throws SQLException { throw CantDo(); }
	public int getMaxUserNameLength() throws SQLException { throw CantDo(); }
	public String getNumericFunctions() throws SQLException { throw CantDo(); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	public String getProcedureTerm() throws SQLException { throw CantDo(); }
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	public int getResultSetHoldability() throws SQLException { throw CantDo(); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw CantDo(); }
	public String getSQLKeywords() throws SQLException { throw CantDo(); }
	public int getSQLStateType() throws SQLException { throw CantDo(); }
	public String getSchemaTerm() throws SQLException { throw CantDo(); }
	public ResultSet getSchemas() throws SQLException { throw CantDo(); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw CantDo(); }
	public String getSearchStringEscape() throws SQLException { throw CantDo(); }
	public String getStringFunctions() throws SQLException { throw CantDo(); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw CantDo(); }
	public String getSystemFunctions() throws SQLException { throw CantDo(); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getTableTypes() throws SQLException { throw CantDo(); }
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { throw CantDo(); }
	public String getTimeDateFunctions() throws SQLException { throw CantDo(); }
	public ResultSet getTypeInfo() throws SQLException { throw CantDo(); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw CantDo(); }
	public String getURL() throws SQLException { throw CantDo(); }
	public String getUserName() throws SQLException { throw CantDo(); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public boolean insertsAreDetected(int type) throws SQLException { throw CantDo(); }
	public boolean isCatalogAtStart() throws SQLException { throw CantDo(); }
	public boolean isReadOnly() throws SQLException { throw CantDo(); }
	public boolean locatorsUpdateCopy() throws SQLException { throw CantDo(); }
	public boolean nullPlusNonNullIsNull() throws SQLException { throw CantDo(); }
	public boolean nullsAreSortedAtEnd() throws SQLException { throw CantDo(); }
	public boolean nullsAreSortedAtStart() throws SQLException { throw CantDo(); }
	public boolean nullsAreSortedHigh() throws SQLException { throw CantDo(); }
	public boolean nullsAreSortedLow() throws SQLException { throw CantDo(); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { throw CantDo(); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { throw CantDo(); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { throw CantDo(); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { throw CantDo(); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { throw CantDo(); }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { throw CantDo(); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { throw CantDo(); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw CantDo(); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { throw CantDo(); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw CantDo(); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { throw CantDo(); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw CantDo(); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw CantDo(); }
	public boolean supportsANSI92FullSQL() throws SQLException { throw CantDo(); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { throw CantDo(); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { throw CantDo(); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { throw CantDo(); }
	public boolean supportsBatchUpdates() throws SQLException { throw CantDo(); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { throw CantDo(); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw CantDo(); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw CantDo(); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw CantDo(); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw CantDo(); }
	public boolean supportsColumnAliasing() throws SQLException { throw CantDo(); }
	public boolean supportsConvert() throws SQLException { throw CantDo(); }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { throw CantDo(); }
	public boolean supportsCoreSQLGrammar() throws SQLException { throw CantDo(); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { throw CantDo(); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw CantDo(); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw CantDo(); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw CantDo(); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { throw CantDo(); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { throw CantDo(); }
	public boolean supportsFullOuterJoins() throws SQLException { throw CantDo(); }
	public boolean supportsGetGeneratedKeys() throws SQLException { throw CantDo(); }
	public boolean supportsGroupBy() throws SQLException { throw CantDo(); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { throw CantDo(); }
	public boolean supportsGroupByUnrelated() throws SQLException { throw CantDo(); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw CantDo(); }
	public boolean supportsLikeEscapeClause() throws SQLException { throw CantDo(); }
	public boolean supportsLimitedOuterJoins() throws SQLException { throw CantDo(); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { throw CantDo(); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { throw CantDo(); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw CantDo(); }
	public boolean supportsMultipleOpenResults() throws SQLException { throw CantDo(); }
	public boolean supportsMultipleResultSets() throws SQLException { throw CantDo(); }
	public boolean supportsMultipleTransactions() throws SQLException { throw CantDo(); }
	public boolean supportsNamedParameters() throws SQLException { throw CantDo(); }
	public boolean supportsNonNullableColumns() throws SQLException { throw CantDo(); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw CantDo(); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw CantDo(); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw CantDo(); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw CantDo(); }
	public boolean supportsOrderByUnrelated() throws SQLException { throw CantDo(); }
	public boolean supportsOuterJoins() throws SQLException { throw CantDo(); }
	public boolean supportsPositionedDelete() throws SQLException { throw CantDo(); }
	public boolean supportsPositionedUpdate() throws SQLException { throw CantDo(); }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { throw CantDo(); }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw CantDo(); }
	public boolean supportsResultSetType(int type) throws SQLException { throw CantDo(); }
	public boolean supportsSavepoints() throws SQLException { throw CantDo(); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { throw CantDo(); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw CantDo(); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw CantDo(); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { throw CantDo(); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { throw CantDo(); }
	public boolean supportsSelectForUpdate() throws SQLException { throw CantDo(); }
	public boolean supportsStatementPooling() throws SQLException { throw CantDo(); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw CantDo(); }
	public boolean supportsStoredProcedures() throws SQLException { throw CantDo(); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { throw CantDo(); }
	public boolean supportsSubqueriesInExists() throws SQLException { throw CantDo(); }
	public boolean supportsSubqueriesInIns() throws SQLException { throw CantDo(); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw CantDo(); }
	public boolean supportsTableCorrelationNames() throws SQLException { throw CantDo(); }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { throw CantDo(); }
	public boolean supportsTransactions() throws SQLException { throw CantDo(); }
	public boolean supportsUnion() throws SQLException { throw CantDo(); }
	public boolean supportsUnionAll() throws SQLException { throw CantDo(); }
	public boolean updatesAreDetected(int type) throws SQLException { throw CantDo(); }
	public boolean usesLocalFilePerTable() throws SQLException { throw CantDo(); }
	public boolean usesLocalFiles() throws SQLException { throw CantDo(); }
}
