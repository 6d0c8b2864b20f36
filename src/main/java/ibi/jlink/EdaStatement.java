/*
 * Implements java.sql.Statement on top of an EdaProtocol object taken from the scb's pcb, with the
 * protocol doing all server traffic. Each command entry point (sql, rpc, focus) first calls quit()
 * to abandon the previous dialog, resets per-dialog fields, sets state to ISU and passes the text
 * to the protocol. JDBC calls such as executeQuery, executeUpdate and executeBatch are built from
 * sql() followed by isReady(), which waits in the protocol for the answer. Rows come back one at a
 * time from fetch or in groups from fetchMany, whose element 0 is a summary line. The message,
 * column and spool vectors are mutable state shared with the protocol, and only clearRcSpool is
 * synchronized.
 */
package ibi.jlink;

import ibi.edautil.I18N;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

// Class handling control blocks, etc for specific cmd
public class EdaStatement implements Statement {
/**
 * Stored in countInTable when no row count is known; getUpdateCount returns it for selects.
 */
static final int UNKNOWN = -1;
/**
 * Holds one of the NIL..ERR constants and indexes stringState for tracing; constructors other than
 * the scb ones leave it 0, which stringState prints as BAD.
 */
int state;
boolean closed = false;
int protocolState;
boolean inMas = false;			// In multiple answersets
boolean inData = false;			// In data rows
boolean isJDBC;					// Throws SQLExceptions
/**
 * QS_HEAVY lets cancel and quit call protocol.HeavyQuit when getCanHQ allows it;
 * EvaluateSQLCategory switches to QS_LITE for DROP, INSERT, UPDATE and DELETE, and
 * ResetSignalState puts QS_HEAVY back.
 */
int quitStrategy;
static final int QS_HEAVY = 0;
static final int QS_LITE = 1;
int actionToTake;				// Action to take at next state
protected EdaResultSet resultset = null;
// Context
protected int myId;
boolean hasMessages;
SQLWarning sqlWarning;
EdaEid eid;
/* package */ EdaScb scb;
EdaPcb pcb;

// Various ways to store the meta information
protected final Vector messages = new Vector(10);	// For accept
/**
 * Emptied by quit and ResetThisStatement, so column metadata only describes the current dialog.
 */
protected final Vector columns = new Vector(10,3);
/**
 * Handed to every EdaResultSet built by executeQuery and getResultSet; no method here assigns it.
 */
protected EdaColumn[] colarray;
// For both using and parms
protected Vector usings = new Vector(2);
protected final Vector parms = new Vector(2);
protected final Vector batch = new Vector(1);
protected EdaProtocol protocol;
protected int queryTimeout;
boolean fMoreSets = false;
protected boolean escapeProcessing = true;
/**
 * Set by EvaluateSQLCategory to the number of '?' markers outside quoted strings.
 */
protected int localParmCount;
protected int serverParmCount = -1;
// Options
protected int var_format = 0;
protected boolean var_smartmode = false;
protected int var_all = 0;
protected int var_maxRows = 0;
protected int sqlCategory;
protected String lastSql;
protected boolean doingQuery = false;
protected boolean cancelRequested = false;
protected boolean filterMessages = true;
// Misc
protected final StringBuffer sbWork = new StringBuffer(100);
protected String stmtName = "ERR";
protected String slimTag;
/**
 * Returned by executeUpdate and getUpdateCount; quit, getMoreResults and sql() for
 * insert/update/delete reset it to UNKNOWN.
 */
int countInTable= UNKNOWN;
protected int countFetches = 0;
String iAm;						// usefull for msgs
String name;
boolean fApi;					// API tracing on or not
protected String attachName;
protected String attachClass;
protected Connection connection;

/**
 * Emptied through clearRcSpool under this object's lock.
 */
protected final Vector RcSpool = new Vector(50);
protected final Vector RxSpool = new Vector(50);
RT currentRow;


/**
 * When true, quit clears needDrainToCL because the answer needs no draining.
 */
boolean onCL;
/**
 * Set to 1 by quit when a dialog is abandoned in INF, ROW or ISU; close drains one answer set
 * while it is above 0 and this is the protocol's current statement.
 */
int needDrainToCL;
/**
 * Reported by getResultSetConcurrency only until a result set exists.
 */
int concurrency = ResultSet.CONCUR_READ_ONLY;
/**
 * Holds the setFetchSize value and is returned by getFetchSize.
 */
int rowsInRS;
int indexTPXlob = -1;
int currentSlim;


// SQL category codes to MSC codes for IUD
static final int SQL_OTHER = 0;
static final int SQL_SELECT = 1;
static final int SQL_CALL = 2;
static final int SQL_DROP = 3;
static final int SQL_INSERT = 4;
static final int SQL_UPDATE = 4;
static final int SQL_DELETE = 4;

// State constants
static final int NIL = 1;
static final int ISU = 2;
static final int MAS = 3;
static final int INF = 4;
static final int ROW = 5;
static final int EOS = 6;
static final int ERR = 7;
static final String[] stringState = {"BAD", "NIL", "ISU", "MAS", "INF", "ROW", "EOS", "ERR"};

// States from which to resume READ again
protected static final boolean[] keepReading = new boolean[10];
static {
	// Indexed by state: true for INF, ROW, ISU, MAS and EOS, false for NIL, ERR and 0; the length
	// of 10 covers every state value.
	keepReading[INF] = true;
	keepReading[ROW] = true;
	keepReading[ISU] = true;
	keepReading[MAS] = true;
	keepReading[EOS] = true;
	}

int pushSlim = -2;

/**
 * Creates this, but no underlying API/cursor.
 */
protected EdaStatement() {

	}



/**
 * Binds only to a pcb, copying its eid and API trace flag; scb, protocol, iAm and stmtName keep
 * their defaults and state stays 0.
 */
EdaStatement(EdaPcb pcb)
{
this.pcb = pcb;
eid = pcb.eid;
fApi = eid.tracelevel[1];
}
EdaStatement(EdaScb scb, int id) {
	// Uses "DCL" as the base of stmtName.
	this(scb, id, "DCL");
	}
/**
 * Builds the trace names from scb.iAm and pads the id to five digits: id 42 with base "DCL" gives
 * len 2, three zeros, so "DCL00042"; an id of six or more digits gets no padding, e.g. 123456
 * gives "DCL123456".
 */
EdaStatement(EdaScb scb, int id, String baseName)
{
String s = String.valueOf(id);
this.scb = scb;
myId = id;
name = new StringBuffer().append(scb.iAm).append("Stmt").append(id).toString();
iAm = new StringBuffer().append(name).append(".").toString();
// Create the stmtName: base name plus the id padded to 5 digits
sbWork.setLength(0);
sbWork.append(baseName);
int len = s.length();
for (int idx = 0; idx < (5 -len); idx++) {
	sbWork.append("0");
	}	
sbWork.append(s);
stmtName = sbWork.toString();
state = NIL;
// protocol, eid and the JDBC flag are all read from the scb's pcb, so this must come before those
// lines.
pcb = scb.getPcb();
usings.addElement(new EdaUsing());
protocol = pcb.protocol;
eid = pcb.eid;
fApi = eid.tracelevel[1];
isJDBC = eid.isJDBC;
currentSlim = scb.currentSlim;	// default: value of the scb
}
/**
 * Returns the live messages vector itself, so later quits or clearWarnings empty what the caller
 * holds; tracing only logs its size.
 */
public Vector accept() throws EdaException
{
if (eid.tracelevel[1]) {
	sbWork.setLength(0);
	sbWork.append(iAm).append("accept()");
	eid.traceEntry(sbWork.toString());
	sbWork.append(" [").append(messages.size()).append(" msgs]");
	eid.traceExit(sbWork.toString());
	}
return messages;
}
public void addBatch(String sql) throws SQLException
{
// Classifying also sets localParmCount and may set quitStrategy to QS_LITE on this statement; the
// text is queued unchanged and escape processing happens again when executeBatch sends it.
EvaluateSQLCategory(sql);
if (sqlCategory == SQL_SELECT)
	throw new SQLException("No select command allowed in batch execution");
batch.addElement(sql);
}
public EdaResultSet browse(String sqlCommand) throws EdaException 
{
return null;
}
public void cancel() throws SQLException
{
// While a dialog is active only a flag is set plus an optional heavy quit; from NIL, EOS or ERR
// the statement drops any pending drain and returns to NIL. quit later clears cancelRequested.
if (state == ISU || state == MAS || state == INF || state == ROW) {
	cancelRequested = true;
	if (quitStrategy == QS_HEAVY && protocol.getCanHQ()) {
		protocol.HeavyQuit(this);
		}
	}
else {
	needDrainToCL = 0;
	state = NIL;
	}
}
protected final void checkClosed() throws EdaException
{
// Callers test closed themselves and call this only to raise SQLSTATE HY010.
if (closed) {
	throw new EdaException(Eda.INVALID_OPERATION
			, 0
			, null 
			, "HY010"
			, "attempted to use closed stmt");
	}
}
public void clearBatch() throws SQLException
{
batch.removeAllElements();
}
public void clearWarnings() throws SQLException
{
messages.removeAllElements();
sqlWarning = null;
}
public void close() throws SQLException
{
// Steps run in order: cancel, clear caches, drain if needed, protocol.clear, then unregister from
// the scb; closed is set last, so an exception in any step leaves it false.
String traceName = new StringBuffer().append(iAm).append("close()").toString();
if (eid.fTrace)
	eid.traceEntry(traceName);
cancel();
// Clear working caches
columns.removeAllElements();
messages.removeAllElements();
batch.removeAllElements();
// The cast requires protocol to be an EdaProXX; the drain only happens when this statement owns
// the protocol's current answer.
if ((((EdaProXX) protocol).currentStatement == this) &&  (needDrainToCL > 0) ) {
	protocol.DrainOneAnswerSet(this);
	needDrainToCL = 0;
	}
protocol.clear(this);
sqlWarning = null;
scb.destroyStatement(this);
// After this, methods reading pcb.encoding cannot run on this object.
pcb = null;
if (eid.fTrace) {
	eid.traceExit(traceName);
	}
closed = true;
}
// Returns true for statements that may produce a result set
public boolean execute(String sql) throws SQLException {
	// Unlike executeQuery and executeUpdate, this does not call isReady; it reports true for
	// SELECT, HELP, EX and escaped CALL text.
	sql(sql);
	if ((sqlCategory == SQL_SELECT) || (sqlCategory == SQL_CALL))
		return true;
	return false;

}
public boolean execute(String sql, String[] columnName) throws SQLException {
        // columnName is not used; the call is a plain execute.
        return execute(sql);
}

public int[] executeBatch() throws SQLException {
	// An empty batch returns null without sending anything.
	int n = batch.size();
	if (n == 0)
		return null;
	String sql;
	int[] sc = new int[n];
	for (int idx = 0; idx < n; idx++) {
		sql = (String) batch.elementAt(idx);
		try {
			// Each sql() call quits the previous item's dialog before sending the next.
			sql(sql);
			isReady();
		} catch (EdaException ee) {
			// Reports the 1-based item number and the counts finished so far: a failure on the
			// third item gives "batch item 3 : ..." and a two-element count array; the batch is
			// cleared before throwing.
			BatchUpdateException be = new BatchUpdateException("batch item "+ (idx +1) +" : " +ee.toString(), ee.getXopen(), ee.getStatus(), java.util.Arrays.copyOf(sc, idx));
			batch.removeAllElements();
			throw be;
		}
		if (sqlCategory == SQL_UPDATE) {
			// Category 4 covers insert, update and delete; the count can still be UNKNOWN (-1).
			sc[idx] = getUpdateCount();
		}
		else {
			sc[idx] = -1;
		}
	}
	batch.removeAllElements();
	return sc ;
}
/**
 * @return java.sql.ResultSet
 */
public ResultSet executeQuery(String sqlString) throws SQLException
{
sql(sqlString);
isReady();
// Waits for the answer, then wraps colarray in a new result set that replaces the resultset field.
resultset = new EdaResultSet(eid, pcb.encoding, this,colarray,null);
return resultset;
}
/**
 * @return int
 */
public int executeUpdate(String sqlString) throws SQLException
{
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("ExecuteUpdate()").toString());
	}
