package ibi.resource;

import javax.security.auth.Subject;

//Local Transaction Managed Connection Factory
public class CciLocalTxManagedConnectionFactory extends CciManagedConnectionFactory
{
   /**
    * Constructor
    */
   public CciLocalTxManagedConnectionFactory()
   {
      super();
   }

   /**
    * Creates a new managed connection from the given connection request info.
    */

   public javax.resource.spi.ManagedConnection createManagedConnection(
                                           
      Subject subject, javax.resource.spi.ConnectionRequestInfo info)
      throws javax.resource.ResourceException
   {
      javax.resource.spi.ManagedConnection mc =  super.createManagedConnection(subject, info);
      CciManagedConnection cmc = (CciManagedConnection)mc;
      cmc.setSupportsXA(false);
      return mc;
   }

   /**
    * Check if ManagedConnectionFactory equal to another connection factory.
    */
   public boolean equals(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (obj instanceof CciLocalTxManagedConnectionFactory) {
         return true;
      } 
      return false;
   }

   /**
    * Return hashcode of the ManagedConnectionFactory's class name.
    */
   public int hashCode()
   {
      return "ibi.resource.CciLocalTxManagedConnectionFactory".hashCode();
   }
}
