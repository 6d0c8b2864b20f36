package ibi.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The EdaCPDataSource class is a reference implementation of the
 * ConnectionPoolDataSource interface that can be used to access data
 * through EDASQL drivers.
 */
public class EdaCPDataSource implements
        javax.sql.ConnectionPoolDataSource, java.io.Serializable {

    Driver driver = null;

    /** The Java Naming and Directory Interface (JNDI) name of the EDA
     *  DataSource (EDA_CPDataSource) object when it is in a JNDI repository.
     *  This name would be mapped to the object matching the name.
     */
    private String dataSourceName = "";

    /** Represents a detailed description of the EDASQL Database.
     */
    private String description = "";

    /** The JDBC url to be used to access the database by
	 *  setting the protocol, endpoint, and database.
     */
    private String url = "";

    /** The server the system is connected to.
     *  This name is resolved to a unique port number in the TCP/IP 
	 *  Service Database Inventory.
     */
    private String edaServer = "EDASERVE";

    /** The id of the user to log into the DBMS.  In certain credential
	 *  sources, this attribute may not apply.
     */
    private String userid = "";

    /** The password associated with the id above.  The password, in concert with
	 *  the id attribute, validates the identity of the caller for accessing the DBMS
	 *  and the databases.
     */
    private String password = "";

    /** A PrintWriter
     */
    private PrintWriter log = null;

    /** The maximum time, in seconds, to wait for a connection if
	 *  data source is not available.
     */
    private int timeout = 0;

    Connection connection = null;
    SQLException ee = null;
    String turl = null;
    Properties tprop = null;

    /** Construct a new EDA Data source instance.
     */
    public EdaCPDataSource() throws SQLException {
        this.driver = new ibi.jlink.EdaDriver();
    }

    /** Returns a connection that will timeout after some given seconds.
     * @return An open logical connection to the EDASQL database.
     * @exception java.sql.SQLException Connection has timed out or a
     *  problem occurs during setting properties or obtaining a
     *  new connection.
     */
    synchronized Connection getConnectionInTime(String url, Properties prop)
    		throws SQLException {
        connection = null;
        ee = null;

        this.turl = url;
        this.tprop = prop;
        Thread t = new EdaCPDataSourceConnectThread(this);
        t.start();
        try {
            t.join(timeout * 1000);
        } catch (InterruptedException e) {
        }
        if (ee != null)
            throw ee;
        return connection;
    }

    /** Retrieves the name of the data source as an String.
     * @return the Data Source name
     */
    public String getDataSourceName() {
        return dataSourceName;
    }

    /** Retrieves the description of the data source as an String.
     * @return the description.
     */
    public String getDescription() {
        return description;
    }

    /** Returns the selected EDASQL server as an String.  The EDASQL
	 *  Server is used to route client requests to the
	 *  appropriate DBMS databases or to an application through
	 *  an EDASQL Adapter.
     * @return The edaServer.
     */
    public String getEdaServer() {
        return edaServer;
    }

    /** Gets the maximum time in seconds to wait for a connection
	 *  if data source is not available.
     * @return the timeout value.
     */
    public int getLoginTimeout() throws SQLException {
        return timeout;
    }

    /** Retrieves the log writer for this data source.
     * @return the PrintWriter.
     */
    public PrintWriter getLogWriter() throws SQLException {
        return log;
    }

    /** Retrieves the password used to create a connection as an String.
     * @return The database password.
     */
    public String getPassword() {
        return password;
    }

    /** Retrieves a connection to the database to which this DataSource
	 *  object represents using the default user identification.
     * @return The pooled connection object of the EDASQL Database.
     * @exception java.sql.SQLException Logon failure or a
     *  problem occurs during properties setup or obtaining a
     *  new connection.
     * @see #getPooledConnection(java.lang.String user, java.lang.String password)
     */
    public javax.sql.PooledConnection getPooledConnection()
            throws SQLException {
        Properties prop = new Properties();

        prop.put("SERVER", this.edaServer);
        prop.put("USER", this.userid);
        prop.put("PSWD", this.password);

        return new EdaPooledConnection(this.driver, url, prop, this.log);
	}

    /** Retrieves a connection to the database to which this DataSource
	 *  object represents using the user id and password specified.
     * @param user The user id.
     * @param pswd The user's password.
     * @return A pooled connection object of the EDASQL Database.
     * @exception java.sql.SQLException Logon failure or a
     *  problem occurs during properties setup or obtaining a
     *  new connection.
     * @see #getPooledConnection()
     */
    public javax.sql.PooledConnection getPooledConnection(String user,
            String pswd) throws SQLException {
        Properties prop = new Properties();

        prop.put("SERVER", this.edaServer);
        prop.put("USER", user);
        prop.put("PSWD", pswd);

        return new EdaPooledConnection(this.driver, url, prop, this.log);
    }

    /** Returns the url of the data source as an String.
     * @return String URL
     */
    public String getUrl() {
        return url;
    }

    /** Returns the id of the user to connect to the data source as an String.
     * @return String userid
     */
    public String getUserid() {
        return userid;
    }

    /** Sets the name of the data source to be used to locate the data source. This
	 *  name is mapped to an object in the JNDI repository.
     * @param dataSourceName The dataSource Name.
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /** Sets the description of the data source 
     * @param description The description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the EDASQL Server used by the client.
     * @param edaServer The EdaServer name.
     */
    public void setEdaServer(String edaServer) {
        this.edaServer = edaServer;
    }

    /** Sets the maximum time in second that can elapse when connecting 
	 *  to the database.
     * @param seconds The number of seconds given a timeout.
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        this.timeout = seconds;
    }

    /** Sets the log writer for this data source.
     * @param out PrintWriter containing the captured trace statements.
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.log = out;
    }

    /** Sets the password for the current user's log on attempt
     * @param password The password for the current valid user.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /** Sets the connect url used in the database connection.
     * @param url The DSN name containing protocol, endpoint, and source.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /** Sets the name of the user for a valid user log on attempt.
     * @param userid The current user id.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /** The data source does not log through java.util.logging.
     * @exception java.sql.SQLFeatureNotSupportedException always.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not supported by Eda driver", "S1C00", ibi.jlink.Eda.UNAVAILABLE_FUNCTION);
    }
}