doingQuery = false;	
sql(sqlString);
isReady();
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("ExecuteUpdate() -> ").append(countInTable).toString());
	}
// sql() resets countInTable to UNKNOWN for insert/update/delete, so the value returned is whatever
// the isReady call left there.
return countInTable;
}
public String fetch() throws EdaException
{
if (fApi) {
	eid.traceEntry(new StringBuffer().append(iAm).append("fetch()").toString());
	}
String returnValue = null;
// The protocol returns null once no more rows are available, and the method then returns null.
byte[] x = protocol.fetch(this);
if (x != null) {
	returnValue = I18N.stringOf(x , pcb.encoding );
	}
if (fApi) {
	eid.traceExit(new StringBuffer().append(iAm).append("fetch() ->").append(returnValue).toString());
	}
return returnValue;
}
/*
 Fetch up to currentSlim rows (100 if not set). If stack empties, and last row not yet
 delivered to caller return as normal. Done flag is not set.
 If JDBC, check if there was a warning, if so, return.
 */
public String[] fetchMany() throws EdaException
{
// A currentSlim of 0 means 100 rows per call; otherwise currentSlim rows are requested.
int fs = currentSlim;
if (fs == 0) {
	fs = 100;
	}
return fetchMany(fs);
}
/** Fetch multiple rows.
* Return a String[] with 0 containing a summary line
* 1..maxrows contain the individual fetch results
*/
public String[] fetchMany(int maxRows) throws EdaException
{
// Slots after the last fetched row stay null. With maxRows 3 and rows A, B then null, count
// reaches 3 on the null and the summary is "2 true false"; three full rows end the loop with count
// 4, giving "3 false false".
String[] results = new String[maxRows +1];
boolean done = false;
boolean warning = false;
if (fApi) {
	eid.traceEntry(new StringBuffer().append(iAm).append("fetchMany(").append(maxRows).append(")").toString());
	}
int count = 1;
for (count = 1; count <= maxRows; count++) {
	results[count] = fetch();
	if (isJDBC) {
		try {
			// The warning chain is rebuilt from messages after every row, so a warning stops the
			// batch at the row that produced it; with a warning on row 2 the summary is "2 false
			// true".
			sqlWarning = EdaWarn.createChain(this, messages, true);
		} catch (SQLException se) {
			throw new EdaException(se);
		}
		if (sqlWarning != null)
			warning = true;
	}
	if (results[count] == null)
		done = true;
	if (done || warning) {
		if (!done)
			count++;	// the row that came with the warning counts
		break;
		}
	}
if (fApi) {
	eid.traceExit(new StringBuffer().append(iAm).append("fetchMany()->").append(count -1).toString());
	}
results[0] = new StringBuffer().append(Integer.toString(count -1, 10))
                   .append(" ").append(String.valueOf(done)).append(" ")
		   .append(String.valueOf(warning)).toString();
return results;
}
public String focus(String[] parms) throws EdaException
{
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("focus()").toString());
	}
