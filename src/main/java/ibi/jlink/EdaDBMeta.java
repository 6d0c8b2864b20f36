/*
 * Answers JDBC metadata calls for one connection through three routes. Lookups of catalogs,
 * schemas, tables, table types, columns, primary keys, procedures and functions build SQL and pass
 * it to query, which prepares it on the Connection given to setConnection and binds each argument
 * in order. Version, URL, user, read-only, case and transaction answers read the protocol and
 * control block reachable from scb, and driver versions read constants of Eda. The remaining
 * methods return a fixed value or throw the exception built by CantDo. setConnection has to run
 * before any query-backed method, because the constructor leaves the connection null.
 */
package ibi.jlink;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database metadata of a connection. Tables, columns, schemas, catalogs, procedures,
 * functions and primary keys come from queries on the server's INFORMATION_SCHEMA;
 * the other answers from the driver and the server's capabilities, or the neutral
 * value (false, 0, ""). Privileges, other keys, index and type information and the
 * like throw "Not supported" (S1C00, -19).
 */
public class EdaDBMeta implements DatabaseMetaData {

	/** The connection the metadata describes. */
	protected EdaScb scb;
	/** A statement of the connection; each query runs on a prepared statement of its own. */
	protected EdaStatement stmt;
	/**
	 * Set only by setConnection, never by the constructor; query and getConnection both read it,
	 * so until setConnection runs getConnection returns null and every INFORMATION_SCHEMA lookup
	 * fails on the null reference.
	 */
	protected Connection connection;

	/**
	 * Keeps the control block and statement handed over by the owner; the Connection that the
	 * lookups run on arrives later through setConnection.
	 */
	EdaDBMeta(EdaScb scb, EdaStatement stmt) {
		this.scb = scb;
		this.stmt = stmt;
	}

