package ibi.resource;

/**
 * The URL, user and password a connection is asked for with.
 */
public class CciConnectionRequestInfo implements javax.resource.spi.ConnectionRequestInfo
{
   private String user;
   private String password;
   private String url;

   /**
    * Constructor
    */
   public CciConnectionRequestInfo(String user, String password, String url)
   {
      this.user = user;
      this.password = password;
      this.url = url;
   }

   public String getUser()
   {
      return user;
   }

   public String getPassword()
   {
      return password;
   }

   public String getUrl()
   {
      return url;
   }

   /**
    * Check if the user, password and URL equal those of another request info.
    */
   public boolean equals(Object obj)
   {
      if (obj instanceof CciConnectionRequestInfo) {
         CciConnectionRequestInfo other = (CciConnectionRequestInfo)obj;
         return Util.isEqual(user, other.user) && Util.isEqual(password, other.password)
                && Util.isEqual(url, other.url);
      }
      return false;
   }

   public int hashCode()
   {
      return (user + "|" + url).hashCode();
   }
}