// Same prologue as rpc: quit the old dialog, clear the statement, then ResetSignalState so
// currentSlim and quitStrategy come from the scb before the protocol call.
quit();
ResetThisStatement();
countFetches = 0;
slimTag = "FEX";
state = ISU;
ResetSignalState();
String s = protocol.focus(this, parms);
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("focus()").toString());
	}
return s;
}
public EdaColumn getAsciiStream(int col) throws EdaException
{
// col is a 0-based index into the columns vector; the column itself is returned after it is bound
// to the protocol's current row data.
EdaColumn column = (EdaColumn) columns.elementAt(col);
column.setupLobStream();
column.setStreamRow(protocol.getCurrentRowData(this));
return column;
}
public String getAttachClass()
{
return attachClass;
}
public String getAttachName()
{
return attachName;
}
public EdaColumn getBinaryStream(int col) throws EdaException
{
// Same as getAsciiStream: 0-based column, bound to the current row.
EdaColumn column = (EdaColumn) columns.elementAt(col);
column.setupLobStream();
column.setStreamRow(protocol.getCurrentRowData(this));
return column;
}
public int getBlim()
{
return pcb.getBlim();
}
public int getColumnCount() throws SQLException {
	isReady();
	return columns.size();
}
public Vector getColumns() throws EdaException
{
isReady();
return columns;
}
public Connection getConnection() throws SQLException
{
return connection;
}
public int getFetchDirection() throws SQLException
{
return ResultSet.FETCH_FORWARD;
}
public int getFetchSize() throws SQLException
{
return rowsInRS;
}
/*
 * Return the format name
 */
