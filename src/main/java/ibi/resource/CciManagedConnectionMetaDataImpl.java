/*
 * Answers metadata queries about one managed connection. Product name, version and connection
 * limit are read from the JDBC DatabaseMetaData of its connection, and the user name comes from
 * its password credential. Each SQLException is wrapped in an EISSystemException that links the
 * original exception.
 */
package ibi.resource;

import javax.resource.spi.security.PasswordCredential;

public class CciManagedConnectionMetaDataImpl implements javax.resource.spi.ManagedConnectionMetaData
{
  private CciManagedConnection mc;

  public CciManagedConnectionMetaDataImpl(CciManagedConnection mc)
  {
    this.mc = mc;
  }

  public String getEISProductName() throws javax.resource.ResourceException
  {
    try
    {
      // The metadata object is fetched from the connection on every call rather than cached here.
      java.sql.DatabaseMetaData meta = mc.getJdbcConnection().getMetaData();
      return meta.getDatabaseProductName();
    }
    catch (java.sql.SQLException e)
    {
      javax.resource.ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());

      re.setLinkedException(e);

      throw re;
    }
  }

  public String getEISProductVersion() throws javax.resource.ResourceException
  {
    try
    {
      java.sql.DatabaseMetaData meta = mc.getJdbcConnection().getMetaData();
      return meta.getDatabaseProductVersion();
    }
    catch (java.sql.SQLException e)
    {
      javax.resource.ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());

      re.setLinkedException(e);

      throw re;
    }
  }

  public int getMaxConnections() throws javax.resource.ResourceException
  {
    try
    {
      java.sql.DatabaseMetaData meta = mc.getJdbcConnection().getMetaData();
      // JDBC reports 0 when there is no limit or the limit is unknown, and that 0 is passed
      // through unchanged.
      return meta.getMaxConnections();
    }
    catch (java.sql.SQLException e)
    {
      javax.resource.ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());

      re.setLinkedException(e);

      throw re;
    }
  }

  public String getUserName() throws javax.resource.ResourceException
  {
    // The destroyed check runs first, so a destroyed connection raises IllegalStateException even
    // when it has no credential.
    if (mc.isDestroyed())
    {
      throw new javax.resource.spi.IllegalStateException("ManagedConnection has been destroyed");
    }

    PasswordCredential pc = mc.getPasswordCredential();

    // A null credential yields a null user name rather than an exception. For example,
    // Util.getPasswordCredential returns null when both the subject and the request info are null.
    return pc == null ? null : pc.getUserName();
  }
}
