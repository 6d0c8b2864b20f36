package ibi.datasource;

import ibi.jlink.Eda;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * The DataSourcePool class is a reference implementation
 * of DataSource that acts as a connection pool manager.  
 * <p>
 * This is an example to show how to manage connections outside a J2EE container.  
 * It is NOT designed to handle all possible requirement of production operations.  
 * Users are recommended to use it as a base for their customized based on their own
 * application requirements.
 * <p>
 * Note:  this class simply implements the JDBC 2.0 interfaces to be used to support
 * connection pooling.
 */
public class DataSourcePool implements DataSource, 
        ConnectionEventListener, java.io.Serializable {

    /** The JNDI context used to look up data sources.
	 */
    private transient Context ctx = null;

    /** The Java Naming and Directory Interface (JNDI) representation of the Database used to obtain
     *  pooled or nonpooled database connections. The JNDI name is mapped to an object
     *  in the JNDI repository. That object could be an EDASQL pooled or nonpooled data source.
     *  <p>There are two ways you can specify the data source to be used (to set or get properties).
     *  If there is JNDI server configured, it would be the most convenience way to set the data 
     *  source into the JNDI repository and bind it with a JNDI name, then use its name to set/get 
     *  data source properties with this method.  This method provides a way to handle variable
     *  data sources depending on runtime situations.    Otherwise, you can use the
     *  setDataSource method to directly specify an EDASQL object to be used.
     *  @see #setDataSourceName(String dataSourceName)
     */
    private String dataSourceName = "";

    /** The type of the data source. There are three types:  nonpooled EDASQL
     *  connections, ConnectionPoolDataSource, and XADataSource.  The DataSourcePool
     *  class applies to ConnectionPoolDataSource and XADataSource only.
     *  <p>
     *  Set to 1 for ConnectionPoolDataSource; and set to 2 for XADataSource.  Default is 1.
     */
    private int dataSourceType = EDA_CPDS;
    public static final int EDA_CPDS = 1;
    public static final int EDA_XADS = 2;

    /** A detailed description of the objective of this object.
     */
    private String description = "";

    /** The target object.
     */
    private transient Object targetds = null;

    /** The log pintWriter.
     */
    private transient PrintWriter log = null;

    /** The maximum time, in seconds, to wait for a connection 
     *  if data source is not available.
     */
    private int timeout = 0;

    /** The maximum number of opened connections.  Default is 50.
     */
    private int maxOpenCon = 50;

    /** The number of milliseconds that the connection
     *  in the pool remains open.  Default is 10 seconds.
     */
    private int idleTimeInPool = 10000;

    /** The pool of Physical connections without authentication associated.
     */
    private transient Vector noAuthCons;

    /** The pool of Physical connections with authentication associated.
     *  The key is the concatenation of username and password.
     */
    private transient Hashtable authCons;

    /** The current number of opened connections.
     */
    private transient int numOpenCon;

    /** A flag to determine whether connections are checked before
     *  they are passed out to applications.  When this option is
     *  set, the connection health is checked by performing a query
     *  to CARCARCAR user table which normally does not exist.  
     *  If this query returns a SQLException with table not found message, 
     *  the connection is considered healthy; otherwise, it is closed and
     *  another connection is obtained, unless it was a new one.
     *@see #setCheckConnection(boolean)
     */
    private boolean checkConnection = false;

    /** Creates a new instance of DataSourcePool
     */
    public DataSourcePool()
    {
        super();

        init();
    }

    /** Cleanning up the connection pool by closing connections that stay
     *  longer in pool than the period specified by <i>IdleTimeInPoolSec</i>.
     *  The users of this class should call it periodically from a scheduler.
     *@see #setIdleTimeInPoolSec(int)
     */
    public void cleanUp()
    {
        tick();
    }

    /** Returns to the pool when a connections is closed.
     */
    public void connectionClosed(javax.sql.ConnectionEvent event)
    {
        javax.sql.PooledConnection pc = (javax.sql.PooledConnection)event.getSource();
        ((EdaPooledConnection)pc).resetTimestamp();

        String key = ((EdaPooledConnection)pc).getKey();
        if(key != null && ! key.endsWith("|"))
        {
            synchronized(authCons)
            {
                Vector cons = (Vector)authCons.get(key);
                if(cons == null)
                {
                    cons = new Vector();
                    authCons.put(key, cons);
                }
                cons.addElement(pc);
            }
        }
        else
        {
            noAuthCons.addElement(pc);
        }

        PrintWriter traceW = getLogger(targetds);
        if(traceW != null)
        {
            traceW.println("[IBI]Trace:  level 5:  Return the connection " + pc + " to the pool.(" + numOpenCon + ")");
            traceW.flush();
        }
    }

    /** Destroies this connection.
     */
    public void connectionErrorOccurred(javax.sql.ConnectionEvent event)
    {
        javax.sql.PooledConnection pc = (javax.sql.PooledConnection)event.getSource();
        try{
            synchronized(this){
	            numOpenCon--;
            }
            ((EdaPooledConnection)pc).close(true);
        }catch(SQLException e){
            // Does nothing, just give it to gc
        }

        PrintWriter traceW = getLogger(targetds);
        if(traceW != null)
        {
            traceW.println("[IBI]Trace:  level 5:  Destroy the connection " + pc + " from the pool.(" + numOpenCon + ")");
            traceW.flush();
        }
    }

    /** Destroies this object and everything underneath.
     */
    protected void finalize() throws Throwable
    {
        synchronized(noAuthCons)
        {
            for(int i = 0; i < noAuthCons.size(); i++)
            {
                EdaPooledConnection pc = (EdaPooledConnection)noAuthCons.elementAt(i);
                pc.close(true);
            }
            noAuthCons.removeAllElements();
        }

        synchronized(authCons)
        {
            Enumeration e = authCons.elements();

            while(e.hasMoreElements())
            {
                Vector cons = (Vector)e.nextElement();
                for(int i = 0; i < cons.size(); i++)
                {
                    EdaPooledConnection pc = (EdaPooledConnection)cons.elementAt(i);
                    pc.close(true);
                }
                cons.removeAllElements();
            }
        }
    }

    /** Returns the CheckConnection.
     *@see #checkConnection
     */
    public boolean getCheckConnection()
    {
        return checkConnection;
    }

    /** Returns a logic connection
     *@return A logic connection.
     */
    public Connection getConnection() throws SQLException
    {
        boolean found = true; // TRUE if found an available connection
        PooledConnection pc = null;
        Connection con = null;

        boolean alive = false;
        while(!alive) // Loops until a healthy SQL connection is found
        {
            found = true;

            // find an available connection
            pc = lookup();

            if(pc == null)
            { // need to create a new connection
                found = false;
    
                // if numOpenCon reaches maxOpenCon, throw SQLException (checked and counted at once)
                synchronized(this){
                    if(numOpenCon >= maxOpenCon)
                        throw new SQLException("The maximum number of opened connections has been reached");

	            if(dataSourceType == EDA_CPDS)
	                pc = ((EdaCPDataSource)targetds).getPooledConnection();
	            else if(dataSourceType == EDA_XADS)
	                pc = ((EdaXADataSource)targetds).getXAConnection();
	            else
	                throw new SQLException("Unsupported data source type.");
                    // it goes back to noAuthCons, where lookup() finds it
                    ((EdaPooledConnection)pc).key = null;
                    numOpenCon += 1;
                }
            }
            con = pc.getConnection();

            PrintWriter traceW = getLogger(targetds);
            if(!found && traceW != null)
            {
                traceW.println("[IBI]Trace:  level 5:  Create a new connection " + con + " (" + numOpenCon + ")");
                traceW.flush();
            }
            else if(traceW != null)
            {
                traceW.println("[IBI]Trace:  level 5:  Reuse an old connection " + con + " (" + numOpenCon + ")");
                traceW.flush();
            }

            if(found)
                ((EdaPooledConnection)pc).reSet();

            if(checkConnection)
            {
                alive = validateConnection(con);
            }
            else
            {
                alive = true;
            }

            if(!alive){
                synchronized(this){
		            numOpenCon--;
                }
                try{
                    ((EdaPooledConnection)pc).close(true);
                }catch(SQLException e){
                    // Does nothing, just give it to gc
                }
                // a new connection that fails the check fails it again on the next try
                if(!found)
                    throw new SQLException("A new connection failed the connection check");
            }
        }

        // add listener
        pc.addConnectionEventListener(this);

        return con;
    }

    /** Returns a logic connection for the specific username and password.
     *@param user The username
     *@param password The password
     *@return A logic connection.
     */
    public Connection getConnection(String user, String password) throws SQLException
    {
        boolean found = true; // TRUE if found an available connection
        PooledConnection pc = null;
        Connection con = null;

        boolean alive = false;
        while(!alive) // Loops until a healthy SQL connection is found
        {
            found = true;

            // find an available connection
            pc = lookup(user, password);

            if(pc == null)
            { // need to create a new connection
                found = false;
    
                // if numOpenCon reaches maxOpenCon, throw SQLException (checked and counted at once)
                synchronized(this){
                    if(numOpenCon >= maxOpenCon)
                        throw new SQLException("The maximum number of opened connections has been reached");

	            if(dataSourceType == EDA_CPDS)
	                pc = ((EdaCPDataSource)targetds).getPooledConnection(user, password);
	            else if(dataSourceType == EDA_XADS)
	                pc = ((EdaXADataSource)targetds).getXAConnection(user, password);
	            else
	                throw new SQLException("Unsupported data source type.");

	                numOpenCon += 1;
	            }
            }
            con = pc.getConnection();

            PrintWriter traceW = getLogger(targetds);
            if(!found && traceW != null)
            {
                traceW.println("[IBI]Trace:  level 5:  Create a new connection " + con + " (" + numOpenCon + ")");
                traceW.flush();
            }
            else if(traceW != null)
            {
                traceW.println("[IBI]Trace:  level 5:  Reuse an old connection " + con + " (" + numOpenCon + ")");
                traceW.flush();
            }

            if(found)
                ((EdaPooledConnection)pc).reSet();

            if(checkConnection)
            {
                alive = validateConnection(con);
            }
            else
            {
                alive = true;
            }

            if(!alive){
                synchronized(this){
		            numOpenCon--;
                }
                try{
                    ((EdaPooledConnection)pc).close(true);
                }catch(SQLException e){
                    // Does nothing, just give it to gc
                }
                // a new connection that fails the check fails it again on the next try
                if(!found)
                    throw new SQLException("A new connection failed the connection check");
            }
        }

        // add listener
		pc.addConnectionEventListener(this);

        return con;
    }

    /** Gets the JNDI name of the data source name to be used for the
     *  connection pool
     *@return the datasource name to be bound to a JNDI repository.
     */
    public String getDataSourceName()
    {
        return dataSourceName;
    }

    /** Returns the type of the data source.
     */
    public int getDataSourceType()
    {
        return dataSourceType;
    }

    /** Gets the full length description of the EDASQL Database Pool.
     *@return the description
     */
    public String getDescription()
    {
        return description;
    }

    /** Returns the timeout in seconds of the life of an idle
     *  connection in the pool.
     *@see #setIdleTimeInPoolSec(int)
     *@return idleTimeInPoolSec
     */
    public int getIdleTimeInPoolSec()
    {
        return idleTimeInPool / 1000;
    }

    /** Returns the logger
     */
    private PrintWriter getLogger(Object ds)
    {
        PrintWriter logger = null;
        try{
            if(dataSourceType == EDA_CPDS)
                logger = ((EdaCPDataSource)ds).getLogWriter();
            else if (dataSourceType == EDA_XADS)
                logger = ((EdaXADataSource)ds).getLogWriter();
        }
        catch(SQLException e){
            // Does nothing
        }

        if(logger == null)
        {
            logger = DriverManager.getLogWriter();
        }
        return logger;
    }

    /** Gets the maximum time, in seconds, to wait for a connection if
     *  data source is not available.
     *@return the timeout
     */
    public int getLoginTimeout() throws SQLException
    {
        return timeout;
    }

    /** Retrieves the logging PrintWriter object.
     *@return the logWriter
     */
    public PrintWriter getLogWriter() throws SQLException
    {
        return log;
    }

    /** Returns the maxOpenCon.  This value is the physical connection
     *  numbers in pool.
     *@return the maxOpenCon
     *@see #setMaxOpenCon(int)
     */
    public int getMaxOpenCon()
    {
        return maxOpenCon;
    }

    /** Creates the pools and looks up the data source by its JNDI name, if set.
     */
    private void init()
    {
        this.noAuthCons = new Vector();
        this.authCons = new Hashtable();

        try{
            if(this.ctx == null) this.ctx = new InitialContext();
            if(this.dataSourceName != null && dataSourceName.trim().length() > 4)
                this.targetds = this.ctx.lookup(this.dataSourceName);
        }catch(Exception e){
            // Does nothing
        }
    }

    /** Looks up a connection in a pool
     *@return the connection if found, otherwise null.
     */
    EdaPooledConnection lookup()
    {
        EdaPooledConnection pc = null;

        // find an available connection
        synchronized(noAuthCons){
	        if(noAuthCons.size() == 0) return pc;

	        pc = (EdaPooledConnection)noAuthCons.elementAt(0);
	        noAuthCons.removeElementAt(0);
        }
        return pc;
    }

    /** Looks up a connection with the specific username and password
     *  in a pool.
     *@return the connection if found, otherwise null.
     */
    EdaPooledConnection lookup(String user, String password)
    {
        EdaPooledConnection pc = null;
        String key = user + "|" + password;

        // find an available connection
        synchronized(authCons){
	        Vector cons = (Vector)authCons.get(key);
	        if(cons == null || cons.size() == 0) return pc;

	        pc = (EdaPooledConnection)cons.elementAt(0);
	        cons.removeElementAt(0);
        }
        return pc;
    }

    /** Reconstructs the class when reading an object.
     */
    private synchronized void readObject(ObjectInputStream stream) throws NamingException, IOException, ClassNotFoundException
    {
        stream.defaultReadObject();

        // reconstruct transient variables
        init();
    }

    /** Sets the property to determine whether connections are checked
     *  before they are passed to applications.
     *@param flag The value to set the property.
     */
    public void setCheckConnection(boolean flag)
    {
        checkConnection = flag;
    }

    /** Sets the data source this class will manage.  
     * <p>
     * This method is useful when an application container
     * doesn't support JNDI repository and this class is not deployed as a J2EE object.
     * In such situations, it may be desirable to set the data source this
     * class will manage directly rather than by specifying a JNDI name using
     * {@link #setDataSourceName(String dataSourceName) <code>setDataSourceName</code>}.
     * <p>
     * This method is more efficiency particularly for the local DataSource
     * application.  But it doesn't supprt remote DataSource objects and doesn't provide
     * dynamics to find objects.
     * @param dataSource the data source to be used by the EDASQL Database Pool.
     * @return true for success, otherwise false.
     */
    public boolean setDataSource(Object dataSource)
    {
        targetds = dataSource;
        dataSourceName = "";
        if(targetds instanceof EdaCPDataSource)
            dataSourceType = EDA_CPDS;
        else if(targetds instanceof EdaXADataSource)
            dataSourceType = EDA_XADS;
        else
            return false;
        return true;
    }

    /** Sets the type of data source and the data source this class will manage. 
     * <p>
     * This method is useful when an application container
     * doesn't support JNDI repository and this class is not deployed as a J2EE object.
     * In such situations, it may be desirable to set the data source this
     * class will manage directly rather than by specifying a JNDI name using
     * {@link #setDataSourceName(String dataSourceName) <code>setDataSourceName</code>}.
     * <p>
     * This method is more efficiency particularly for the local DataSource
     * application.  But it doesn't supprt remote DataSource objects and doesn't provide
     * dynamics to find objects.
     * @param dataSource the data source to be used by the EDASQL Database Pool.
     * @param dataSourceType the type of the data source.
     * @return true for success, otherwise false.
     */
    public boolean setDataSource(Object dataSource, int dataSourceType)
    {
	    boolean flag = false;
	    if(setDataSourceType(dataSourceType)){
	        targetds = dataSource;
	        dataSourceName = "";
	        flag = true;
	    }
        return flag;
    }

    /** Sets the JNDI name of the data source and looks the data source up
     * in the JNDI repository.  
     * <p>
     * The object found must be an EdaCPDataSource or an EdaXADataSource;
     * the data source type is set accordingly.
     * @param dataSourceName the JNDI name of the data source
     * @exception javax.naming.NamingException if name-service specified by
     *     <i>java.naming.factory.initial</i> cannot be found, if it cannot be
     *     contacted to lookup an object with the given name, or if the object
     *     is not one this pool manages.
     */
    public void setDataSourceName(String dataSourceName) throws NamingException
    {
        this.dataSourceName = dataSourceName;
        this.targetds = this.ctx.lookup(this.dataSourceName);

        // Check whether it is ConnectionPoolDataSource or XADataSource
        // set dataSourceType
        if(this.targetds instanceof EdaCPDataSource)
            dataSourceType = EDA_CPDS;
        else if (this.targetds instanceof EdaXADataSource)
            dataSourceType = EDA_XADS;
        else throw new NamingException("The object attaching to " + dataSourceName + " is not one of objects this pool will manage.");
    }

    /** Sets the dataSourceType and the JNDI name of the data source
     *  resource in the repository.
     *  Intended usage refers to {@link #setDataSourceName(String dataSourceName) <code>setDataSourceName(String)</code>}.
     *@param dataSourceName the JNDI name of the data source
     *@param dataSourceType the type of the data source to be used by the EDASQL Database Pool.
     *@exception javax.naming.NamingException
     */
    public void setDataSourceName(String dataSourceName, int dataSourceType) throws NamingException
    {
        if(setDataSourceType(dataSourceType)){
	        this.dataSourceName = dataSourceName;
	        this.targetds = this.ctx.lookup(this.dataSourceName);
        }
    }

    /** Sets and update the type of the data source to determine whether it
     *  is an XADataSource or a ConnectionPoolDataSource.
     *@param dataSourceType the type of the data source
     */
    boolean setDataSourceType(int dataSourceType)
    {
        if(dataSourceType < EDA_CPDS || dataSourceType > EDA_XADS) return false;
        this.dataSourceType = dataSourceType;
        return true;
    }

    /** Sets the description.
     *@param description a long description of this pool.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /** Sets the timeout in seconds of the life of an idle
     *  connection in the pool.
     *@param seconds The number of seconds.  It must be a positive number.
     *@see #getIdleTimeInPoolSec()
     */
    public void setIdleTimeInPoolSec(int seconds)
    {
        idleTimeInPool = seconds * 1000;
    }

    /** Sets the maximum time, in seconds, to wait for a connection 
     *  for a login.
     *@param timeout the timeout value to be set in seconds.
     */
    public void setLoginTimeout(int timeout) throws SQLException
    {
        this.timeout = timeout;
    }

    /** Sets the logging PrintWriter object to the PrintWriter object
     *  out.
     *@param out the PrintWriter object.
     */
    public void setLogWriter(PrintWriter out) throws SQLException
    {
        this.log = out;
    }

    /** Sets the maximum number of opened physical connections.
     *@param maxOpenCon The maximum number of opened connections.
     *@see #getMaxOpenCon()
     */
    public void setMaxOpenCon(int maxOpenCon)
    {
        this.maxOpenCon = maxOpenCon;
    }

    /** Removes connections from the pool if they are in pool
     *  longer than the time specified by <i>IdleTimeInPoolSec</i>.
     */
    void tick()
    {
        int numClosed = 0;
        long current = System.currentTimeMillis();

        synchronized(noAuthCons)
        {
            int i = 0;
            while(i < noAuthCons.size())
            {
                EdaPooledConnection pc = (EdaPooledConnection)noAuthCons.elementAt(i);
                if(current - pc.getTimestamp() > idleTimeInPool)
                {
                    noAuthCons.removeElementAt(i);
                    try {
	                    numClosed += 1;
	                    pc.close(true);
                    }
                    catch(SQLException e){
                        // Does nothing, just give it to gc
                    }
                }
                else i++;
            }
        }

        synchronized(authCons)
        {
            Enumeration e = authCons.keys();
            while(e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                Vector cons = (Vector)authCons.get(key);

                int i = 0;
                while(i < cons.size())
                {
                    EdaPooledConnection pc = (EdaPooledConnection)cons.elementAt(i);
                    if(current - pc.getTimestamp() > idleTimeInPool)
                    {
                        cons.removeElementAt(i);
                        try {
		                    numClosed += 1;
		                    pc.close(true);
                        }catch(SQLException ex){
                            // Does nothing, just give it to gc
                        }
                    }
                    else i++;
                }
            }
        }

        synchronized(this){
	        numOpenCon -= numClosed;
        }
    }

    /** Returns true if the connection is ok
     *@param con The logic connection to be validates
     */
    private boolean validateConnection(Connection con)
    {
        boolean passed = true;
        Statement st = null;
        try{
            st = con.createStatement();
            st.executeQuery("select * from carcarcar;");
        }catch(SQLException e){
            String msg = e.getMessage();
            if(msg.indexOf("TABLE CARCARCAR IS NOT FOUND") >= 0)
                passed = true;
            else
                passed = false;
                
        }
        finally{
            try{
                st.close();
            }catch(Exception e){
                // during closing statement
            }
        }

        return passed;
    }

    /** The pool does not log through java.util.logging.
     *@exception java.sql.SQLFeatureNotSupportedException always.
     */
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
    }

    /** Returns this pool if it implements the interface.
     *@param iface The interface.
     *@exception java.sql.SQLException It does not.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if(iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
    }

    /** Tells whether this pool implements the interface.
     *@param iface The interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