final String getFormatName(int format) 
{
// format must be 0..6 in the order setFormat lists; any other value throws
// ArrayIndexOutOfBoundsException.
final String[]  formatNames = {"ALPHA", "DIF", "LOTUS", "SYLK" , "IXF" , "HTML" , "EXCEL"};
return formatNames[format];
}
public String getLob(int col) throws EdaException
{
// Reading a LOB requires currentSlim to be exactly 1.
if (currentSlim != 1) {
	throw new EdaException(Eda.INVALID_OPERATION
	, "00000"
	, "BLOB/CLOB fields, SLIM not 1. Now=" + currentSlim);
	}
EdaColumn column = (EdaColumn) columns.elementAt(col);
// The raw bytes are kept on the column in xLob before decoding with the connection encoding; null
// means the protocol returned none.
column.xLob= protocol.getLob(this,column.fieldno);
if (column.xLob == null)
	return null;
return I18N.stringOf(column.xLob ,pcb.encoding);
}
public int getMaxFieldSize() throws SQLException
{
return 0;
}
/*
 * Return the maximum number of rows to get
 *
 */
public int getMaxRows() throws SQLException
{
return var_maxRows;
}
public boolean getMoreResults() throws SQLException, EdaException
{
if (eid.fTrace) {
eid.traceEntry(new StringBuffer().append(iAm).append("getMoreResults()").toString());
eid.trace(4, new StringBuffer().append("getMoreResults in state ").append(stringState[state]).toString());
}
// In INF or ROW the answer is drained up to XE; more sets are reported only when currentSlim is 0
// or less and the drain returned true, otherwise the dialog ends in NIL.
if ((state == INF) || (state == ROW)) {
	boolean e = protocol.DrainToXE(this);
	if ((currentSlim <= 0) && ( e)) {
		fMoreSets = true;
		}
	else {
		fMoreSets = false;
		state = NIL;
		}
	}
else if (state == EOS)
	{
	eid.trace(4, new StringBuffer().append("current Slim: ").append(currentSlim).toString());
	// In EOS with a positive currentSlim one answer set is drained and no further set is reported;
	// otherwise the protocol decides. In ISU, MAS and ERR fMoreSets keeps its previous value.
	if (currentSlim > 0) {
		protocol.DrainOneAnswerSet(this);
		fMoreSets = false;
		}
	else
		fMoreSets = protocol.getMoreResults(this);
	}
else if (state == NIL)
	{
	fMoreSets = false;
	}
// Every path forgets the row count of the previous set.
countInTable = UNKNOWN;
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("getMoreResults() -> " ).append(fMoreSets).toString());
	}
