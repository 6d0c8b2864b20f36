package ibi.resource;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class CciManagedConnectionFactory implements javax.resource.spi.ManagedConnectionFactory, Serializable
{
   //Logging Print Writer
   private PrintWriter log;

   //XA Datasource
   private XADataSource xads = null;

   public CciManagedConnectionFactory()
   {
   }

////////////////////////////////
// Connection factory
////////////////////////////////

   /**
    * Creates a Connection Factory instance.
    */

   public Object createConnectionFactory(javax.resource.spi.ConnectionManager cxManager)
      throws javax.resource.ResourceException
   {
      return new CciConnectionFactory(this, cxManager);
   }

   /**
    * Creates a Connection Factory instance.
    */
   public Object createConnectionFactory() throws javax.resource.ResourceException
   {
      return new CciConnectionFactory(this, null);
   }

////////////////////////////////
// Managed Connection
////////////////////////////////

   /**
    * Creates a new managed connection from the given connection request info;
    * one thread at a time, as they share the XA data source and its URL.
    */
   public synchronized javax.resource.spi.ManagedConnection createManagedConnection(
                              Subject subject,
                              javax.resource.spi.ConnectionRequestInfo info)
      throws javax.resource.ResourceException
   {            
      try
      {
         XAConnection xacon = null; 
         
         String url = ((CciConnectionRequestInfo)info).getUrl();

         PasswordCredential pc = Util.getPasswordCredential(this, subject, info);
         
         if (pc == null)
         {
            xacon = getXADataSource(url).getXAConnection();
         }
         else
         {
           xacon = getXADataSource(url).getXAConnection(pc.getUserName(), new String(pc.getPassword()));
         } 
         return new CciManagedConnection(this, pc, url, xacon, true, true);
      }
      catch(java.sql.SQLException se)
      {
         // convert SQLException to ResourceException
         javax.resource.ResourceException re =
                new javax.resource.spi.EISSystemException(
                        "SQLException: " + se.getMessage());
         re.setLinkedException(se);
         throw re;
      }
   }

   //Returns a matched connection from the candidate set of connections.
   public javax.resource.spi.ManagedConnection matchManagedConnections(
                               Set connectionSet,
                              Subject subject,
                              javax.resource.spi.ConnectionRequestInfo info)
      throws javax.resource.ResourceException
   {
      // get the PasswordCredential from Subject
      
      PasswordCredential pc = Util.getPasswordCredential(this, subject, info);
      String url = ((CciConnectionRequestInfo)info).getUrl();

      CciManagedConnection mc; 
      Iterator iter = connectionSet.iterator();
      while (iter.hasNext())
      {
          Object obj = iter.next();

          if (obj instanceof CciManagedConnection)
	  {
             mc = (CciManagedConnection)obj;

             if ( Util.isPasswordCredentialEqual(mc.getPasswordCredential(), pc) &&
                 mc.getUrl().equalsIgnoreCase(url) &&
                 mc.getManagedConnectionFactory().equals(this) )
            {
               return mc;
            }
	  }
      }
      return null;
   }

////////////////////////////////
// Optional
////////////////////////////////

   /**
    * Sets the log writer for this ManagedConnectionFactory instance.
    */
   public void setLogWriter(PrintWriter out) 
      throws javax.resource.ResourceException
   {
      log = out;
   }

   /**
    * Returns the log writer for this ManagedConnectionFactory instance.
    */
   public PrintWriter getLogWriter() 
      throws javax.resource.ResourceException
   {
      return log;
   }

////////////////////////////////
// Misc
////////////////////////////////

   /**
    * Check if ManagedConnectionFactory equal to another connection factory.
    */
   public boolean equals(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (obj instanceof CciManagedConnectionFactory) {
         return true;
      } 
      return false;
   }

   /**
    * Return hashcode of the ManagedConnectionFactory's class name.
    */
   public int hashCode()
   {
      return "ibi.resource.CciManagedConnectionFactory".hashCode();
   }

   private XADataSource getXADataSource (String url) throws javax.resource.ResourceException
   {
    try 
    {
      if (xads == null)
         xads = new ibi.datasource.EdaXADataSource();
          
      ((ibi.datasource.EdaXADataSource)xads).setUrl(url);
      xads.setLogWriter(getLogWriter());       
    }
    catch (Exception e1)
    {
      javax.resource.ResourceException re = new javax.resource.ResourceException("");
      re.setLinkedException(e1);
      throw (re);      
    }

    return xads;
    
   }

}
