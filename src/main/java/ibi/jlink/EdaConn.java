/*
 * Adapts a server session held in an EdaScb to the JDBC Connection interface. Statements, prepared
 * statements, callable statements and metadata objects are all obtained from the scb, then linked
 * back to this connection through setConnection. Many operations first test the closed flag and
 * throw SQLSTATE HY010 once close has run. close disconnects through the scb, then sets the flag
 * and drops the scb reference. Overloads taking a result set type or concurrency delegate to the
 * plain form and add to the warning chain, and features with no server counterpart either throw
 * S1C00 or return a fixed value.
 */
package ibi.jlink;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class EdaConn implements Connection  
{
// Class Data
  protected EdaScb scb;
  /**
   * Holds the tracing switches and the callback; unlike scb, this reference is kept after close.
   */
  protected EdaEid eid;
  /**
   * Set only by close; isClosed does not read it and asks the scb instead.
   */
  protected boolean  closed   = false;
  protected final String closedS = "attempted to use closed connection";
  /**
   * Only stored and reported; nothing is sent to the server when it changes.
   */
  protected boolean  readOnly = false;
  /**
   * Head of the warning chain; later warnings are appended with setNextWarning until clearWarnings
   * empties it.
   */
  protected SQLWarning sqlWarning;

  /*
   *  Class EdaScb is used internally to talk to the server. To get a JDBC
   *  connection:
   *  
   *  Class.forName("ibi.jlink.EdaDriver");
   *  Connection connection = DriverManager.getConnection("jdbc:jlink:...", "userid", "password");
   */
  protected EdaConn(EdaEid eid, EdaScb scb)
  {
    // EdaDriver.connect passes an scb whose connect call has already succeeded.
    this.eid = eid;
    this.scb = scb;
  }


  public void clearWarnings() throws SQLException
  {
    sqlWarning = null;
  }

  public void close() throws SQLException
  {
    if(eid.fTrace)
      eid.traceEntry("conn.close()");
    // A second close finds scb null, skips the disconnect and only sets the flags again.
    if(scb != null)
    {
      try
      {
        // If xconnect throws, the exception leaves before closed is set, so the connection still
        // counts as open.
        scb.xconnect();
      }
      catch(EdaException e)
      {
        throw e;
      }
    }
    closed = true;
    // With scb gone, isClosed returns true and isValid returns false.
    scb = null;
    if(eid.fTrace)
      eid.traceExit("conn.close()");
  }
  
  public void commit() throws SQLException
  {
   if(closed)
    throw new SQLException(closedS, "HY010");
    
    try
    {
      // An EdaException from the scb is passed on unchanged.
      scb.commit();
    }
    catch(EdaException e)
    {
      throw e;
    }
  }
       
  public Statement createStatement() throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");

    EdaStatement stmt;
    stmt = scb.createStatement();
    // Links the statement back to this connection before it is handed out.
    stmt.setConnection(this);
    return stmt;
  }
  
  //
  //Only forward-only, read-only result sets are supported; any other
  //type or concurrency adds a warning.
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    // The statement is created first, so a closed connection throws before any warning is added.
    Statement st = createStatement();

    // For example, TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY still yields an ordinary
    // statement, and one warning is appended.
    if( resultSetType != ResultSet.TYPE_FORWARD_ONLY ||
        resultSetConcurrency != ResultSet.CONCUR_READ_ONLY )
    {
      SQLWarning w = new SQLWarning("Not supported by Eda driver",
                                    "S1C00",
                                    Eda.UNAVAILABLE_FUNCTION);
      if( sqlWarning == null )
        sqlWarning = w;
      else
        sqlWarning.setNextWarning(w);
    }

    return st;
  }
  
  public Statement createStatement(int resultSetType, 
                                   int resultSetConcurrency,
                                   int resultSetHoldability) throws SQLException
  {
  	// Holdability is ignored.
  	return createStatement(resultSetType, resultSetConcurrency);
  }
  
  public boolean getAutoCommit() throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");
  
     // The flag lives on the scb, where setAutoCommit writes it.
     return scb.fAutoCommit; 
  }
       
  public String getCatalog() throws SQLException
  {
    return null;
  }
  
  public DatabaseMetaData getMetaData() throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");
    
    // Each call builds a new metadata object with its own statement from the scb.
    EdaDBMeta dbm = new EdaDBMeta(scb, scb.createStatement());
    dbm.setConnection(this);
    return dbm;
  }
  
  public int getTransactionIsolation() throws SQLException
  {
    // Fixed value; setTransactionIsolation ignores its argument.
    return Connection.TRANSACTION_READ_UNCOMMITTED;
  } 

  public Map	getTypeMap()
                    throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }
  
  public SQLWarning getWarnings() throws SQLException
  {
    return sqlWarning;
  }
    
  public boolean isClosed() throws SQLException
  {
    // Reports closed when the scb's pcb has an empty scb list, even if close was never called
    // here.
    if(scb != null)
      return (scb.pcb.scbList.size() ==0);
    else
      return true;
  }
     
  public boolean isReadOnly() throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");
    
    return readOnly;
  }
  
  public String nativeSQL(String sql) throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");
    
    // sql is passed through unchanged.
    return sql;
  }
       
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");

    try
    {
      // A session with an engine number above zero cannot take callable statements; this
      // SQLException is not an EdaException, so it passes the catch below unchanged.
      if(scb.engineNumber > 0)
        throw new SQLException("Can't prepare a callable statement to an engine", "00000", Eda.UNAVAILABLE_FUNCTION);

      EdaCallableStatement st = scb.prepareCall(sql);
      st.setConnection(this);
      return st;
    }
    catch(EdaException e)
    {
      // Only the message of the EdaException is kept, with SQLSTATE 00000.
      throw new SQLException(e.getMessage(), "00000");
    }
  }

  public CallableStatement prepareCall(String sql,
                                       int resultSetType,
                                       int resultSetConcurrency) throws SQLException
  {
    CallableStatement st = prepareCall(sql);

    // The same warning rule as createStatement applies to the returned callable statement.
    if( resultSetType != ResultSet.TYPE_FORWARD_ONLY ||
        resultSetConcurrency != ResultSet.CONCUR_READ_ONLY )
    {
      SQLWarning w = new SQLWarning("Not supported by Eda driver",
                                    "S1C00",
                                    Eda.UNAVAILABLE_FUNCTION);
      if( sqlWarning == null )
        sqlWarning = w;
      else
        sqlWarning.setNextWarning(w);
    }

    return st;
  }

  public CallableStatement prepareCall(String sql,
                                       int resultSetType,
                                       int resultSetConcurrency,
                                       int resultSetHoldability) throws SQLException
  {
    return prepareCall(sql, resultSetType, resultSetConcurrency);
  }
  
  public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException
  {
    // The requested column names are ignored.
    return prepareStatement(sql);
  }
  
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException
  {
    // The requested column indexes are ignored.
    return prepareStatement(sql);
  }
  
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");

    EdaPreparedStatement pstmt;
    pstmt = scb.createPreparedStatement();
    // Preparing comes before setConnection, so a statement whose SQL fails to prepare is never
    // handed out.
    pstmt.prepare(sql);
    pstmt.setConnection(this);
    return pstmt;
  }
  
  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType, 
                                            int resultSetConcurrency)
                           throws SQLException
  {
    PreparedStatement pst = prepareStatement(sql);

    if( resultSetType != ResultSet.TYPE_FORWARD_ONLY ||
        resultSetConcurrency != ResultSet.CONCUR_READ_ONLY )
    {
      SQLWarning w = new SQLWarning("Not supported by Eda driver",
                                    "S1C00",
                                    Eda.UNAVAILABLE_FUNCTION);
      if( sqlWarning == null )
        sqlWarning = w;
      else
        sqlWarning.setNextWarning(w);
    }

    return pst;
  }
  
  public void rollback() throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");
    
    try
    {
      scb.rollback();
    }
    catch(EdaException e)
    {
      throw e;
    }
  }
   
  public void setAutoCommit(boolean fAutoCommit) throws SQLException
  {
    if(closed)
      throw new SQLException(closedS, "HY010");
  
     // Only the flag on the scb changes here; no command is sent.
     scb.fAutoCommit = fAutoCommit; 
  }
    
  //
  //Set the driver callback.
  //note: not a standard method of interface Connection.
  //
  public final void setCallback(EdaCallback cb)
  {
    // Passes the callback to the eid shared with the driver, which first set it to a JdbcCallback.
    eid.setCallback(cb);
  }

  public void setCatalog(String catalog) throws SQLException
  {
    return;
  }
  
  public void setReadOnly(boolean readOnly) throws SQLException
  {
    // Unlike isReadOnly, this does not check closed.
    this.readOnly = readOnly;
  }
    
  public void setTransactionIsolation(int level) throws SQLException
  {
    return;
  } 

  public void setTypeMap(Map map) throws SQLException
  {
   throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }
  
  /**
   * Leaves eid and scb null, so anything using this must supply them before calling methods that
   * read them.
   */
  protected EdaConn(){}

  //
  //send a generated XA sequence to the server.
  //
  protected void sendXACommand(String xaStream) throws SQLException
  {
    // The XA text goes to the pcb reached through the scb.
    scb.getPcb().sendXA(xaStream);
  }

  public int getHoldability() throws SQLException {
      // Savepoints and holdability are not supported: the setters below do nothing and
      // setSavepoint returns null.
      return 0;
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
      
  }

  public Savepoint setSavepoint() throws SQLException {
      return null;
  }

  public void setHoldability(int holdability) throws SQLException {
      
  }

  public Savepoint setSavepoint(String name) throws SQLException {
      return null;
  }

  public void rollback(Savepoint savepoint) throws SQLException {
	  
  }