return fMoreSets;
}
String getOneMFLine() throws EdaException
{
return protocol.getOneMFLine(this);
}
public int getQueryTimeout() throws SQLException
{
return queryTimeout;
}


public boolean getMoreResults(int current) {
	return true;
}

public ResultSet getGeneratedKeys() {
	return null;
}

public int executeUpdate(String sql,int autoGeneratedKeys) {
	return 0;
}

public int executeUpdate(String sql,int[] columnIndexes) {
	return 0;
}

public int executeUpdate(String sql,String[] columnNames) {
	return 0;
}

public boolean execute(String sql, int autoGeneratedKeys) {
	return true;
}

public boolean execute(String sql, int[] columnIndexes) {
	return true;
}

public int getResultSetHoldability()  {
	return 0;
}

public ResultSet getResultSet() throws SQLException {
	if (closed) checkClosed();
	isReady();
	// Each call builds a fresh result set over colarray and replaces the resultset field.
	resultset = new EdaResultSet(eid, pcb.encoding, this,colarray,null);
	return resultset;
}
public int getResultSetConcurrency() throws SQLException
{
        // Prefers the concurrency of the last result set handed out.
        if (resultset != null) {
        return resultset.getConcurrency();
        }	
	return concurrency;
}
public int getResultSetType() throws SQLException
{
return ResultSet.TYPE_FORWARD_ONLY;
}
EdaScb getScb()
{
return scb;
}
public int getUpdateCount() throws SQLException 
{
// Waits for the answer first; a select then always reports UNKNOWN.
isReady();
if (sqlCategory == SQL_SELECT) {
	countInTable= UNKNOWN;
	}
eid.trace(3,new StringBuffer().append("Exit ").append(iAm).append("getUpdateCount()->").append(countInTable).toString());
return countInTable;
}
/*
 * Gets the first SQLWarning
 * queued
*/
public SQLWarning getWarnings() throws SQLException
{
return sqlWarning;
}
public boolean isAsync()
{
return false; 
}
protected void isReady() throws EdaException
{
// Traces the state before and after the protocol's wait, only at trace level 3.
boolean traceOn = eid.tracelevel[3];
if (traceOn) eid.trace(3,new StringBuffer().append(iAm).append("isReady() in ").append(stringState[state]).toString());
protocol.isReady(this);
if (traceOn) eid.trace(3,new StringBuffer().append("Exit ").append(iAm).append("isReady()->").append(stringState[state]).toString());
}
protected final int JDBC_to_EDA(int JDBCcode) 
{
int EDAtype;
// Maps JDBC types to Eda types: BIT, TINYINT, SMALLINT, INTEGER and BIGINT become INTEGER;
// NUMERIC, FLOAT and DOUBLE become DOUBLE; DECIMAL becomes PACKED; REAL becomes FLOAT; every other
// code, e.g. VARCHAR or TIMESTAMP, becomes CHAR.
switch (JDBCcode) {
	case Types.BIT						:
	case Types.TINYINT					:
	case Types.BIGINT					:
	case Types.INTEGER					:
	case Types.SMALLINT					: EDAtype = Eda.INTEGER; break;
	case Types.BINARY					: EDAtype = Eda.BINARY; break;
	case Types.NUMERIC					:
	case Types.FLOAT					:
	case Types.DOUBLE					: EDAtype = Eda.DOUBLE; break;
	case Types.DECIMAL					: EDAtype = Eda.PACKED; break;
	case Types.REAL						: EDAtype = Eda.FLOAT; break;
	case Types.DATE						: EDAtype = Eda.DATE; break;
	default								: EDAtype = Eda.CHAR; break;
	}
return EDAtype;
}
public boolean next() throws EdaException
{
if (fApi) {
	eid.traceEntry(new StringBuffer().append(iAm).append("next()").toString());
	}
if (closed)
checkClosed();
// Row advance is left entirely to the protocol.
return protocol.next(this);
}
// Quit current dialog
public void quit() throws EdaException
{
String msg = "";
if (closed) checkClosed();
if (eid.fTrace)
	eid.traceEntry(new StringBuffer().append(iAm).append("quit() state ").append(stringState[state]).toString());
// Per-command results and the spool are cleared in every state, before the state is checked.
countInTable= UNKNOWN;
cancelRequested = false;
sqlWarning = null;
columns.removeAllElements();
protocol.clear(this);
clearRcSpool();
if (hasMessages) {
	messages.removeAllElements();
	sqlWarning = null;
	hasMessages = false;
	}
if (state == NIL) {	// If already done
	msg = "[state NIL, returning]";
	needDrainToCL = 0;
	}
else {
	// A heavy quit is sent only when the strategy is heavy, the protocol allows it and currentSlim
	// is 0; with a positive currentSlim a purge sequence is sent further down instead.
	if (quitStrategy == QS_HEAVY && protocol.getCanHQ() && (currentSlim == 0)) {
		protocol.HeavyQuit(this);
		}
	// MAS, EOS and ERR leave needDrainToCL at its earlier value.
	if  ( (state == INF) || (state == ROW) || (state == ISU)) {
		needDrainToCL = 1;
		}
	if (onCL) {	// the answer's CL already came (read or spooled): nothing to drain
		needDrainToCL = 0;
		}
	if (currentSlim > 0) {
		protocol.sendPurgeSequence(this);
		}
	// Runs after the slim-dependent steps so they use the statement's currentSlim before it is
	// reset from the scb.
	ResetSignalState();
	state = NIL;
	}
if (eid.fTrace)
	eid.traceExit(new StringBuffer().append(iAm).append("quit() ").append(msg).toString());
}
void ResetSignalState() {
	// Restores quitStrategy to QS_HEAVY and currentSlim from the scb; sql() calls this before
	// EvaluateSQLCategory so that a QS_LITE choice survives for the new command.
	eid.trace(3,"Reset sig state");
	protocolState = 0;
	inData = false;
	inMas = false;
	quitStrategy = QS_HEAVY;
	currentSlim = scb.currentSlim;
}
/** called by focus / rpc
*/
void ResetThisStatement()
{
// Only clears local state and calls protocol.clear; unlike quit it sends no heavy quit or purge
// and also clears fMoreSets.
state = NIL;
protocol.clear(this);
clearRcSpool();
columns.removeAllElements();
fMoreSets = false;
messages.removeAllElements();
sqlWarning = null;
hasMessages = false;
}
public String rpc(String sql) throws  EdaException
{
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("rpc(").append(eid.TraceString(sql)).append(")").toString());
	}
