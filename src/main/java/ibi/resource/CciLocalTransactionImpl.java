/*
 * Exposes local transaction control to CCI clients. It hands begin, commit and rollback to a
 * LocalTransactionImpl built with event sending switched on, so each successful step is also
 * reported to the managed connection.
 */
package ibi.resource;

public class CciLocalTransactionImpl implements javax.resource.cci.LocalTransaction
{ 
  private CciManagedConnection mc;

  private LocalTransactionImpl transaction;

  public CciLocalTransactionImpl(CciManagedConnection mc) 
  { 
    this.mc = mc; 
    transaction = new LocalTransactionImpl(mc, true);
  } 

  public void begin() throws javax.resource.ResourceException 
  { 
    try
    {
      transaction.begin();
    }
    catch (javax.resource.ResourceException e1)
    {
      // The rethrown exception carries only e1's message text. The linked exception that e1 may
      // hold is not copied over.
      throw new javax.resource.ResourceException(e1.getMessage());
    }
  } 
  
  public void commit() throws javax.resource.ResourceException 
  { 
    try
    {
      transaction.commit();
    }
    catch (javax.resource.ResourceException e1)
    {
      throw new javax.resource.ResourceException(e1.getMessage());
    }
  } 
  
  public void rollback() throws javax.resource.ResourceException 
  { 
    try
    {
      transaction.rollback();
    }
    catch (javax.resource.ResourceException e1)
    {
      throw new javax.resource.ResourceException(e1.getMessage());
    }
  }
}