public PreparedStatement prepareStatement(String sql, 
	    int resultSetType, 
	    int resultSetConcurrency, 
	    int resultSetHoldability) throws SQLException {
	// Type, concurrency and holdability are all ignored, so unlike the three-argument form no
	// warning is added.
	return prepareStatement(sql);
}

public PreparedStatement prepareStatement(String sql, 
	int autoGeneratedKeys) throws SQLException {
	return prepareStatement(sql);
	}

  public Clob createClob() throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public Blob createBlob() throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public NClob createNClob() throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public SQLXML createSQLXML() throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  //
  //valid while the connection is open and its link has not failed.
  //
  public boolean isValid(int timeout) throws SQLException
  {
    // The timeout is not used; the answer comes only from local state, and no scb, no pcb, or a
    // pcb state of 4 or 7 gives false.
    return scb != null && scb.pcb != null && scb.pcb.state != 4 && scb.pcb.state != 7;
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    // No per-property failure map is supplied.
    throw new SQLClientInfoException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION, null);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    throw new SQLClientInfoException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION, null);
  }

  public String getClientInfo(String name) throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public Properties getClientInfo() throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  //
  //schemas are left alone, as catalogs are.
  //
  public void setSchema(String schema) throws SQLException
  {
    // Ignored, as setCatalog is; getSchema always answers null.
    return;
  }

  public String getSchema() throws SQLException
  {
    return null;
  }

  public void abort(Executor executor) throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public int getNetworkTimeout() throws SQLException
  {
    // No network timeout is kept, so 0 is reported.
    return 0;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // For example, unwrap(EdaConn.class) returns this object, giving access to setCallback.
    if(iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }
}
