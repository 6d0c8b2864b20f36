/*
 * Wraps a DataSource, found through JNDI or built from a URL with credentials, and runs one
 * request of four kinds over a fresh connection. The kinds are SQL, RPC, a FOCUS procedure, or a
 * plain statement. setRequest stores the request and, while automaticExecuted is true (the
 * default), executes it at once; otherwise the caller must call executeRequest. executeRequest
 * copies the results into a CachedRowSet that stays readable after the connection closes, so a JSP
 * can render it later, and resultReady gates getResultHtmlTable.
 */
package ibi.web;

import ibi.datasource.DataSourcePool;
import ibi.datasource.EdaDataSource;
import ibi.jlink.EdaStatement;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class EdaWebAccessBean {
  private DataSource ds;
  private String fieldUrl = "";
  private String fieldUser = "";
  private String fieldPassword = "";
  private String fieldJdniDSName  = "";
  /**
   * Request type codes; setRequest rejects any value outside 1 to 4.
   */
  final public static int EDA_SQL = 1;
  final public static int EDA_RPC = 2;
  final public static int EDA_FEX = 3;
  final public static int EDA_TP  = 4;
  int     requestType;
  String  request;
  /**
   * While true, setRequest and setRequestNoReturn execute immediately.
   */
  boolean automaticExecuted = true;
  boolean resultReady = false;

  Connection con;
  CachedRowSet resultRowSet;

  public EdaWebAccessBean(String theJndiDSName) throws SQLException {
    super();
    fieldJdniDSName = theJndiDSName;
    try {
      Context c = new InitialContext();
      // Only a NamingException is turned into an SQLException; a bound object of another type
      // fails the cast with ClassCastException.
      ds = (DataSourcePool)c.lookup(fieldJdniDSName);
   } catch (NamingException ne) {
     throw new SQLException("Couldn't locate DataSource by "+fieldJdniDSName);
   }
  }

  public EdaWebAccessBean(String url, String userid, String password) throws SQLException  {
    super();
    fieldUrl = url;
    fieldUser = userid;
    fieldPassword = password;
    // No connection is opened here; the settings are used when executeRequest calls getConnection.
    EdaDataSource eds = new EdaDataSource();
    eds.setUrl(fieldUrl);
    eds.setUserid(fieldUser);
    eds.setPassword(fieldPassword);
    ds = eds;
  }
  
  public boolean executeRequest() throws SQLException {
     // A new connection per call, closed in the finally block, so afterwards only the cached copy
     // of the results remains.
     con = ds.getConnection();
     Statement stmt = null;
     try {
     stmt = con.createStatement();
     // SQL, RPC and FEX call EdaStatement methods, so the connection must come from the EDA
     // driver; TP uses standard execute.
     if (requestType == EDA_SQL) 
        ((EdaStatement)stmt).sql(request);
     else if (requestType == EDA_RPC) 
        if (request.length() <= 80)
          ((EdaStatement)stmt).rpc(request);
        else {
          int idx = request.indexOf(" ");
          ((EdaStatement)stmt).rpc(request.substring(0,idx), request.substring(idx+1));      
         }
     else if (requestType == EDA_FEX) 
       ((EdaStatement)stmt).focus(makeStringArray(request));
     else if (requestType == EDA_TP) 
        stmt.execute(request);
    // populate copies every row into memory so the data outlives the connection closed below.
    resultRowSet = RowSetProvider.newFactory().createCachedRowSet();
    resultRowSet.populate(stmt.getResultSet());
     } finally { // also when the request failed
       try { if (stmt != null) stmt.close(); }
       finally { con.close(); }
     }
    // Reached only after population succeeds, so any exception leaves resultReady false.
    resultReady = true;
    return true;
  }
  
  public boolean executeRequestNoReturn() throws SQLException {
     con = ds.getConnection();
     Statement stmt = null;
     try {
     stmt = con.createStatement();
     if (requestType == EDA_SQL) 
        ((EdaStatement)stmt).sql(request);
     else if (requestType == EDA_RPC) 
        if (request.length() <= 80)
          ((EdaStatement)stmt).rpc(request);
        else {
          int idx = request.indexOf(" ");
          ((EdaStatement)stmt).rpc(request.substring(0,idx), request.substring(idx+1));      
         }
     else if (requestType == EDA_FEX) 
       ((EdaStatement)stmt).focus(makeStringArray(request));
     else if (requestType == EDA_TP) 
        stmt.execute(request);
     stmt.getUpdateCount(); // reads the answer: a failed request throws
     } finally { // also when the request failed
       try { if (stmt != null) stmt.close(); }
       finally { con.close(); }
     }
    return true;
  }

   public boolean getAutomaticExecuted() {
    return automaticExecuted;
  }

  public String getJdniDSName() {
    return fieldJdniDSName;
  }

  public String getPassword() {
    return fieldPassword;
  }

    /**
     * Builds a header of column names and one row per record using getString, where SQL NULL
     * prints as "null". beforeFirst rewinds the cursor so the table can be built again; an
     * SQLException yields a one-cell table holding the message.
     */
    public String getResultHtmlTable()  {
     if (!resultReady || resultRowSet == null)
        return null;
     StringBuffer res = new StringBuffer("<TABLE border=\"1\">\n");
     try {
       ResultSetMetaData md = resultRowSet.getMetaData();
       int howMany = md.getColumnCount();
       res.append("<TR>\n");
       for (int i=1;i<=howMany;i++) 
          res.append("<TH>"+md.getColumnName(i)+"</TH>\n");
       res.append("</TR>\n");
       while (resultRowSet.next()){
          res.append("<TR>\n");
          for (int i=1;i<=howMany;i++) 
             res.append("<TD>"+resultRowSet.getString(i)+"</TD>\n");
          res.append("</TR>\n");
       }  
       resultRowSet.beforeFirst();
       res.append("</TABLE>\n");
    } catch (SQLException sqe){
       return "<TABLE><TR><TD>"+sqe.getMessage()+"</TD></TR></TABLE>";
    }
    return res.toString();
  }
      

  public CachedRowSet getResultRowSet() {
     return resultRowSet;
  }

  public String getUrl() {
    return fieldUrl;
  }

  public String getUser() {
    return fieldUser;
  }

  public boolean isReaultReady() {
    return resultReady;
  }

  /**
   * Splits FOCUS procedure text into lines; consecutive newlines yield no empty entries, so
   * "A\n\nB" gives ["A", "B"].
   */
  String[] makeStringArray(String lines) {
    StringTokenizer tk=new StringTokenizer(lines, "\n");
    int i=tk.countTokens();
    String[] res = new String[i];
    i=0;
    while (tk.hasMoreTokens())
      res[i++] = tk.nextToken();
    return res;
  }
  public void setautomaticExecuted(boolean newAutomaticExecuted) throws SQLException {
    automaticExecuted = newAutomaticExecuted;
  }

  /**
   * An invalid type returns false and changes nothing; a valid one clears resultReady so an older
   * result is not shown as current.
   */
  public boolean setRequest(String theRequest, int theRequestType) throws SQLException { 
    if (theRequestType < EDA_SQL || theRequestType > EDA_TP)
      return false;
    request = theRequest;
    requestType = theRequestType;
    resultReady = false;
    if (automaticExecuted)
       return executeRequest();
    return true;
  }
  
  /**
   * Same checks, but it executes through executeRequestNoReturn, which never sets resultReady or a
   * new row set.
   */
  public boolean setRequestNoReturn(String theRequest, int theRequestType) throws SQLException { 
    if (theRequestType < EDA_SQL || theRequestType > EDA_TP)
      return false;
    request = theRequest;
    requestType = theRequestType;
    resultReady = false;
    if (automaticExecuted)
       return executeRequestNoReturn();
    return true;
  }
 
  public String toString() {
     return super.toString();
  }
}
