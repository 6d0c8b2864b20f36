package ibi.resource;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

class Util
{
   //Version information
   final static String majorVersion = "5",
                       minorVersion = "2",
                       tracePrefix = "Example Vendor Eda Resource Adapter 5.2:";

   static Class passwordCredentialClass;

   /**
    * Get PasswordCredential instance from the <code>Subject<code> instance.
    *
    */
   public static PasswordCredential getPasswordCredential(
                                    final ManagedConnectionFactory mcf,
                                    final Subject subject,
                                    final ConnectionRequestInfo cxRequestInfo)
                             throws javax.resource.ResourceException
   {
      PasswordCredential pc = null;

      // get password from connection request info if the subject is null
      if (subject == null) {
         if(cxRequestInfo == null) {
            return null;
         } else {
           ibi.resource.CciConnectionRequestInfo cri = (ibi.resource.CciConnectionRequestInfo)cxRequestInfo;
            pc = new PasswordCredential(cri.getUser(),
                             cri.getPassword().toCharArray());
            pc.setManagedConnectionFactory(mcf);
            return pc;
         }
      }

      // iterate and return the first pc with the same mcf
      Set pcs = (Set)AccessController.doPrivileged(new PrivilegedAction()
         {
            public Object run()
            {
               return subject.getPrivateCredentials(passwordCredentialClass == null
                                                  ? (passwordCredentialClass = classForName("javax.resource.spi.security.PasswordCredential"))
                                                  : passwordCredentialClass);
            }
         });

      Iterator iter = pcs.iterator();
      while (iter.hasNext()) {
         pc = (PasswordCredential)iter.next();
         if (pc.getManagedConnectionFactory().equals(mcf)) {
            return pc;
         }
      }
      throw new javax.resource.spi.SecurityException("No PasswordCredential found");
   }

   /**
    * Check if two strings are the same.
    * If both are null, return true.
    * Otherwise check using java.lang.String.equals(String). 
    */
   public static boolean isEqual(String a, String b)
   {
      if(a == null) {
         return b == null;
      }
      return a.equals(b);
   }

   /**
    * Check if the user names and passwords in two PasswordCredential instances are equal
    */
   public static boolean isPasswordCredentialEqual(PasswordCredential pc1, PasswordCredential pc2)
   {
      // same reference, or both null
      if (pc1 == pc2) { 
         return true;
      }
      // one is null 
      if (pc1 == null && pc2 != null) {
         return false;
      }
      // the other is null 
      if (pc1 != null && pc2 == null) {
         return false;
      }
      
      if (!isEqual(pc1.getUserName(), pc2.getUserName())) {
         return false;
      }
      String pcpassword1 = null;
      if (pc1.getPassword() != null) {
         pcpassword1 = new String(pc1.getPassword());
      }
      String pcpassword2 = null; 
      if (pc2.getPassword() != null) {
         pcpassword2 = new String(pc2.getPassword());
      }
      return isEqual(pcpassword1, pcpassword2);
    }

   static Class classForName(String className)
   {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
