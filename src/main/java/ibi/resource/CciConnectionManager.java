package ibi.resource;

import java.io.Serializable;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Stack;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Connection manager that keeps managed connections and reuses closed
 * connection handles.
 *
 */
class CciConnectionManager implements ConnectionManager, ConnectionEventListener, Serializable {
    Stack conPool = null;
    // Use HashSet to hold managed connections.
    HashSet mcList = null;

    public CciConnectionManager() {
        mcList = new HashSet();
        conPool = new Stack();
    }

    /**
     * Allocate a ConnectionHandle.
     * @param mcf The EIS resource adapter's ManagedConnectionFactory instance
     * @param cxRequestInfo A collection of name-value pairs used by the resource
     * adapter to determine an appropriate ManagedConnection
     *
     * @return ConnectionHandle
     *
     * @exception ResourceException Failed to create a new connection.
     */
    public Object allocateConnection(ManagedConnectionFactory mcf,
                                     ConnectionRequestInfo cxRequestInfo) throws ResourceException
    {
        // Find or create a Managed Connection, one thread at a time
        ManagedConnection mc = null;
        synchronized (mcList) {
            if (!mcList.isEmpty()) {
                mc = mcf.matchManagedConnections(mcList, null, cxRequestInfo);
            }

            if (mc == null) {
                mc = mcf.createManagedConnection(null, cxRequestInfo);
                //Register connection manager to this ManagedConnection
                mcList.add(mc);
                mc.addConnectionEventListener(this);
            }
        }

        Object h = null;
        try{
           synchronized(conPool)
            {
               h = (Connection) conPool.pop();
            }
            mc.associateConnection(h);

            return h;
        }catch(EmptyStackException e){
            //call ManagedConnection.getConnection() to create a ConnectionHandle
            return mc.getConnection(null, cxRequestInfo);
        }
    }


    /**
     * Handle connection close event.
     * @param event Connection Event
     */
    public void connectionClosed(ConnectionEvent event){
            //put the connection handle back into pool.
            synchronized(conPool)
            {
               conPool.push(event.getConnectionHandle());
            }
    }

    /**
     * Handle connection error event.
     * @param event Connection Event
     */
    public void connectionErrorOccurred(ConnectionEvent event){
            //the broken managed connection is matched no more
            ManagedConnection mc = (ManagedConnection) event.getSource();
            synchronized(mcList)
            {
               mcList.remove(mc);
            }
            try {
               mc.destroy();
            } catch (ResourceException e) {
               // it is gone anyway
            }
    }

    protected void finalize() throws Throwable
    {
        mcList.clear();
        conPool.clear();
    }

    /**
     * Handle LocalTransaction committed event, if needed.
     * @param event Connection Event
     */
    public void localTransactionCommitted(ConnectionEvent event){}

    /**
     * Handle LocalTransaction rolled back event, if needed.
     * @param event Connection Event
     */
    public void localTransactionRolledback(ConnectionEvent event){}

    /**
     * Handle LocalTransaction started event, if needed.
     * @param event Connection Event
     */
    public void localTransactionStarted(ConnectionEvent event){}

}
