/*
 * Holds the JDBC parameters of a prepared statement and runs it through the protocol object
 * inherited from EdaStatement. prepare stores the trimmed text in lastSql and, unless it is a
 * CALL, sends it to the server. Each executeQuery, executeUpdate or execute then goes through
 * executePrepared, which sends lastSql again with the current usings. Every set method turns its
 * Java value into an EdaUsing that holds an Eda type and a text or stream, and stores it at its
 * index through setUsing; readers and streams become LOB usings. Methods the driver does not
 * support throw an SQLException with SQLState S1C00 through CantDo.
 */
package ibi.jlink;

import ibi.edautil.I18N;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement prepared on the server. The parameters are kept as
 * EdaUsing entries in usings (1..n; entry 0 is unused) and sent with
 * each execution. A CALL is not prepared on the server: its parameters
 * replace the '?' of the call when it runs.
 */
public class EdaPreparedStatement extends EdaStatement implements PreparedStatement
{

EdaPreparedStatement(EdaScb scb, int id) {
	super(scb, id);
	}
EdaPreparedStatement(EdaScb scb, int id, String baseName) {
	super(scb, id, baseName);
	}
private void CantDo() throws SQLException
{
throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
}
/**
 * Sends PREPARE for the sql and reads the server's answer.
 */
public void prepare(String sql) throws EdaException
{
if (eid.fTrace) {
	eid.traceEntry(new StringBuffer().append(iAm).append("prepare(").append(eid.TraceString(sql)).append(")").toString());
	}
// Any earlier answer is quit and the statement's fields are reset before a new text is taken, so a
// re-prepare starts clean.
quit();
ResetThisStatement();
countFetches = 0;
ResetSignalState();
slimTag = stmtName;
// EvaluateSQLCategory sets sqlCategory, which decides below whether the text goes to the server
// now or waits until execution.
sql = EvaluateSQLCategory(sql.trim());
lastSql = sql;
if (sqlCategory != SQL_CALL) {
	state = ISU;
	protocol.prepare(this, sql);
	isReady();
	}
if (eid.fTrace) {
	eid.traceExit(new StringBuffer().append(iAm).append("prepare").toString());
	}
}
/**
 * Runs the prepared statement with the current parameters.
 */
private void executePrepared() throws EdaException
{
quit();
countFetches = 0;
ResetSignalState();
slimTag = stmtName;
state = ISU;
// The category is evaluated again from lastSql because execute and the server call both depend on
// sqlCategory.
EvaluateSQLCategory(lastSql);
protocol.executePrepared(this, lastSql, null);
isReady();
}
public ResultSet executeQuery() throws SQLException
{
executePrepared();
// The result set reads the columns described in colarray and decodes text in the connection's
// encoding; it is also kept in the resultset field.
resultset = new EdaResultSet(eid, pcb.encoding, this,colarray,null);
return resultset;
}
public int executeUpdate() throws SQLException
{
executePrepared();
return countInTable;
}
public boolean execute() throws SQLException
{
executePrepared();
// True when the statement can give rows, that is for a SELECT or a CALL; other statements give
// only countInTable.
return (sqlCategory == SQL_SELECT) || (sqlCategory == SQL_CALL);
}
/**
 * Keeps a parameter value; idx counts from 1 up to the number of '?'.
 */
private void setUsing(int idx, EdaUsing using) throws SQLException
{
// The upper bound is localParmCount, so an index past the number of parameters fails with SQLState
// 07009 before anything is stored.
if (idx < 1 || idx > localParmCount)
	throw new EdaException(Eda.BAD_PARM_VAL, "07009", "Invalid parameter index " + idx);
// The vector grows with empty usings until idx is a valid slot. For example, setting index 3 on a
// vector of size 1 adds entries 1, 2 and 3, then replaces entry 3.
while (usings.size() <= idx)
	usings.addElement(new EdaUsing());
usings.setElementAt(using, idx);
}
/**
 * Keeps a BLOB or CLOB parameter, which is sent before the statement
 * and named in it as LOB and the parameter index in 13 digits.
 */
private void setLob(int idx, int type, InputStream x, int length) throws SQLException
{
// For example, parameter 2 is named LOB0000000000002.
setUsing(idx, new EdaUsing(type, String.format("LOB%013d", idx), x, length));
}
public void clearParameters() throws SQLException
{
// Size 1 keeps only the unused entry 0, so every parameter must be set again before the next
// execution.
usings.setSize(1);
}
public void setNull(int idx, int sqlType) throws SQLException
{
setUsing(idx, new EdaUsing(JDBC_to_EDA(sqlType), null));
}
public void setNull(int idx, int sqlType, String typeName) throws SQLException
{
setNull(idx, sqlType);
}
public void setBoolean(int idx, boolean x) throws SQLException
{
// Booleans have no Eda type of their own and go as the integers 1 and 0.
setUsing(idx, new EdaUsing(Eda.INTEGER, x ? "1" : "0"));
}
public void setByte(int idx, byte x) throws SQLException
{
// All integral types share the INTEGER type and differ only in the decimal text they produce.
setUsing(idx, new EdaUsing(Eda.INTEGER, String.valueOf(x)));
}
public void setShort(int idx, short x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.INTEGER, String.valueOf(x)));
}
public void setInt(int idx, int x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.INTEGER, String.valueOf(x)));
}
public void setLong(int idx, long x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.INTEGER, String.valueOf(x)));
}
public void setFloat(int idx, float x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.FLOAT, String.valueOf(x)));
}
public void setDouble(int idx, double x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.DOUBLE, String.valueOf(x)));
}
public void setBigDecimal(int idx, BigDecimal x) throws SQLException
{
// A null value gives a null PACKED using with no scale; otherwise the text keeps the digits, and
// the scale is kept beside it. For example, 12.50 goes as "12.50" with scale 2.
EdaUsing using = new EdaUsing(Eda.PACKED, x == null ? null : x.toString());
if (x != null)
	using.scale = x.scale();
setUsing(idx, using);
}
public void setString(int idx, String x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.VARCHAR, x));
}
public void setNString(int idx, String x) throws SQLException
{
setString(idx, x);
}
/**
 * Binary values go as hex text.
 */
