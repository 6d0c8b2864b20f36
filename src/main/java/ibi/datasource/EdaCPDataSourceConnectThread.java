package ibi.datasource;

import java.sql.SQLException;

/**
 * The EdaCPDataSourceConnectThread class is a thread that connects to the
 * database thus allowing access to be controlled.
 */
class EdaCPDataSourceConnectThread extends Thread {
    private final EdaCPDataSource owner;

    /** Construct a new connect thread for the given data source.
     */
    EdaCPDataSourceConnectThread(EdaCPDataSource eds) {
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
