package ibi.resource;

import java.util.Vector;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;
import javax.sql.ConnectionEventListener;

/**
 * Forwards connection events of a managed connection to the registered
 * connector listeners.
 *
 */
class CciConnectionEventListener implements ConnectionEventListener {

    private Vector listeners;
    private ManagedConnection mcon;

    /**
 * Constructor
 */

    public CciConnectionEventListener(ManagedConnection mcon) {
        this.listeners = new Vector();
        this.mcon = mcon;
    }





    /**
     * Send a connection event to all registered listeners.
     *
     * @param  eventType  the connection event type
     * @param  ex         exception
     */

    public void sendEvent(int eventType,
                         Exception ex,
                         Object connectionHandle) {
        // Prepare a vector to process all listeners
        Vector v = (Vector) listeners.clone();

        ConnectionEvent event = null;
        if (ex == null)
            event = new ConnectionEvent(mcon, eventType);
        else
            event = new ConnectionEvent(mcon, eventType, ex);

        if (connectionHandle != null) {
            event.setConnectionHandle(connectionHandle);
        }

        // Process all listeners
        int size = v.size();


        for (int i=0; i<size; i++) {
            javax.resource.spi.ConnectionEventListener listener = (javax.resource.spi.ConnectionEventListener) v.elementAt(i);
            switch(eventType){
                case ConnectionEvent.CONNECTION_CLOSED:
                    listener.connectionClosed(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
                    listener.localTransactionStarted(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
                    listener.localTransactionCommitted(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
                    listener.localTransactionRolledback(event);
                    break;
                case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
                    listener.connectionErrorOccurred(event);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal eventType: " + eventType);
            }

        }
    }

    /**
     * Adds an event listener.
     * @param listener A new ConnectionEventListener to be added
     */
    public void addConnectorListener(javax.resource.spi.ConnectionEventListener listener)
    {
        listeners.addElement(listener);
    }

    /** 
     * Remove an event listener
     * @param listener An existing ConnectionEventListener to be removed
     */
    public void removeConnectorListener(javax.resource.spi.ConnectionEventListener listener)
    {
        listeners.removeElement(listener);
    }


    public void connectionClosed(javax.sql.ConnectionEvent ce)
    {
    }

    public void connectionErrorOccurred(javax.sql.ConnectionEvent ce)
    {
       sendEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, ce.getSQLException(), null);
    }

}
