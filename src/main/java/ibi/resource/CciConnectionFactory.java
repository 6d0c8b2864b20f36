package ibi.resource;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;

/**
 * CCI connection factory. Without a connection manager of an application
 * server it uses the adapter's own CciConnectionManager.
 */
public class CciConnectionFactory implements javax.resource.cci.ConnectionFactory
{
   private CciManagedConnectionFactory mcf;
   private ConnectionManager cm;
   private Reference reference;

   /**
    * Constructor
    */
   public CciConnectionFactory(CciManagedConnectionFactory mcf, ConnectionManager cm)
   {
      this.mcf = mcf;
      this.cm = (cm == null) ? new CciConnectionManager() : cm;
   }

   /**
    * Gets a connection without connection request info.
    */
   public Connection getConnection() throws ResourceException
   {
      return (Connection)cm.allocateConnection(mcf, null);
   }

   /**
    * Gets a connection for the user, password and URL of a CciConnectionSpec.
    */
   public Connection getConnection(ConnectionSpec properties) throws ResourceException
   {
      CciConnectionSpec spec = (CciConnectionSpec)properties;
      return (Connection)cm.allocateConnection(mcf,
         new CciConnectionRequestInfo(spec.getUser(), spec.getPassword(), spec.getUrl()));
   }

   public RecordFactory getRecordFactory() throws ResourceException
   {
      return new CciRecordFactory();
   }

   public ResourceAdapterMetaData getMetaData() throws ResourceException
   {
      return new CciResourceAdapterMetaData();
   }

   public void setReference(Reference reference)
   {
      this.reference = reference;
   }

   public Reference getReference()
   {
      return reference;
   }
}
