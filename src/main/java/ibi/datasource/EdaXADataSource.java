package ibi.datasource;

import ibi.jdbc.EdaDriver;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * This class defines datasource objects for which a source of connections will be
 * obtained.
 */
public class EdaXADataSource implements XADataSource, Serializable{
  /*
   * Instance fields
   */

  // The EDA JDBC driver
  Driver    driver           = null;

  // A client supplied reference for this object.
  private String      dataSourceName	= "";
  
  // User friendly description of purpose of this DataSource.
  private String      description	= "";

  // Java format JDBC url
  private String      url		= "";

  // EDA server name
  private String 	edaServer 	= "EDASERVE";

  // EDA userid
  private String      userid		= "";

  // EDA password
  private String      password	= "";

  // Defines the PrintWriter to which driver messages, if enabled, are
  // written.
  private PrintWriter log		= null;

  // Maximum number of seconds to wait for a connection. Default is 0.
  private int         timeout	= 0;

  // Temporary stuff used as globals for getConnectionInTime thread
  Connection connection = null;
  SQLException ee = null;
  String turl = null;
  Properties tprop = null;

  // end of instance fields

  /**
   * Constructor name is same as class name
   * @exception SQLException	Thrown if instantiation unable to create driver
   */
  public EdaXADataSource() throws SQLException {
     driver = new EdaDriver();
  } // <CTOR>EdaXADataSource

  /*
   * Layer to allow driver connect and log into the eda server and allow
   * slow drivers to terminate on request
   * @param turl	Proposed driver url
   * @param tprop		Properties object property set for the driver
   * @returns			A connection, or null if none arrived in time
   * @exception SQLException	Normally indicates that connection attempt
   * 				failed.
   */
  synchronized Connection getConnectionInTime(String turl,
	Properties tprop) throws SQLException {
      connection = null;
      ee = null;

      // These must be accessible to thr inner class thread code.
      this.turl = turl;
      this.tprop = tprop;

      // Connect in a separate thread so a hanging driver can be abandoned.
      Thread thr = new Thread() {
      	 public void run() {
	    try {
		connection = driver.connect(turl, tprop);
	    }
	    catch (SQLException e) {
		// driver may have got the pssword wrong, etc.
		ee = e;
	    }
	 }
      };
      thr.start();

      // Now wait up to timeout seconds for the thread to end
      try {
         thr.join( 1000*timeout);
      }

      catch (InterruptedException e) {
      }

      // The thread set connection or ee; neither if the driver hung.
      if (ee != null) {
	   throw ee;
      }
      return connection;

  } // getConnectionInTime

  /**
   * Gets the client supplied reference for this object.
   * @return String	client supplied data source name; default is ""
   */
   public String getDataSourceName() {
      return(dataSourceName);
   } // getDataSourceName

  /**
   * Gets the user friendly description of purpose of this DataSource.
   * @return String	description; default is ""
   */
   public String getDescription() {
      return(description);
   } // getDescription

  /**
   * Gets the EDA server name to be used when connecting to the EDA server.
   * @return String	server name; default is "EDASERVE"
   */
   public String getEdaServer() {
      return(edaServer);
   } // getEdaServer

  /**
   * The maximum number of seconds to wait for a connection to
   * be established
   * @returns		Timeout in seconds; default is 0
   * @throws SQLException	Required by DataSource interface but never
   *				thrown
   */
   public int getLoginTimeout() throws SQLException {
      return timeout;	
   } // getLoginTimeout

  /**
   * The log writer used for driver logging
   * @returns		PrintWriter object; default is null
   * @throws SQLException	Required by DataSource interface but never
   *				thrown
   */
   public PrintWriter getLogWriter() throws SQLException {
      return log;	
   } // getLogWriter

  /**
   * Gets the EDA password to be used when connecting to the EDA server.
   * @return String	password within server; default is ""
   */
   public String getPassword() {
      return(password);
   } // getPassword

