package ibi.resource;

/**
 * Meta data of a CCI connection: the same answers as the managed connection's.
 */
public class CciConnectionMetaDataImpl extends CciManagedConnectionMetaDataImpl
   implements javax.resource.cci.ConnectionMetaData
{
  public CciConnectionMetaDataImpl(CciManagedConnection mc)
  {
    super(mc);
  }
}
