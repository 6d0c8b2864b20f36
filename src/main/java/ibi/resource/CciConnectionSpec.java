/*
 * Holds the user, password, server and driver URL of a connection request as plain fields, each
 * null until its setter is called.
 */
package ibi.resource;

import java.io.Serializable;

/**
 * The properties of a connection request: user, password, server and the
 * driver URL.
 */
public class CciConnectionSpec implements javax.resource.cci.ConnectionSpec, Serializable
{
   private String user;
   private String password;
   /**
    * CciConnectionFactory.getConnection(ConnectionSpec) copies only the user, password and URL
    * into the request info, so the server is not part of a request.
    */
   private String server;
   private String url;

   /**
    * Constructor
    */
   public CciConnectionSpec()
   {
      super();
   }

   public String getUser()
   {
      return user;
   }

   public void setUser(String user)
   {
      this.user = user;
   }

   public String getPassword()
   {
      return password;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public String getServer()
   {
      return server;
   }

   public void setServer(String server)
   {
      this.server = server;
   }

   public String getUrl()
   {
      return url;
   }

   public void setUrl(String url)
   {
      this.url = url;
   }
}