  /**
   * Gets the URL used for this EDA JDBC driver and accepted by same.
   * @return String	URL for driver; default is ""
   */
   public String getUrl() {
      return(url);
   } // getUrl

  /**
   * Gets the EDA userid to be used when connecting to the EDA server.
   * @return String	userid; default is ""
   */
   public String getUserid() {
      return(userid);
   } // getUserid

  /**
   * Opens a new XA connection using the configured URL and user credentials.
   * @return XAConnection	a new connection, with auto-commit off and
   * serializable isolation
   */
   public XAConnection getXAConnection() throws SQLException {
      Properties properties = new Properties();
      properties.put("SERVER", edaServer);
      properties.put("USER", userid);
      properties.put("PSWD", password);

      EdaXAConnection xacon
	 = new EdaXAConnection(driver, url, properties, log);

      // Enforce the transaction settings the XA connection needs.
      if (xacon != null) {
         xacon.setAutoCommit(false);
	 xacon.setTransactionIsolation(
		java.sql.Connection.TRANSACTION_SERIALIZABLE);
      }

      return xacon;
   } // getXAConnection

  /**
   * Opens a new XA connection using the configured URL and the given
   * user credentials.
   * @return XAConnection	a new connection, with auto-commit off and
   * serializable isolation
   */
   public XAConnection getXAConnection(String user, String password)
      throws SQLException {
        Properties properties = new Properties();
    	properties.put("SERVER", edaServer);
    	properties.put("USER", user);
    	properties.put("PSWD", password);

	EdaXAConnection xacon
	   = new EdaXAConnection(driver, url, properties, log);

	// Enforce the transaction settings the XA connection needs.
	if (xacon != null) {
           xacon.setAutoCommit(false);
	   xacon.setTransactionIsolation(
		java.sql.Connection.TRANSACTION_SERIALIZABLE);
	}
	return xacon;
   } // getXAConnection

  /*
   * Set methods which correspond on a one-to-one basis with get methods
   * above.
   */

   /**
    * Data source name. Changing this changes nothing but comes handy if
    * you want a way to version a datasource.
    * @return void
    */
   public void setDataSourceName(String dataSourceName) {
      this.dataSourceName = dataSourceName;
   } // setDataSourceName

   /**
    * Description. Changing this changes nothing but comes handy if
    * you want a way to describe purpose of a datasource to users of it.
    * @return void
    */
   public void setDescription(String description) {
      this.description = description;
   } // setDescription

   /**
    * The EDA server name used when connecting.
    * @return void
    */
   public void setEdaServer(String edaServer) {
      this.edaServer = edaServer;
   } // setEdaServer

   /**
    * Timeout.
    * @param int secs	Maximum time in seconds to wait for first connect to
    * 		to succeed
    * @return void
    * @throws SQLException Required by DataSource interface but never
    * 		thrown
    */
   public void setLoginTimeout(int secs) throws SQLException {
      this.timeout = secs;
   } // setLoginTimeout

   /**
    * Log writer. Defaults to null.
    * @return void
    */
   public void setLogWriter(PrintWriter log) throws SQLException {
      this.log = log;
   } // setLogWriter

   /**
    * Password for the EDA server id.
    * @param password	EDA server password
    * @return void
    */
   public void setPassword(String password) {
      this.password = password;
   } // setPassword

   /**
    * URL, supplied to the JDBC driver.
    * @param url	as accepted by the driver
    * @return void
    */
   public void setUrl(String url) {
      this.url = url;
   } // setUrl

  /**
   * EDA server id used when connecting.
   *
   * @param  userid EDA server id
   * @return void
   */
   public void setUserid(String userid) {
      this.userid = userid;
   } // setUserid

  /**
   * The data source does not log through java.util.logging.
   * @throws SQLFeatureNotSupportedException	always
   */
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException("Not supported by Eda driver",
	 "S1C00", ibi.jlink.Eda.UNAVAILABLE_FUNCTION);
   } // getParentLogger
}  // EdaXADataSource
