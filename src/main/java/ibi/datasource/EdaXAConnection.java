/*
 * Pairs a pooled EDA connection with an XA resource. The superclass is built first from the
 * driver, URL, properties and log. Then one EdaXAResource is created for this connection, and
 * getXAResource returns that same object on every call.
 */
package ibi.datasource;

import java.io.PrintWriter;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class EdaXAConnection extends EdaPooledConnection
   implements XAConnection {

   private XAResource resource = null;

   /*
    * Constructors
    */

   EdaXAConnection(Driver driver, String url, Properties info, PrintWriter log)
      throws SQLException {
      super(driver, url, info, log);
      // Runs after super so the resource is handed a fully constructed connection.
      resource = new EdaXAResource(this, driver);
      
   }  // <CTOR> EdaXAConnection

   /*
    * Public methods
    */

   public XAResource getXAResource() throws SQLException {
      return resource;
   } // getXAResource

   /*
    * Default methods (package)
    */

   void IWAY_TRANSACTION(String txType) throws SQLException {
      sendXACommand(txType);
   } // IWAY_TRANSACTION

} // EdaXAConnection
