package ibi.resource;

public class CciRecordFactory implements javax.resource.cci.RecordFactory
{
   public CciRecordFactory()
   {
   }

   //Creates a MappedRecord with the specified name. 
   public javax.resource.cci.MappedRecord createMappedRecord(String recordName)
         throws javax.resource.ResourceException
   {
      throw new javax.resource.ResourceException("MappedRecord not supported.");
   }  
 
   // Creates an IndexedRecord with the specified name. 
   public javax.resource.cci.IndexedRecord createIndexedRecord(String recordName)
         throws javax.resource.ResourceException
   {
      return(new CciIndexedRecord(recordName));
   }
}
