/*
 * JDBC Driver that registers one instance with DriverManager when the class is loaded and accepts
 * URLs beginning "jdbc:eda:" or "jdbc:jlink:", in any letter case. connect builds an EdaEid with a
 * JdbcCallback, turns multiplexing off, applies trace levels when a DriverManager log stream is
 * set, connects an EdaScb and wraps the pair in an EdaConn. getPropertyInfo reports which of
 * server, userid and password are still absent.
 */
package ibi.jlink;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class EdaDriver implements Driver
{
  /**
   * Nothing in this class sets these to true, so connect passes false for each level.
   */
  private boolean traceLevel1=false, traceLevel2=false, traceLevel3=false, traceLevel4=false;
  
  public EdaDriver() throws SQLException { }

  public boolean acceptsURL(String urlString) throws SQLException
  {
    boolean ret = false;

    if(urlString == null)
      return false;

    String url = urlString.toLowerCase();

    if(url.startsWith("jdbc:eda:"))
      ret = true;
    else if(url.startsWith("jdbc:jlink:"))
      ret = true;

    int p = url.indexOf("trace=");
    // The URL is lowercased, so "TRACE=2" also prints; "trace=" must sit past position 1 and
    // "trace=0" must not appear anywhere.
    if((p > 1) && (url.indexOf("trace=0") == -1))
      System.out.println("Eda driver debug: acceptsURL ( "+urlString+") returns " + ret);

    return ret;
  }
  
  public Connection connect(String url, Properties prop) throws SQLException
  { 
    EdaScb scb;

    String eurl=null;
    if(url == null)
    {
      // A null URL with a SERVER or server property still connects as "jdbc:eda:"; otherwise eurl
      // stays null and connect returns null.
      if((prop != null) && ((prop.get("SERVER") != null) || (prop.get("server") != null)))
        eurl = "jdbc:eda:";
    }
    else
      eurl = url;

    if(!acceptsURL(eurl))
    {
      return null;
    }

    EdaEid eid;
    try
    {
      eid = new EdaEid(new JdbcCallback());
      eid.isJDBC=true;
      eid.setMultiplexing(false);

      if(DriverManager.getLogStream() != null)
	{
	  eid.setTrace(1, traceLevel1);
	  eid.setTrace(2, traceLevel2);
	  eid.setTrace(3, traceLevel3);
	  eid.setTrace(4, traceLevel4);
	}

      // The scb gets the properties and URL; the three trailing arguments are passed as null.
      scb = new EdaScb(eid);

      scb.connect(prop, eurl, null, null, null);
    }
    catch(EdaException e)
    {
      // The stack trace is printed, then the error is rethrown with its XOPEN state and status.
      e.printStackTrace();
      throw new SQLException(e.getMessage(), e.getXopen(), e.getStatus());
    } 
    return  new EdaConn(eid, scb);
   }
   
  protected void finalize() throws Throwable
  {
    // Removes this instance from DriverManager when it is finalized.
    DriverManager.deregisterDriver(this);
    super.finalize();
  }
  
  public int getMajorVersion()
  {
    return 7;
  }
  
  public int getMinorVersion()
  {
    return 1;
  }
  
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) 
                                              throws SQLException
  {
    boolean fServer = false, fPassword = false, fUserid = false;
    int     nWanted = 0, i;
    final String server = "server";
    final String password = "password";
    final String userid = "userid";
    final String user = "user";
    DriverPropertyInfo dres[];

     
    // info must be non-null, as getProperty is called on it directly.
    if(info.getProperty(server) != null)
      fServer = true;
    if(info.getProperty(password) != null)
      fPassword = true;
    if(info.getProperty(userid) != null)
      fUserid = true;
    // user names the user id as well
    if(!fUserid)
    {
      fUserid = info.getProperty(user) != null;
    }

    if(!fServer) nWanted++;
    if(!fUserid) nWanted++;
    if(!fPassword) nWanted++;
    // Returns null rather than an empty array when nothing is missing.
    if(nWanted == 0) return null;
    
    dres = new DriverPropertyInfo[nWanted];
    i = 0;
    // Order is fixed: server, userid, password. For example, info holding only "user" gives
    // [server, password].
    if(!fServer)
      dres[i++] = new DriverPropertyInfo(server, "");
    if(!fUserid)
      dres[i++] = new DriverPropertyInfo(userid, "");
    if(!fPassword)
      dres[i++] = new DriverPropertyInfo(password, "");

    return dres;
  }
  
  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
  }
 
  static
  {
    try
    {
      // Any failure to register is swallowed, so loading the class still succeeds.
      DriverManager.registerDriver(new EdaDriver());
    }
    catch(Exception e)
    {
    }
  }

}
