package ibi.datasource;

import ibi.jdbc.EdaDriver;
import ibi.jlink.Eda;
import ibi.jlink.Jdbc2Callback;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The EdaDataSource class is a reference implementation of the
 * DataSource interface that can be used to access data through
 * EDASQL drivers.
 */
public class EdaDataSource implements javax.sql.DataSource, java.io.Serializable {

    Driver driver = null;

    /** The Java Naming and Directory Interface (JNDI) name of the EDA
     *  DataSource (EdaDataSource) object when it is in a JNDI repository.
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

    /** The user id to log into the rdbms database.
     */
    private String userid = "";

    /** The password associated with the id above.
     */
    private String password = "";

    /** A PrintWriter
     */
    private PrintWriter log = null;

    /** The timeout value for connectivity in seconds.
     */
    private int timeout = 0;

    Connection connection = null;
    SQLException ee = null;
    String turl = null;
    Properties tprop = null;

    /** Construct a new EDA Data source instance.
     */
    public EdaDataSource() throws SQLException {
        this.driver = new EdaDriver();
    }

    /** Returns a connection using the default user identification.
     * @return An open logical connection to the EDASQL database.
     * @exception java.sql.SQLException Connection has timed out or a
	 *  problem occurs during setting properties or obtaining a
     *  new connection.
     */
    public Connection getConnection() throws SQLException {
        Connection con = null;
        Properties prop = new Properties();

        prop.put("SERVER", this.edaServer);
        prop.put("USER", this.userid);
        prop.put("PSWD", this.password);
        if (this.log != null)
            prop.put("TRACE", "1234");

        if (this.timeout != 0)
            con = getConnectionInTime(url, prop);
        else
            con = this.driver.connect(url, prop);

        if (this.log != null && con != null && con instanceof ibi.jlink.EdaConn)
            ((ibi.jlink.EdaConn)con).setCallback(new Jdbc2Callback(this.log));

        return con;
    }

    /** Returns a connection to the database to which this DataSource
	 *  object represents using the user id and password specified.
     * @param user The user id.
     * @param password The user's password.
     * @return An open logical connection to the EDASQL database.
     * @exception java.sql.SQLException Logon failure or a
	 *  problem occurs during properties setup or obtaining a
	 *  new connection.
     * @see #getConnection()
     */
    public Connection getConnection(String user, String password)
            throws SQLException {
        Connection con = null;
        Properties prop = new Properties();

        prop.put("SERVER", this.edaServer);
        prop.put("USER", user);
        prop.put("PSWD", password);
        if (this.log != null)
            prop.put("TRACE", "1234");

        if (this.timeout != 0)
            con = getConnectionInTime(url, prop);
        else
            con = this.driver.connect(url, prop);

        if (this.log != null && con != null)
            ((ibi.jlink.EdaConn)con).setCallback(new Jdbc2Callback(this.log));

        return con;
    }

    /** Returns a connection that will timeout after some given seconds.
     * @param url The JDBC URL
     * @param prop Connectivity properties
     * @return Connection
     * @exception java.sql.SQLException Connection has timed out or a
     *  problem occurs obtaining the connection.
     */
    synchronized Connection getConnectionInTime(String url, Properties prop)
            throws SQLException {
        this.connection = null;
        this.ee = null;

        this.turl = url;
        this.tprop = prop;
        EdaDataSourceConnectThread t = new EdaDataSourceConnectThread(this);
        t.start();
        try {
            t.join(timeout * 1000);
        } catch (InterruptedException e) {
        }
        synchronized (t) { // a connection that comes after this is closed
            t.abandoned = true;
        }
        if (this.ee != null)
            throw this.ee;
        return this.connection;
    }

    /** Retrieves the name of the data source as an String.
     * @return The DataSource Name.
     */
    public String getDataSourceName() {
        return this.dataSourceName;
    }

    /** Description of the data source.
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /** Returns the selected EDA Server defined on the TCP/IP Services 
	 *  Database inventory as an String.  The EDASQL Server is used to 
	 *  route client requests to the appropriate RDBMS or to an RDBMS 
	 *  through the appropriate EDASQL provider.
     * @return edaServer
     */
    public String getEdaServer() {
        return edaServer;
    }

    /** Returns the login timeout in seconds.
     * @return The getLoginTimeout.
     */
    public int getLoginTimeout() throws SQLException {
        return this.timeout;
    }

    /** Retrieves the log writer for the current log stream or object.
     * @return String The PrintWriter containing the trace statements.
     */
    public PrintWriter getLogWriter() throws SQLException {
        return this.log;
    }

    /** Retrieves the password used to create a connection.
     * @return String The password of the current user.
     */
    public String getPassword() {
        return this.password;
    }

    /** The URL used to uniquely locate a specific EDASQL Database Server.
     * @return String The DSN name containing protocol, endpoint, and source.
     */
    public String getUrl() {
        return this.url;
    }

    /** The name of the user for a valid user log on attempt.  Returns the 
	 * current user name.
     * @return String The current user id.
     */
    public String getUserid() {
        return this.userid;
    }

    /** Names the data source used by this Database class.
     * @param dataSourceName The name of the current Data Source.
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /** Used to identify the current DBMS resource in terms of application 
	 *  specific  information.
     * @param description  Provides a detailed description of the data source.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /** The EDA server used by the client.
     * @param edaServer The EdaServer name.
     */
    public void setEdaServer(String edaServer) {
        this.edaServer = edaServer;
    }

    /** The Maximum time in seconds that can elapse when connecting to the
	 *  database.
     * @param seconds The number of seconds given a timeout.
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        this.timeout = seconds;
    }

    /** Setting the log writer for the data source.
     * @param out PrintWriter containing the captured trace statements.
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.log = out;
    }

    /** The password for the current user's log on attempt.
     * @param password The current user password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /** The connect url used in the database connection.
     * @param url  The DSN name containing protocol, endpoint, and source.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /** The name of the user for a valid user log on attempt.
     * @param userid The current user id.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /** The data source does not log through java.util.logging.
     * @exception java.sql.SQLFeatureNotSupportedException always.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
    }

    /** Returns this data source if it implements the interface.
     * @param iface The interface.
     * @exception java.sql.SQLException It does not.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
    }

    /** Tells whether this data source implements the interface.
     * @param iface The interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
