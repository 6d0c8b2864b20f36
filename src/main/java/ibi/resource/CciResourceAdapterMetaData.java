/*
 * Holds descriptive adapter metadata for CCI clients. The constructor seeds five fixed strings,
 * the setters may overwrite them later, and the capability queries return constant answers.
 */
package ibi.resource;

public class CciResourceAdapterMetaData implements javax.resource.cci.ResourceAdapterMetaData
{
  /**
   * These five strings keep the constructor's defaults until the matching setter replaces them,
   * and nothing here checks the new values.
   */
  private String vendorName;
  private String adapterVersion;
  private String specVersion;
  private String adapterName;
  private String description;

  public CciResourceAdapterMetaData()
  {
    vendorName = "Example Vendor Inc.";
    adapterVersion = "1.0";
    specVersion = "1.0";
    adapterName = "Eda CCI Resource Adapter";
    description = "Eda Resource Adapter for CCI";
  }

  public String getAdapterVersion()
  {
    return adapterVersion;
  }

  public String getSpecVersion()
  {
    return specVersion;
  }

  public String getAdapterName()
  {
    return adapterName;
  }

  public String getAdapterVendorName()
  {
    return vendorName;
  }

  public String getAdapterShortDescription()
  {
    return description;
  }

  public void setAdapterVersion(String adapterVersion)
  {
    this.adapterVersion = adapterVersion;
  }

  public void setSpecVersion(String specVersion)
  {
    this.specVersion = specVersion;
  }

  public void setAdapterName(String adapterName)
  {
    this.adapterName = adapterName;
  }

  public void setAdapterVendorName(String vendorName)
  {
    this.vendorName = vendorName;
  }

  public void setAdapterShortDescription(String description)
  {
    this.description = description;
  }

  public String[] getInteractionSpecsSupported()
  {
    // A new one-element array is built on each call, so a caller that changes it does not affect
    // later results.
    String[] specs = new String[1];

    // The single entry is the fully qualified name of this package's interaction spec class.
    specs[0] = "ibi.resource.CciInteractionSpec";

    return specs;
  }

  public boolean supportsExecuteWithInputAndOutputRecord()
  {
    return true;
  }

  public boolean supportsExecuteWithInputRecordOnly()
  {
    return true;
  }

  public boolean supportsLocalTransactionDemarcation()
  {
    return true;
  }
}
