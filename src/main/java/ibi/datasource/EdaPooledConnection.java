package ibi.datasource;

import ibi.jlink.EdaException;
import ibi.jlink.Jdbc2Callback;
import ibi.jlink.JdbcCallback;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The EdaPooledConnection class is a physical EDA connection that can be
 * kept in a connection pool and handed out again.
 */
public class EdaPooledConnection extends ibi.jlink.EdaConn implements
        javax.sql.PooledConnection {
    /** The hashkey for this connection.
     */
    String key = null;

    /** The time stamp when this connection returns to pool by closing down.
     */
    long timestamp;

    /** The connection event listener
     */
    javax.sql.ConnectionEventListener listener = null;

    /** The statement event listener
     */
    javax.sql.StatementEventListener statementListener = null;

    /** Keeps the state of auto commit for the original connection.
     */
    private boolean autoCommit;

    /** Keeps the state of catalog for the original connection.
     */
    private String catalog;

    /** Construct a new EDA PooledConnection instance.
     *@param driver the driver used to check the url
     *@param url the urlname of the driver
     *@param prop the properties of the EDA PooledConnection
     *@param log the log writer
     */
    EdaPooledConnection(Driver driver, String url, Properties prop,
            PrintWriter log) throws SQLException {
        super();
        if (driver.acceptsURL(url) == false)
            throw new SQLException("Unaccepted url.");

        try {
            if (log != null) { // if trace into log, set to trace mode
                eid = new ibi.jlink.EdaEid(new Jdbc2Callback(log));
            } else {
                eid = new ibi.jlink.EdaEid(new JdbcCallback());
            }

            eid.isJDBC = true;

            // Since it is pooled connection, make sure not multiplexing.
            eid.setMultiplexing(false);

            if (log != null) {
                eid.setTrace(1, true);
                eid.setTrace(2, true);
                eid.setTrace(3, true);
                eid.setTrace(4, true);
            }

            this.scb = new ibi.jlink.EdaScb(eid);

            this.scb.connect(prop, url, null, null, null);
        } catch (EdaException e) {
            throw new SQLException(e.getMessage(), e.getXopen(), e.getStatus());
        }

        this.key = prop.get("USER") + "|"
                + prop.get("PSWD");

        this.autoCommit = this.getAutoCommit();
        this.catalog = this.getCatalog();

        this.resetTimestamp();
    }

    public void addConnectionEventListener(
            javax.sql.ConnectionEventListener listener) {
        this.listener = listener;
    }

    /** Closing the connection irregardless whether it comes as a pooled
     *  connection or real connection.
     */
    public void close() throws SQLException {
        if (listener != null) {
            listener.connectionClosed(new javax.sql.ConnectionEvent(this));
        } else {
            super.close();
        }
    }

	/** Closes the physical connection if <code>direct</code> is true;
	 *  otherwise behaves like {@link #close()}.
	 *
	 * @param direct true to close the physical connection
	 * @throws SQLException
	 */
	void close( boolean direct )
		throws SQLException
		{
		if( direct )
			super.close();
 		else
 			close();
		}
    /** Always returns itself for physical connection.
     *@return connection
     *@see javax.sql.PooledConnection#getConnection()
     */
    public Connection getConnection() throws SQLException {
        return this;
    }

    /** Retrieves the key for this pooled connection.
     */
    String getKey() {
        return this.key;
    }

    /** Retrieves the timestamp for this pooled connection.
     */
    long getTimestamp() {
        return this.timestamp;
    }

    public void removeConnectionEventListener(
            javax.sql.ConnectionEventListener listener) {
        this.listener = null;
    }

    public void addStatementEventListener(
            javax.sql.StatementEventListener listener) {
        this.statementListener = listener;
    }

    public void removeStatementEventListener(
            javax.sql.StatementEventListener listener) {
        this.statementListener = null;
    }

    /** Reset for next usage.
     */
    void reSet() throws SQLException {
        this.setAutoCommit(this.autoCommit);
        this.setCatalog(this.catalog);
        this.setReadOnly(false);
        this.clearWarnings();
    }

    /** Sets the timestamp for this pooled connection.
     */
    void resetTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }
}
