/*
 * Holds one physical XA connection and the JDBC connection taken from it at construction, and
 * hands out CciConnection handles that it keeps in a set. cleanup invalidates and forgets every
 * handle; destroy runs cleanup, detaches the event listener, closes the XA connection and only
 * then marks itself destroyed. The CciConnectionEventListener is registered with the XA connection
 * and also holds the connector listeners added here, and sendEvent lets package code report
 * through it. XA and local transaction support are flags from the constructor that the setters may
 * change, and the transaction getters check them on every call.
 */
package ibi.resource;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * Managed connection: one physical connection to the server, opened as an
 * XA connection, with the connection handles that use it.
 */
public class CciManagedConnection implements javax.resource.spi.ManagedConnection
{
   private CciManagedConnectionFactory mcf;
   /**
    * The credential given at construction; here only getPasswordCredential reads it.
    */
   private PasswordCredential pc;
   private String url;
   private XAConnection xacon;
   private java.sql.Connection con;
   private boolean supportsXA;
   private boolean supportsLocalTx;
   /**
    * Set by destroy only after the XA connection has closed without error.
    */
   private boolean destroyed = false;

   //Connection handles
   private Set connections = new HashSet();

   //Connector listeners; also hears the errors of the XA connection
   private CciConnectionEventListener eventListener;

   //Logging Print Writer
   private PrintWriter log;

   /**
    * Constructor
    */
   public CciManagedConnection(CciManagedConnectionFactory mcf, PasswordCredential pc, String url,
                               XAConnection xacon, boolean supportsXA, boolean supportsLocalTx)
      throws SQLException
   {
      this.mcf = mcf;
      this.pc = pc;
      this.url = url;
      this.xacon = xacon;
      this.supportsXA = supportsXA;
      this.supportsLocalTx = supportsLocalTx;
      // Taken once, so every caller of getJdbcConnection gets this same JDBC connection.
      con = xacon.getConnection();
      eventListener = new CciConnectionEventListener(this);
      // Registered here and removed again in destroy before the close.
      xacon.addConnectionEventListener(eventListener);
   }

////////////////////////////////
// ManagedConnection
////////////////////////////////

   /**
    * Creates a new connection handle for this managed connection.
    */
   public Object getConnection(Subject subject, ConnectionRequestInfo info)
      throws ResourceException
   {
      // The subject and request info are not looked at: each call makes a new handle on the same
      // physical connection.
      CciConnection handle = new CciConnection(this);
      addCciConnection(handle);
      return handle;
   }

   /**
    * Closes the physical connection.
    */
   public void destroy() throws ResourceException
   {
      // Handles are invalidated before the close; if the close throws, destroyed stays false.
      cleanup();
      try
      {
         xacon.removeConnectionEventListener(eventListener);
         xacon.close();
      }
      catch (SQLException e)
      {
         // The SQLException is linked to the EISSystemException so its cause and message stay
         // reachable.
         ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());
         re.setLinkedException(e);
         throw re;
      }
      destroyed = true;
   }

   /**
    * Invalidates all connection handles.
    */
   public void cleanup() throws ResourceException
   {
      Iterator iter = connections.iterator();
      while (iter.hasNext())
      {
         ((CciConnection)iter.next()).invalidate();
      }
      // Cleared after the loop, so the managed connection starts with no handles and can give out
      // new ones again.
      connections.clear();
   }

   /**
    * Associates a connection handle with this managed connection.
    */
   public void associateConnection(Object connection) throws ResourceException
   {
      ((CciConnection)connection).associateConnection(this);
   }

   public void addConnectionEventListener(ConnectionEventListener listener)
   {
      // Connector listeners are held by the one event listener, not registered with the XA
      // connection itself.
      eventListener.addConnectorListener(listener);
   }

   public void removeConnectionEventListener(ConnectionEventListener listener)
   {
      eventListener.removeConnectorListener(listener);
   }

   public XAResource getXAResource() throws ResourceException
   {
      // Checked on each call, since setSupportsXA can change support after construction.
      if (!supportsXA)
         throw new NotSupportedException("XA transaction not supported");
      try
      {
         return xacon.getXAResource();
      }
      catch (SQLException e)
      {
         ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());
         re.setLinkedException(e);
         throw re;
      }
   }

   public javax.resource.spi.LocalTransaction getLocalTransaction() throws ResourceException
   {
      if (!supportsLocalTx)
         throw new NotSupportedException("Local transaction not supported");
      return new SpiLocalTransactionImpl(this);
   }

   public javax.resource.spi.ManagedConnectionMetaData getMetaData() throws ResourceException
   {
      return new CciManagedConnectionMetaDataImpl(this);
   }

   public void setLogWriter(PrintWriter out) throws ResourceException
   {
      log = out;
   }

   public PrintWriter getLogWriter() throws ResourceException
   {
      return log;
   }

////////////////////////////////
// Adapter
////////////////////////////////

   java.sql.Connection getJdbcConnection()
   {
      return con;
   }

   void sendEvent(int eventType, Exception ex)
   {
      // The handle is passed as null when the caller has none.
      eventListener.sendEvent(eventType, ex, null);
   }

   void sendEvent(int eventType, Exception ex, Object handle)
   {
      eventListener.sendEvent(eventType, ex, handle);
   }

   void addCciConnection(CciConnection handle)
   {
      // A HashSet, so adding the same handle twice keeps one entry.
      connections.add(handle);
   }

   void removeCciConnection(CciConnection handle)
   {
      connections.remove(handle);
   }

   boolean isDestroyed()
   {
      return destroyed;
   }

   PasswordCredential getPasswordCredential()
   {
      return pc;
   }

   String getUrl()
   {
      return url;
   }

   ManagedConnectionFactory getManagedConnectionFactory()
   {
      return mcf;
   }

   void setSupportsXA(boolean supportsXA)
   {
      this.supportsXA = supportsXA;
   }

   boolean getSupportsXA()
   {
      return supportsXA;
   }

   void setSupportsLocalTx(boolean supportsLocalTx)
   {
      this.supportsLocalTx = supportsLocalTx;
   }

   boolean getSupportsLocalTx()
   {
      return supportsLocalTx;
   }
}