public void setBytes(int idx, byte[] x) throws SQLException
{
// Any ':' separators in the hex text are removed, so the server gets one unbroken run of hex
// digits.
setUsing(idx, new EdaUsing(Eda.BINARY, x == null ? null : I18N.toHexString(x).replace(":", "")));
}
public void setDate(int idx, Date x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.DATE, x == null ? null : new EdaDate(x.getTime()).toEdaString()));
}
public void setDate(int idx, Date x, Calendar cal) throws SQLException
{
setDate(idx, x);
}
public void setTime(int idx, Time x) throws SQLException
{
setUsing(idx, new EdaUsing(Eda.TIME, x == null ? null : new EdaTime(x.getTime()).toEdaString()));
}
public void setTime(int idx, Time x, Calendar cal) throws SQLException
{
setTime(idx, x);
}
public void setTimestamp(int idx, Timestamp x) throws SQLException
{
EdaTimestamp ts = null;
if (x != null) {
	ts = new EdaTimestamp(x.getTime());
	// getTime gives only whole milliseconds, so the full nanoseconds are copied over separately.
	ts.setNanos(x.getNanos());
	}
setUsing(idx, new EdaUsing(Eda.TIMESTAMP, ts == null ? null : ts.toEdaString()));
}
public void setTimestamp(int idx, Timestamp x, Calendar cal) throws SQLException
{
setTimestamp(idx, x);
}
/**
 * Sets the value by its class; other objects go as their text.
 */
public void setObject(int idx, Object x) throws SQLException
{
// A Java null becomes setNull with Types.NULL; use the three-argument form to give the server a
// type for a null.
if (x == null)
	setNull(idx, java.sql.Types.NULL);
else if (x instanceof String)
	setString(idx, (String) x);
else if (x instanceof BigDecimal)
	setBigDecimal(idx, (BigDecimal) x);
else if (x instanceof Boolean)
	setBoolean(idx, ((Boolean) x).booleanValue());
else if (x instanceof Integer || x instanceof Short || x instanceof Byte || x instanceof Long)
	setLong(idx, ((Number) x).longValue());
else if (x instanceof Float)
	setFloat(idx, ((Float) x).floatValue());
else if (x instanceof Double)
	setDouble(idx, ((Double) x).doubleValue());
else if (x instanceof Date)
	setDate(idx, (Date) x);
else if (x instanceof Time)
	setTime(idx, (Time) x);
else if (x instanceof Timestamp)
	setTimestamp(idx, (Timestamp) x);
else if (x instanceof byte[])
	setBytes(idx, (byte[]) x);
else if (x instanceof Blob)
	setBlob(idx, (Blob) x);
else if (x instanceof Clob)
	setClob(idx, (Clob) x);
else
	setString(idx, x.toString());
}
/**
 * The target type only matters for a null value.
 */
