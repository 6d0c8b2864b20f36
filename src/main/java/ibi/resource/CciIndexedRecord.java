package ibi.resource;

import java.util.Vector;

import javax.resource.cci.IndexedRecord;

/**
 * Indexed CCI record backed by a Vector.
 *
 */
public class CciIndexedRecord extends Vector implements IndexedRecord{

    private String recordName;
    private String description;

    public CciIndexedRecord(){super();}

    public CciIndexedRecord(String name){
       super();
       this.recordName= name;
    }
    /**
     * Returns the name of this Record instance.
     *
     * @return a String containing the name of this Record
     * @see ibi.resource.CciIndexedRecord#setRecordName
     */
    public String getRecordName() {
        return recordName;
    }

    /**
     * Assigns a name to this Record instance.
     *
     * @param name name for this Record instance
     * @see ibi.resource.CciIndexedRecord#getRecordName
     */
    public void setRecordName(String name) {
        this.recordName = name;
    }

    /**
     * Returns the short description for this Record. 
     *
     * @return a short description of this Record
     * @see ibi.resource.CciIndexedRecord#setRecordShortDescription
     */
    public String getRecordShortDescription() {
        return this.description;
    }

    /**
     * Sets a short description for this Record.
     * @param description a short description for this Record
     * @see ibi.resource.CciIndexedRecord#getRecordShortDescription
     */
    public void setRecordShortDescription(String description) {
        this.description = description;
    }


    public boolean equals(Object other) {
        return super.equals(other);
    }


    public int hashCode() {
        return recordName == null ? 0 : recordName.hashCode();
    }
     
    public synchronized String toString() {
       if (this.size()==0)
           return "";

       StringBuffer str = new StringBuffer();
       int i;
       for (i=0;i<this.size()-1;i++){
           str.append(this.elementAt(i).toString());
           str.append(", ");
       }
       str.append(this.elementAt(i).toString());

       return str.toString();
    }

}