// Quits any previous dialog, then tags the request "RPC" and enters ISU before the protocol call.
quit();
ResetThisStatement();
countFetches = 0;
slimTag = "RPC";
state = ISU;
ResetSignalState();
String s = protocol.rpc(this, sql);
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("rpc").toString());
	}
return s;
}
public String rpc(String venue,String string) throws EdaException
{
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("rpc(").append(venue).append(",").append(eid.TraceString(string)).append(")").toString());
	}
// Same sequence as rpc(String), with the venue passed through to the protocol.
quit();
ResetThisStatement();
countFetches = 0;
slimTag = "RPC";
state = ISU;
ResetSignalState();
String s = protocol.rpc(this, venue, string);
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("rpc").toString());
	}
return s;
}
public final void setAll(int i)
{
var_all = i;
}
void setConnection(Connection connection)
{
this.connection = connection;
}
/*
 * @see java.sql.Statement#setCursorName(String)
 */
public void setCursorName(String name) throws SQLException {
	// Cursor names always raise SQLSTATE S1C00.
	throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);}
/**
 * @param enable
 */
public void setEscapeProcessing(boolean enable) throws SQLException
{
escapeProcessing = enable;
}
public void setFetchDirection(int direction) throws SQLException
{
// FETCH_REVERSE and FETCH_UNKNOWN add a warning to the end of the chain instead of throwing;
// FETCH_FORWARD does nothing and any other value throws.
switch (direction) {

	case ResultSet.FETCH_FORWARD: 
		break;
	case ResultSet.FETCH_REVERSE: 
	case ResultSet.FETCH_UNKNOWN: {
		SQLWarning warning = new SQLWarning("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
		if (sqlWarning == null)
			{
			sqlWarning = warning;
			}
	   else
			{
			sqlWarning.setNextWarning(warning);
			}
		break;
		}
	default						: {

		throw new SQLException("Invalid type");  
		}
	}
}
public void setFetchSize(int i) throws SQLException
{
rowsInRS = i;
}
/*
 * Sets the retrieval format. Default is 0 (ALPHA)
 * Values: 0= ALPHA
 *         1= DIF
 *	   2= LOTUS
 *         3= SYLK
 *         4= IXF
 *         5= HTML
 *         6= EXCEL
 */
public final void setFormat(int format)
{
var_format = format;
}
public void setMaxFieldSize(int max) throws SQLException
{
}
public void setMaxRows(int max) throws SQLException
{
var_maxRows = max;
}
public void setMsgFilter(boolean filter)
{
filterMessages = filter;
}
public void setQueryTimeout(int seconds) throws SQLException
{
queryTimeout = seconds;
}
/*
 * Set smart mode. true ON, false OFF
 */
public final void setSmartmode(boolean smartmode)
{
var_smartmode = smartmode;
}
public String sql(String sql) throws EdaException
{
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("sql(").append(eid.TraceString(sql)).append(")").toString());
	}
