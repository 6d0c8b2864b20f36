package ibi.resource;

import ibi.jlink.EdaResultSet;
import ibi.jlink.EdaStatement;

import java.sql.CallableStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * CCI Interaction implementation.
 *
 */

public class CciInteraction implements Interaction {

    private Connection connection;
    private CallableStatement csmt;

    /**
     * Create a CCI Interaction instance.
     * @param connection CCI <code>Connection</code> instance.
     */
    public CciInteraction(Connection connection) {
         this.connection= connection;
    }


    /**
     * Returns the Connection associated with this Interaction.
     *
     * @return Connection associated with this Interaction
     * @see javax.resource.cci.Interaction#execute
     */
    public Connection getConnection() {
       return connection;
    }
    
     
    public void close() throws ResourceException {
        connection= null;
     }


    /**
     * Executes the function specified by the InteractionSpec instance. Input
     * to the function is passed through an Input Record. Execute returns true
     * if the Interaction was successfully executed.
     *
     * @param ispec InteractionSpec instance that defines how this Interaction should be executed
     * @param input Record holding input data
     * @param output output Record, a CciIndexedRecord that gets the result sets
     * @return true if Interaction is successful, false otherwise
     * @throws <code>ResourceException</code> Thrown if there is an error during
     * Interaction execution
     * @see ibi.resource.CciInteraction#execute
     */
    public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException
    {
         if (ispec !=null && ispec instanceof CciInteractionSpec)
             if(exec(((CciInteractionSpec)ispec).getFunctionName(), ((CciInteractionSpec)ispec).getSchema(), ((CciInteractionSpec)ispec).getCatalog(), input, output)!=null)
                return true;
             else
                return false;
         else
             throw new ResourceException("Invalid interaction spec");
    }

	/**
	 * Runs the function on the server and collects all result sets.
	 *
	 * @param functionName SQLEXEC, FOCUSEXEC or the name of a procedure
	 * @param schema schema of the interaction spec
	 * @param catalog catalog of the interaction spec
	 * @param input input record, must be a CciIndexedRecord
	 * @param outputRecord output record, must be a CciIndexedRecord: gets all result sets
	 * @return the first result set, with further result sets chained to it
	 * @throws ResourceException
	 */
    Record exec(String  functionName, String schema, String catalog, Record input, Record outputRecord) throws ResourceException {
        EdaStatement st = null;
        try {
            
            if (!(input instanceof CciIndexedRecord))
            {
                throw new ResourceException("IWay Eda Resource Adapter 5.2:input record must be an instance of CciIndexedRecord.");
            }
            if (!(outputRecord instanceof CciIndexedRecord))
            {
                throw new ResourceException("IWay Eda Resource Adapter 5.2:output record must be an instance of CciIndexedRecord.");
            }
            java.sql.Connection jdbcConnection = ((CciConnection) connection).getJdbcConnection();

           // Use auto-commit if neither XA nor local transactions
            // are supported
            if (   ((CciConnection) connection).getManagedConnection().
                                           getSupportsXA() == false
                && ((CciConnection) connection).getManagedConnection().
                                           getSupportsLocalTx() ==false
                ){
                jdbcConnection.setAutoCommit(true);
            }

            st= (EdaStatement ) jdbcConnection.createStatement();


            if(functionName.equalsIgnoreCase("SQLEXEC")) {
               st.sql((String) ((CciIndexedRecord)input).elementAt(0));
            }else if (functionName.equalsIgnoreCase("FOCUSEXEC")){
               int size= ((CciIndexedRecord)input).size();
               String[] procedures = new String[size];
               for(int i= 0; i< size; i++)
               {
                   procedures[i]=(String) ((CciIndexedRecord)input).elementAt(i);
               }
               st.focus(procedures);
            }else {
                if(input != null)
                   st.rpc(functionName, ((CciIndexedRecord)input).toString());
                else
                   st.rpc(functionName);
            }
                   
            EdaResultSet rs= (EdaResultSet) st.getResultSet();
            ResultSetMetaData rsmtd = rs.getMetaData();
            rs.nextWholeTable();
            rs.getAllWarnings();

            // This Record implementation supports the ResultSet functionality.
            CciResultSet first= new CciResultSet(rsmtd, rs);
            ((CciIndexedRecord)outputRecord).addElement(first);
            CciResultSet last= first;
            while (st.getMoreResults()) {
               rs = (EdaResultSet)st.getResultSet();
               rsmtd = rs.getMetaData();
               rs.nextWholeTable();
               CciResultSet next= new CciResultSet(rsmtd,rs);
               last.setNextResultSet(next);
               ((CciIndexedRecord)outputRecord).addElement(next);
               last= next;
            }

            st.close();
            return first;
        } catch (SQLException e) {
            if (st != null) // the statement of a failed interaction too
                try { st.close(); } catch (SQLException ignore) {}
            throw new ResourceException(e.getMessage());
        }
    }

    /**
     * Executes the function specified by the InteractionSpec instance. Input
     * to the function is passed through an Input Record, and output of the
     * function is returned as Record.
     *
     * @param ispec InteractionSpec instance that defines how this Interaction should be executed
     * @param input Record holding input data
     * @return output Record holding output data
     * @throws <code>ResourceException</code> Thrown if there is an error during Interaction execution
     * @see ibi.resource.CciInteraction#execute
     */
    public Record execute(InteractionSpec ispec, Record input) throws ResourceException {
        if (ispec !=null && ispec instanceof CciInteractionSpec)
            return exec(((CciInteractionSpec)ispec).getFunctionName(), ((CciInteractionSpec)ispec).getSchema(), ((CciInteractionSpec)ispec).getCatalog(), input, new CciIndexedRecord());
         else
             throw new ResourceException("Invalid interaction spec");
    }


    /**
     * Gets the warnings reported on the underlying JDBC connection, as
     * linked ResourceWarning instances.
     *
     * @return the first ResourceWarning object or null if no warnings have been reported
     * @throws ResourceException Thrown if any error occurred during
     * retrieval of warnings
     * @see ibi.resource.CciInteraction#clearWarnings
     */
    public ResourceWarning getWarnings() throws ResourceException {

        try
        {
            SQLWarning warn= ((CciConnection)this.connection).getJdbcConnection().getWarnings();
            if (warn == null)
                return null;
            ResourceWarning w = new ResourceWarning(warn.getMessage());
            ResourceWarning last = w;
            SQLWarning nextW = warn;
            while((nextW= nextW.getNextWarning())!= null)
            {
                 ResourceWarning linked = new ResourceWarning(nextW.getMessage());
                 last.setLinkedWarning(linked);
                 last = linked;
            }
            return w;
        }catch(SQLException e)
        {
            throw new ResourceException(e.getMessage());
        }
    }

/**
 * Clears all warnings reported for this Interaction instance. After a
 * call to ClearWarnings, getWarnings will return null until a new warning
 * is reported for this Interaction instance.
 *
 * @throws ResourceException Thrown if any error occurred during
 * clearing of warnings
 */
    public void clearWarnings() throws ResourceException {
        try{
          ((CciConnection)this.connection).getJdbcConnection().clearWarnings();
       }catch(SQLException e)
       {
           throw new ResourceException(e.getMessage());
        }
    }

}