public void setObject(int idx, Object x, int targetSqlType) throws SQLException
{
if (x == null)
	setNull(idx, targetSqlType);
else
	setObject(idx, x);
}
public void setObject(int idx, Object x, int targetSqlType, int scale) throws SQLException
{
setObject(idx, x, targetSqlType);
}
public void setAsciiStream(int idx, InputStream x, int length) throws SQLException
{
setLob(idx, Eda.CLOB, x, length);
}
public void setAsciiStream(int idx, InputStream x, long length) throws SQLException
{
setAsciiStream(idx, x, (int) length);
}
public void setBinaryStream(int idx, InputStream x, int length) throws SQLException
{
setLob(idx, Eda.BLOB, x, length);
}
public void setBinaryStream(int idx, InputStream x, long length) throws SQLException
{
setBinaryStream(idx, x, (int) length);
}
/**
 * The characters go as a CLOB in the connection's encoding.
 */
public void setCharacterStream(int idx, Reader x, int length) throws SQLException
{
// Reading stops at length characters or when read returns no more. For example, length 10 from a
// reader holding 4 characters gives n = 4.
char[] chars = new char[length];
int n = 0;
int r;
try {
	// The loop is needed because one read may return fewer characters than asked for.
	while (n < length && (r = x.read(chars, n, length - n)) > 0)
		n += r;
} catch (IOException e) {
	throw new EdaException(Eda.DATA_SEND_ERROR, e.getMessage());
}
// The LOB length is the byte count after encoding, which can differ from n in a multi-byte
// encoding.
byte[] bytes = I18N.bytesOf(new String(chars, 0, n), pcb.encoding);
setLob(idx, Eda.CLOB, new ByteArrayInputStream(bytes), bytes.length);
}
public void setCharacterStream(int idx, Reader x, long length) throws SQLException
{
setCharacterStream(idx, x, (int) length);
}
public void setNCharacterStream(int idx, Reader x, long length) throws SQLException
{
setCharacterStream(idx, x, (int) length);
}
public void setBlob(int idx, Blob x) throws SQLException
{
// The whole Blob is sent as a BLOB stream of its full length.
setBinaryStream(idx, x.getBinaryStream(), (int) x.length());
}
public void setBlob(int idx, InputStream x, long length) throws SQLException
{
setBinaryStream(idx, x, (int) length);
}
public void setClob(int idx, Clob x) throws SQLException
{
// Clob characters are read and re-encoded like any reader, so they go as a CLOB in the
// connection's encoding.
setCharacterStream(idx, x.getCharacterStream(), (int) x.length());
}
public void setClob(int idx, Reader x, long length) throws SQLException
{
setCharacterStream(idx, x, (int) length);
}
public void setNClob(int idx, NClob x) throws SQLException
{
setClob(idx, x);
}
public void setNClob(int idx, Reader x, long length) throws SQLException
{
setCharacterStream(idx, x, (int) length);
}
public void setAsciiStream(int idx, InputStream x) throws SQLException
{
CantDo();
}
public void setBinaryStream(int idx, InputStream x) throws SQLException
{
CantDo();
}
public void setCharacterStream(int idx, Reader x) throws SQLException
{
CantDo();
}
public void setNCharacterStream(int idx, Reader x) throws SQLException
{
CantDo();
}
public void setBlob(int idx, InputStream x) throws SQLException
{
CantDo();
}
public void setClob(int idx, Reader x) throws SQLException
{
CantDo();
}
public void setNClob(int idx, Reader x) throws SQLException
{
CantDo();
}
/**
 * @deprecated As per java.sql interface
 */
public void setUnicodeStream(int idx, InputStream x, int length) throws SQLException
{
CantDo();
}
public void setRef(int idx, Ref x) throws SQLException
{
CantDo();
}
public void setArray(int idx, Array x) throws SQLException
{
CantDo();
}
public void setURL(int idx, URL x) throws SQLException
{
CantDo();
}
public void setRowId(int idx, RowId x) throws SQLException
{
CantDo();
}
public void setSQLXML(int idx, SQLXML x) throws SQLException
{
CantDo();
}
public void addBatch() throws SQLException
{
CantDo();
}
public ResultSetMetaData getMetaData() throws SQLException
{
CantDo();
// Never reached, because CantDo always throws; the return only satisfies the compiler.
return null;
}
public ParameterMetaData getParameterMetaData() throws SQLException
{
CantDo();
return null;
}
}