// Passes an empty tail and then refreshes isJDBC from eid, which fetchMany reads.
String s = sql(sql, "");
isJDBC = eid.isJDBC;
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("sql").toString());
	}
return s;
}
public String sql(String sql, String tail) throws EdaException
{
// quit runs first, so any earlier answer is abandoned before the new text is examined.
doingQuery = true;
quit();
countFetches = 0;
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("sql(").append(eid.TraceString(sql))
	               .append(",").append(eid.TraceString(tail)).append(")").toString());
	}
sql = sql.trim();
// ResetSignalState must come before EvaluateSQLCategory; the reverse order would turn QS_LITE back
// into QS_HEAVY.
ResetSignalState();
slimTag = stmtName;
state = ISU;
sql = EvaluateSQLCategory(sql);
// lastSql keeps the escape-processed text, which is what toString shows.
lastSql = sql;
sql = protocol.sql(this, sql, tail);

// The three categories share one value, so this is one comparison.
if (sqlCategory == SQL_INSERT || sqlCategory == SQL_UPDATE || sqlCategory == SQL_DELETE) {
	countInTable = UNKNOWN; 
	}
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("sql").toString());
	}
return sql;
}
public String toString()
{
// Shows the first 16 characters of lastSql: statement 3 in ISU running "SELECT * FROM CUSTOMERS"
// prints "Stmt3 (state:ISU 'SELECT * FROM CU')".
String sub = "<no sql>";
if (lastSql != null) {
	int end = lastSql.length();
	if (end > 16) end = 16;
	sub = lastSql.substring(0,end);
	}
return new StringBuffer().append("Stmt").append(myId).append(" (state:").append(stringState[state])
                   .append(" '").append(sub).append("')").toString();
}
public void waitReady() throws EdaException
{
// In NIL no protocol call is made.
if (state != NIL) {
	isReady();
	}
}
protected final String EvaluateSQLCategory(String text) throws EdaException
{
localParmCount = 0;
int idx = 0;
int i = 0;
// Keywords are matched on the trimmed, upper-cased text; DROP, INSERT, UPDATE, DELETE and EX need
// a following space, while SELECT and HELP do not.
String sql = text.trim().toUpperCase();
sqlCategory = SQL_OTHER;
int stop = sql.length();
int quote = 0;
int esc= 0;
if (sql.startsWith("{")) {
	if (sql.substring(1).trim().startsWith("CALL")) {
		sql = "{" + sql.substring(1).trim();
		stop = sql.length();
		sqlCategory = SQL_CALL;
		}
	}
else if (sql.startsWith("SELECT") || sql.startsWith("HELP") || sql.startsWith("EX ")) {
	sqlCategory = SQL_SELECT;
	}
else if (sql.startsWith("DROP ")) {
	sqlCategory = SQL_DROP;
	quitStrategy = QS_LITE;
	}
else if (sql.startsWith("INSERT ")) {
	sqlCategory = SQL_INSERT;
	quitStrategy = QS_LITE;
	}
else if (sql.startsWith("UPDATE ")) {
	sqlCategory = SQL_UPDATE;
	quitStrategy = QS_LITE;
	}
else if (sql.startsWith("DELETE ")) {
	sqlCategory = SQL_DELETE;
	quitStrategy = QS_LITE;
	}
// The scan works on the original case; for CALL the spaces after the opening brace are removed.
sql = (sqlCategory == SQL_CALL) ? "{" + text.trim().substring(1).trim() : text.trim();
stop = sql.length();
// Count parameter markers and find the first escape brace outside quotes
for (idx = 1; idx < stop; idx++) {
	char c = sql.charAt(idx);
	if (c == '\'') {	// A quoted string
		if ((idx < stop -1) && (sql.charAt(idx +1) == '\'') ) {
			idx++;
			}
		else {
			quote = (quote == 0) ? 1 : 0;
			}
	}
	else if (c == '?' && quote == 0) {
		if (quote == 0)
			localParmCount++;
		}
	else if (c == '{' && quote == 0 && esc == 0) {
		esc = idx;
		}
	}
// If escape processing is on, blank out the braces and the escape keywords
if (escapeProcessing && (esc > 0)) {
	StringBuffer sb = new StringBuffer(sql);
	quote = 0;
	for (idx = esc; idx < stop; idx++) {
		char c = sb.charAt(idx);
		if (c == '\'') {	// A quoted string
			if ((idx < stop -1) && (sql.charAt(idx +1) == '\'') ) {
				idx++;
				}
			else {
				quote = (quote == 0) ? 1 : 0;
				}
		}
		else if (c == '{' && quote == 0) {
			sb.setCharAt(idx,' ');
			idx++;
			while ((idx < stop) && (sb.charAt(idx) == ' ')){
				idx++;
				}
			while ((idx < stop) && (sb.charAt(idx) != ' ')){
				sb.setCharAt(idx, ' ');
				idx++;
				}
		    i = sql.indexOf('}',idx +1);
			if (i < 0) 
				throw new EdaException(Eda.BAD_PARM_VAL, "37000", "Mismatched esc brace");
			else {
				sb.setCharAt(i, ' ');
				idx = i;
				}
		    }
		}
	return sb.toString();
	}
// Without escape processing, or without a brace after position 0, the caller's untrimmed text is
// returned unchanged.
return text;
}
 
