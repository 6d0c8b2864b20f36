package ibi.resource;

import java.sql.SQLException;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;

/**
 * Connection handle for the iWay server. <p>
 * 
 */
public class CciConnection implements Connection {

    // Underlying connection
    private CciManagedConnection mc;

    /**
     * Constructor.  Associate a connection with the connection handle.
     *
     * @param mc Underlying physical connection
 */

    CciConnection(CciManagedConnection mc) {
        this.mc = mc;
    }


    /**
     * Get the CciManagedConnection associated with this connection handle.
     * This method is not a part of the Connection interface. 
     *
     * @return <code>CciManagedConnection</code> associated with this handle
     */
    CciManagedConnection getManagedConnection() {
        return mc;
    }


    /**
     * Create a CCI Interacrtion.
     *
     * @return <code>Interacrtion</code>
     * @throws <code>ResourceException</code>
     */
    public Interaction createInteraction() throws ResourceException {
        checkIfValid();
        return new CciInteraction(this);
    }



    /**
     * Return a CCI LocalTransaction object for this connection. 
     *
     * @return <code>LocalTransaction</code>
     * @throws <code>ResourceException</code>
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
        checkIfValid();
        try
        {
            if(getJdbcConnection().getTransactionIsolation()==java.sql.Connection.TRANSACTION_NONE)
                  throw new ResourceException("Local Transaction not supported!!");
        }catch(Exception e){
            throw new ResourceException(e.getMessage());
        }

        // Return a new EIS Local Transaction object
        return new CciLocalTransactionImpl(mc);
    }



    /**
     * Set autocommit on or off for the associated connection.
     *
     * @param autocommit Set autocommit on or off
     * @exception javax.resource.ResourceException Generic exception
     */
    public void setAutoCommit(boolean autocommit) throws ResourceException {
        checkIfValid();
        try
        {
            java.sql.Connection con = getJdbcConnection();
            if(con.getTransactionIsolation()==java.sql.Connection.TRANSACTION_NONE)
                throw new ResourceException("Local Transaction not supported!!");
            con.setAutoCommit(autocommit);
        } catch(Exception e){
            throw new ResourceException(e.getMessage());
        }
    }


    /**
     * Check the connection to determine whether it is in auto-commit mode.
     *
     * @return <code>true</code> if auto-commit is enabled;
     *         <code>false</code> if not enabled.
     * @exception  javax.resource.ResourceException
     *                                   if there is some problem accessing
     *                                   the connection.
 */

    public boolean getAutoCommit() throws ResourceException {
        checkIfValid();
        try{
            java.sql.Connection con = getJdbcConnection();
            if(con.getTransactionIsolation()==java.sql.Connection.TRANSACTION_NONE)
                throw new ResourceException("Local Transaction not supported!!");
            
            return con.getAutoCommit();
        } catch(SQLException e){
            throw new ResourceException(e.getMessage());
        }
    }



    /**
     * Return results associated with the last execution.
     *
     * @return <code>ResultSetInfo</code>
     * @throws <code>ResourceException</code>
     */
    public ResultSetInfo getResultSetInfo() throws ResourceException {
        checkIfValid();
        throw new NotSupportedException("ResultSet is not supported.");
    }




    /**
     * Close the connection handle.
     *
     * @throws <code>ResourceException</code>
     */
    public void close() throws ResourceException {
        if (mc != null) {
            mc.removeCciConnection(this);
            mc.sendEvent(ConnectionEvent.CONNECTION_CLOSED, null, this);
            mc = null;
        } else
            throw new ResourceException("IWay Eda Resource Adapter 5.2:This connection handler is closed already.");
    }


    /**
     * Return meta data about the database to which this <code>Connection</code>
     * object represents a connection.
     *
     * @return the <code>ConnectionMetaData</code> object for the database
     * @exception ResourceException
     */
    public ConnectionMetaData getMetaData() throws ResourceException
    {
        checkIfValid();
        return new CciConnectionMetaDataImpl(mc);
    }



    /**
     * Associate the connnection handle with a newly created 
     * CciManagedConnection.
     *
     * @param mc New ManagedConnection to be associated
 */

    void associateConnection(CciManagedConnection mc) throws ResourceException {
        if (this.mc != null) {
            this.mc.removeCciConnection(this);
        }

        mc.addCciConnection(this);
        this.mc = mc;
    }


    /** 
     * Check if the connection handle is valid, throw an IllegalStateException
     * if the connection handle is not valid.
     *
     * @exception IllegalStateException Thrown if the connection handle is
     * not valid
     */
    void checkIfValid() throws ResourceException {
        if (mc == null) {
            throw new javax.resource.spi.IllegalStateException("Connection is invalid");
        }
    }

    /**
     * Get the JDBC connection to iWay server.
     *
     * @return  JDBC connection
     * @exception SQLException  Thrown if the connection handle is not valid
     */

    java.sql.Connection getJdbcConnection() throws SQLException {
        try {
            checkIfValid();
            return mc.getJdbcConnection();
        } catch(ResourceException e){
              throw new SQLException("Connection is invalid.");
      }
}



    /**
     * Send connection closed event on the associated managed connection
     * and set "this" to invalid state.
 */

    void invalidate()
    {
        if (mc != null)
        {
            mc.sendEvent(ConnectionEvent.CONNECTION_CLOSED, null, this);
        }

        mc = null;
    }
}