	/**
	 * Supplies the Connection that query prepares its statements on and that getConnection hands
	 * back; a second call replaces the first, and lookups made afterwards use the new one.
	 */
	void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Only builds the exception; each unsupported method throws what it returns, so every refusal
	 * carries the same message, SQL state and vendor code from Eda.UNAVAILABLE_FUNCTION.
	 */
	private SQLException CantDo() {
		return new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	/**
	 * Runs a query on INFORMATION_SCHEMA with the values as its parameters;
	 * a null value (no pattern given) matches all.
	 */
	private ResultSet query(String sql, String... values) throws SQLException {
		// Prepares a fresh statement on each call, so concurrent lookups never share parameters;
		// the PreparedStatement is neither kept nor closed here, and only the returned ResultSet
		// leads back to it.
		PreparedStatement ps = connection.prepareStatement(sql);
		// Binds values to the markers 1 to n in order, so each SQL text must have exactly as many
		// markers as values, in the same order. A null becomes "%", which under LIKE matches any
		// text: getSchemas(null, "S%") binds "%" and "S%". An empty string is not null and is
		// bound as is, so under LIKE it matches only empty names.
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i] == null ? "%" : values[i]);
		return ps.executeQuery();
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * Only this object can be unwrapped: asking for DatabaseMetaData or EdaDBMeta returns this,
	 * and any interface it does not implement throws the S1C00 exception instead of returning
	 * null.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw CantDo();
	}

	/**
	 * Applies the same isInstance test as unwrap, so it is true exactly when unwrap would succeed
	 * and never throws.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean allTablesAreSelectable() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw CantDo(); }
	public String getCatalogSeparator() throws SQLException { return ""; }
	public String getCatalogTerm() throws SQLException { return ""; }
	/**
	 * DISTINCT is needed because SCHEMATA holds one row per schema, so a catalog with several
	 * schemas would otherwise appear once for each of them; the query takes no parameters.
	 */
	public ResultSet getCatalogs() throws SQLException {
		return query("SELECT DISTINCT CATALOG_NAME AS TABLE_CAT FROM INFORMATION_SCHEMA.SCHEMATA ORDER BY TABLE_CAT");
	}
	public ResultSet getClientInfoProperties() throws SQLException { throw CantDo(); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw CantDo(); }
	/**
	 * The CASE turns the standard DATA_TYPE names into java.sql.Types codes, for example 'INTEGER'
	 * gives 4 and 'CHARACTER VARYING' gives 12, and any name not listed gives 1111 (OTHER), while
	 * TYPE_NAME keeps the name itself. COLUMN_SIZE takes the character length and falls back to
	 * the numeric precision through COALESCE. NULLABLE is 1 only for 'YES' and 0 for anything
	 * else. All four arguments, catalog included, are bound as LIKE patterns.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return query("SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME, COLUMN_NAME,"
			+ " CASE DATA_TYPE WHEN 'CHARACTER' THEN 1 WHEN 'NUMERIC' THEN 2 WHEN 'DECIMAL' THEN 3 WHEN 'INTEGER' THEN 4"
			+ " WHEN 'SMALLINT' THEN 5 WHEN 'FLOAT' THEN 6 WHEN 'REAL' THEN 7 WHEN 'DOUBLE PRECISION' THEN 8"
			+ " WHEN 'CHARACTER VARYING' THEN 12 WHEN 'BOOLEAN' THEN 16 WHEN 'BIGINT' THEN -5 WHEN 'TINYINT' THEN -6"
			+ " WHEN 'BINARY' THEN -2 WHEN 'BINARY VARYING' THEN -3 WHEN 'DATE' THEN 91 WHEN 'TIME' THEN 92"
			+ " WHEN 'TIMESTAMP' THEN 93 WHEN 'BINARY LARGE OBJECT' THEN 2004 WHEN 'CHARACTER LARGE OBJECT' THEN 2005"
			+ " ELSE 1111 END AS DATA_TYPE, DATA_TYPE AS TYPE_NAME,"
			+ " COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION) AS COLUMN_SIZE, NULL AS BUFFER_LENGTH,"
			+ " NUMERIC_SCALE AS DECIMAL_DIGITS, NULL AS NUM_PREC_RADIX,"
			+ " CASE IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END AS NULLABLE, REMARKS, COLUMN_DEFAULT AS COLUMN_DEF,"
			+ " NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, NULL AS CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE,"
			+ " NULL AS SCOPE_CATALOG, NULL AS SCOPE_SCHEMA, NULL AS SCOPE_TABLE, NULL AS SOURCE_DATA_TYPE,"
			+ " NULL AS IS_AUTOINCREMENT, NULL AS IS_GENERATEDCOLUMN FROM INFORMATION_SCHEMA.COLUMNS"
			+ " WHERE TABLE_CATALOG LIKE ? AND TABLE_SCHEMA LIKE ? AND TABLE_NAME LIKE ? AND COLUMN_NAME LIKE ?"
			+ " ORDER BY TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION",
			catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw CantDo(); }
	/**
	 * The server version comes from the protocol object of the connection's control block, not
	 * from a query.
	 */
	public int getDatabaseMajorVersion() throws SQLException { return scb.pcb.protocol.getServerMajor(); }
	public int getDatabaseMinorVersion() throws SQLException { return scb.pcb.protocol.getServerMinor(); }
	public String getDatabaseProductName() throws SQLException { return "EDA"; }
	/**
	 * Joins the two protocol numbers with a dot, so a server reporting major 7 and minor 3 gives
	 * "7.3".
	 */
	public String getDatabaseProductVersion() throws SQLException { return scb.pcb.protocol.getServerMajor() + "." + scb.pcb.protocol.getServerMinor(); }
	public int getDefaultTransactionIsolation() throws SQLException { return 0; }
	/**
	 * Driver versions and name come from Eda constants and stay the same whatever server the
	 * connection reaches.
	 */
	public int getDriverMajorVersion() { return Eda.apiMajor; }
	public int getDriverMinorVersion() { return Eda.apiMinor; }
	public String getDriverName() throws SQLException { return Eda.driverName; }
	public String getDriverVersion() throws SQLException { return Eda.apiQualifiedVersion; }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	/**
	 * Reports every routine whatever its ROUTINE_TYPE, unlike getProcedures, and fixes
	 * FUNCTION_TYPE at 0, which DatabaseMetaData defines as functionResultUnknown; the three
	 * arguments bind in order to the LIKE markers.
	 */
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return query("SELECT ROUTINE_CATALOG AS FUNCTION_CAT, ROUTINE_SCHEMA AS FUNCTION_SCHEM, ROUTINE_NAME AS FUNCTION_NAME,"
			+ " REMARKS, 0 AS FUNCTION_TYPE, SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES"
			+ " WHERE ROUTINE_CATALOG LIKE ? AND ROUTINE_SCHEMA LIKE ? AND ROUTINE_NAME LIKE ?"
			+ " ORDER BY FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, SPECIFIC_NAME",
			catalog, schemaPattern, functionNamePattern);
	}
	public String getIdentifierQuoteString() throws SQLException { return ""; }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw CantDo(); }
	/**
	 * Zero for both JDBC version numbers, the same neutral answer as the limits that follow, where
	 * 0 is read as no known limit.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 0; }
	public int getJDBCMinorVersion() throws SQLException { return 0; }
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	public String getNumericFunctions() throws SQLException { return ""; }
	/**
	 * Joins TABLE_CONSTRAINTS to KEY_COLUMN_USAGE on catalog, schema and constraint name and keeps
	 * only PRIMARY KEY constraints, and ORDINAL_POSITION becomes KEY_SEQ. Catalog and schema are
	 * LIKE patterns, but the table is compared with "=", so it has to be the exact table name.
	 * Rows come back ordered by column name, not by key position.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return query("SELECT K.TABLE_CATALOG AS TABLE_CAT, K.TABLE_SCHEMA AS TABLE_SCHEM, K.TABLE_NAME, K.COLUMN_NAME,"
			+ " K.ORDINAL_POSITION AS KEY_SEQ, K.CONSTRAINT_NAME AS PK_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
			+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_CATALOG = C.CONSTRAINT_CATALOG"
			+ " AND K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
			+ " WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY' AND K.TABLE_CATALOG LIKE ? AND K.TABLE_SCHEMA LIKE ? AND K.TABLE_NAME = ?"
			+ " ORDER BY COLUMN_NAME",
			catalog, schema, table);
	}
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	public String getProcedureTerm() throws SQLException { return ""; }
	/**
	 * PROCEDURE_TYPE is 2 (procedureReturnsResult) for routines of type FUNCTION and 1
	 * (procedureNoResult) for all others, so functions are listed here as well as by getFunctions.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return query("SELECT ROUTINE_CATALOG AS PROCEDURE_CAT, ROUTINE_SCHEMA AS PROCEDURE_SCHEM, ROUTINE_NAME AS PROCEDURE_NAME,"
			+ " NULL AS RESERVED1, NULL AS RESERVED2, NULL AS RESERVED3, REMARKS,"
			+ " CASE ROUTINE_TYPE WHEN 'FUNCTION' THEN 2 ELSE 1 END AS PROCEDURE_TYPE, SPECIFIC_NAME"
			+ " FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_CATALOG LIKE ? AND ROUTINE_SCHEMA LIKE ? AND ROUTINE_NAME LIKE ?"
			+ " ORDER BY PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME",
			catalog, schemaPattern, procedureNamePattern);
	}
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw CantDo(); }
	public int getResultSetHoldability() throws SQLException { return 0; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public String getSQLKeywords() throws SQLException { return ""; }
	public int getSQLStateType() throws SQLException { return 0; }
	public String getSchemaTerm() throws SQLException { return ""; }
	/**
	 * Passes two nulls, which query binds as "%" each, so every schema of every catalog is listed.
	 */
	public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
	/**
	 * TABLE_SCHEM comes first and TABLE_CATALOG second, the column order that JDBC prescribes for
	 * this result.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return query("SELECT SCHEMA_NAME AS TABLE_SCHEM, CATALOG_NAME AS TABLE_CATALOG FROM INFORMATION_SCHEMA.SCHEMATA"
			+ " WHERE CATALOG_NAME LIKE ? AND SCHEMA_NAME LIKE ? ORDER BY TABLE_CATALOG, TABLE_SCHEM", catalog, schemaPattern);
	}
	public String getSearchStringEscape() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw CantDo(); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw CantDo(); }
	public String getSystemFunctions() throws SQLException { return ""; }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw CantDo(); }
	/**
	 * The two type names go in as bound parameters of a VALUES table, so the result has exactly
	 * two rows, TABLE and VIEW, sorted by name.
	 */
	public ResultSet getTableTypes() throws SQLException {
		return query("SELECT TABLE_TYPE FROM (VALUES (?), (?)) T(TABLE_TYPE) ORDER BY TABLE_TYPE", "TABLE", "VIEW");
	}
	/**
	 * The inner query renames the types: any table in schema INFORMATION_SCHEMA becomes SYSTEM
	 * TABLE, BASE TABLE becomes TABLE, and other types such as VIEW keep their name. The outer
	 * SELECT wraps it as T so that the optional filter can test the renamed TABLE_TYPE, which a
	 * WHERE clause of the inner query could not refer to.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		StringBuffer sql = new StringBuffer("SELECT * FROM (SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME,"
			+ " CASE WHEN TABLE_SCHEMA = 'INFORMATION_SCHEMA' THEN 'SYSTEM TABLE' WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE'"
			+ " ELSE TABLE_TYPE END AS TABLE_TYPE, REMARKS, NULL AS TYPE_CAT, NULL AS TYPE_SCHEM, NULL AS TYPE_NAME,"
			+ " NULL AS SELF_REFERENCING_COL_NAME, NULL AS REF_GENERATION FROM INFORMATION_SCHEMA.TABLES"
			+ " WHERE TABLE_CATALOG LIKE ? AND TABLE_SCHEMA LIKE ? AND TABLE_NAME LIKE ?) T");
		// The three patterns fill markers 1 to 3 of the inner query; any type names bind after
		// them.
		String[] values = {catalog, schemaPattern, tableNamePattern};
		// A null types array adds no filter, so tables of every type are returned.
		if (types != null) {
			// Appends one marker per requested type: {"TABLE", "VIEW"} gives " WHERE TABLE_TYPE IN
			// (?, ?)".
			sql.append(" WHERE TABLE_TYPE IN (");
			for (int i = 0; i < types.length; i++)
				sql.append(i > 0 ? ", ?" : "?");
			sql.append(')');
			// Grows the array to 3 plus the number of types and copies the types into the slots
			// after the patterns; for two types the length becomes 5 and they bind as markers 4
			// and 5.
			values = Arrays.copyOf(values, 3 + types.length);
			System.arraycopy(types, 0, values, 3, types.length);
		}
		// ORDER BY is appended last, after the optional filter, because SQL requires it at the end
		// of the statement.
		return query(sql.append(" ORDER BY TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME").toString(), values);
	}
	public String getTimeDateFunctions() throws SQLException { return ""; }
	public ResultSet getTypeInfo() throws SQLException { throw CantDo(); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw CantDo(); }
	/**
	 * URL and user name come from the connection's control block, as given when connecting.
	 */
	public String getURL() throws SQLException { return scb.pcb.url; }
	public String getUserName() throws SQLException { return scb.pcb.getUserId(); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw CantDo(); }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean isCatalogAtStart() throws SQLException { return false; }
	/**
	 * Casts the protocol to EdaProXX and reads its read_write flag at this connection's engine
	 * number; a flag of 1 means read-only and any other value means writable, and the cast
	 * requires the protocol to be an EdaProXX.
	 */
	public boolean isReadOnly() throws SQLException { return ((EdaProXX) scb.pcb.protocol).read_write[scb.engineNumber] == 1; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return false; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean supportsGroupBy() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
	/**
	 * Follows the case-sensitivity flag the protocol reports for the server, while quoted
	 * identifiers are always reported as unsupported.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return scb.pcb.protocol.getCase_sensitive(); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	/**
	 * Only forward-only, read-only result sets are accepted, so TYPE_FORWARD_ONLY with
	 * CONCUR_UPDATABLE gives false.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return false; }
	/**
	 * Agrees with supportsResultSetConcurrency: any type other than TYPE_FORWARD_ONLY gives false.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return false; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return false; }
	/**
	 * Reflects whether the server can commit, as recorded in the control block, so the answer can
	 * differ from one server to another.
	 */
	public boolean supportsTransactions() throws SQLException { return scb.pcb.serverCanCommit; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
}