synchronized void clearRcSpool()
{
RcSpool.removeAllElements();
}

byte[][] fetchManyInBytes() throws EdaException
{
// As in fetchMany, a currentSlim of 0 means 100 rows.
int fs = currentSlim;
if (fs == 0) {
	fs = 100;
	}
return fetchManyInBytes(fs);

}

byte[][] fetchManyInBytes(int maxRows) throws EdaException
{
// Same loop and summary rules as fetchMany(int), but rows stay raw bytes, currentRow's data
// reference is dropped after each fetch, and the summary is encoded with the connection encoding.
byte[][] results = new byte[maxRows +1][];
String line;
boolean done = false;
boolean warning = false;
if (fApi) {
	eid.traceEntry(new StringBuffer().append(iAm).append("fetchMany(").append(maxRows).append(")").toString());
	}
int count = 1;
for (count = 1; count <= maxRows; count++) {
	results[count] = protocol.fetch(this);
	if (currentRow != null ) currentRow.data = null;
	if (isJDBC) {
		try {
			sqlWarning = EdaWarn.createChain(this, messages, true);
		} catch (SQLException se) {
			throw new EdaException(se);
		}
		if (sqlWarning != null)
			warning = true;
	}
	if (results[count] == null)
		done = true;
	if (done || warning) {
		if (!done)
			count++;	// the row that came with the warning counts
		break;
		}
	}
if (fApi) {
	eid.traceExit(new StringBuffer().append(iAm).append("fetchMany()->").append(count -1).toString());
	}
line = new StringBuffer().append(Integer.toString(count -1, 10))
                   .append(" ").append(String.valueOf(done)).append(" ")
		   .append(String.valueOf(warning)).toString();
results[0] = I18N.bytesOf(line, pcb.encoding);
return results;
}
public byte[] fetchBinary() throws EdaException{

	if (fApi) {
		eid.traceEntry(new StringBuffer().append(iAm).append("fetch()").toString());
	}
	// Returns the protocol's bytes undecoded and drops currentRow's data reference; only the trace
	// line decodes them.
	byte[] x = protocol.fetch(this);
	if (currentRow != null ) currentRow.data = null;
	if (fApi) {
		eid.traceExit(new StringBuffer().append(iAm).append("fetch() ->").append(x == null? "null" : I18N.stringOf(x , pcb.encoding)).toString());
	}
	return x;
}
public String fetch(String encoding) throws EdaException{

// Decodes with the caller's encoding instead of the connection encoding.
return I18N.stringOf(fetchBinary(), encoding);

}

public boolean isClosed() throws SQLException
{
return closed;
}
/*
 * Poolable is a hint, ignored like setMaxFieldSize.
 */
public void setPoolable(boolean poolable) throws SQLException
{
}
public boolean isPoolable() throws SQLException
{
return false;
}
public void closeOnCompletion() throws SQLException
{
throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
}
public boolean isCloseOnCompletion() throws SQLException
{
return false;
}
public <T> T unwrap(Class<T> iface) throws SQLException
{
// Only this object itself can be returned; any other interface raises S1C00.
if (iface.isInstance(this))
	return iface.cast(this);
throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
}
public boolean isWrapperFor(Class<?> iface) throws SQLException
{
return iface.isInstance(this);
}

}
