package ibi.resource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

/**
 * This object holds the properties for a particular interaction with the
 * EIS.
 */

public class CciInteractionSpec implements InteractionSpec, Serializable
{
   //Support for property change events
   private PropertyChangeSupport changes = new PropertyChangeSupport(this);

   //The name of the function to execute
   private String functionName;

   //The name of the schema used by the function
   private String schema;

   //The name of the catalog used by the function
   private String catalog;

   /**
    * Constructor
    */
   public CciInteractionSpec()
   {
      super();
   }

////////////////////////////////
// bean properties
////////////////////////////////

   /**
    * Get function name
    */

   public String getFunctionName()
   {
      return(functionName);
   }

   /**
    * Set function name
    *
    * @param functionName the function name
    */

   public void setFunctionName(String functionName)
   {
      String oldFunctionName = this.functionName;
      this.functionName = functionName;
      changes.firePropertyChange("functionName", oldFunctionName,
                                 functionName);
   }

   /**
    * Get catalog property
    */
   public String getCatalog()
   {
      return(catalog);
   }

   /**
    * Set catalog property
    *
    * @param catalog the catalog
    */
   public void setCatalog(String catalog)
   {
      String oldCatalog = this.catalog;
      this.catalog = catalog;
      changes.firePropertyChange("catalog", oldCatalog, catalog);
   }

   /**
    * Get schema property
    */
   public String getSchema()
   {
      return(schema);
   }

   /**
    * Set schema property
    *
    * @param schema the schema
    */
   public void setSchema(String schema)
   {
      String oldSchema = this.schema;
      this.schema = schema;
      changes.firePropertyChange("schema", oldSchema, schema);
   }

////////////////////////////////
// property change listeners
////////////////////////////////

   /**
    * Add a PropertyChangeListener to the listener list.
    * The listener is registered for all properties.
    *
    * @param listener  The PropertyChangeListener to be added
    */
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      changes.addPropertyChangeListener(listener);
   }

   /**
    * Remove a PropertyChangeListener from the listener list.
    * This removes a PropertyChangeListener that was registered
    * for all properties.
    *
    * @param listener The PropertyChangeListener to be removed
    */
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      changes.removePropertyChangeListener(listener);
   }
}
