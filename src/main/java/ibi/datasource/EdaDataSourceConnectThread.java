package ibi.datasource;

import java.sql.SQLException;

/**
 * The EdaDataSourceConnectThread class is a thread that connects to the
 * database thus allowing access to be controlled.
 */
class EdaDataSourceConnectThread extends Thread {
    private final EdaDataSource owner;

    /** Construct a new EDA Data source connect instance.
     *@param eds the data source to connect for
     */
    EdaDataSourceConnectThread(EdaDataSource eds) {
        owner = eds;
    }

    /** Connects using the owner's url and properties and stores the
     *  connection or the error in the owner.
     */
    public void run() {
        try {
            owner.connection = owner.driver.connect(owner.turl, owner.tprop);
        } catch (SQLException e) {
            owner.ee = e;
        }
    }
}
