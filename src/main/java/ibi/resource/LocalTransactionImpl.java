/*
 * Runs a local transaction on the managed connection's JDBC connection. Begin turns auto-commit
 * off, and commit or rollback end the work and then turn it back on. When sendEvents is true, each
 * successful step also passes the matching ConnectionEvent constant to mc.sendEvent.
 */
package ibi.resource;

import javax.resource.spi.ConnectionEvent;

public class LocalTransactionImpl 
{
  private CciManagedConnection mc;

  private boolean sendEvents;

  public LocalTransactionImpl(CciManagedConnection mc, boolean sendEvents)
  {
    this.mc = mc;
    this.sendEvents = sendEvents;    
  }

  public void begin() throws javax.resource.ResourceException
  {
    try
    {
      java.sql.Connection con = mc.getJdbcConnection();
      // Turning auto-commit off opens the transaction, so later statements wait for commit or
      // rollback.
      con.setAutoCommit(false);

      if (sendEvents)
         mc.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, null);
    }
    catch (java.sql.SQLException e)
    {
      javax.resource.ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());
      re.setLinkedException(e);
      throw re;
    }
  }

  public void commit() throws javax.resource.ResourceException
  {
    java.sql.Connection con = null;

    try
    {
      con = mc.getJdbcConnection();
      con.commit();

      if (sendEvents)
          mc.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_COMMITTED, null);
    }
    catch (java.sql.SQLException e)
    {
      javax.resource.ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());
      re.setLinkedException(e);
      throw re;
    }
    finally
    {
      // Auto-commit is restored whether the commit succeeded or threw. Any error from doing so is
      // ignored, so it cannot replace the commit's own result or exception.
      try
      {
        con.setAutoCommit(true);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void rollback() throws javax.resource.ResourceException
  {
    java.sql.Connection con = null;

    try
    {
      con = mc.getJdbcConnection();
      con.rollback();

      if (sendEvents)
          mc.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK, null);
    }
    catch (java.sql.SQLException e)
    {
      javax.resource.ResourceException re = new javax.resource.spi.EISSystemException(e.getMessage());
      re.setLinkedException(e);
      throw re;
    }
    finally
    {
      // As in commit, auto-commit is switched back on after both success and failure, and any
      // error from that step is discarded.
      try
      {
        con.setAutoCommit(true);
      }
      catch (Exception e)
      {
      }
    }

  }
}
