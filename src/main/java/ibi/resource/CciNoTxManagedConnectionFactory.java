package ibi.resource;

import javax.security.auth.Subject;

//No Transaction Managed Connection Factory
public class CciNoTxManagedConnectionFactory extends CciLocalTxManagedConnectionFactory
{
   /**
    * Constructor
    */
   public CciNoTxManagedConnectionFactory()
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
      cmc.setSupportsLocalTx(false);
      return mc;
   }

   /**
    * Check if ManagedConnectionFactory equal to another connection factory.
    */
   public boolean equals(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (obj instanceof CciNoTxManagedConnectionFactory) {
         return true;
      } 
      return false;
   }

   /**
    * Return hashcode of the ManagedConnectionFactory's class name.
    */
   public int hashCode()
   {
      return "ibi.resource.CciNoTxManagedConnectionFactory".hashCode();
   }
}
