package ibi.datasource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The EdaDataSourceConnectThread class is a thread that connects to the
 * database thus allowing access to be controlled.
 */
class EdaDataSourceConnectThread extends Thread {
    private final EdaDataSource owner;

    /** Set when the owner stopped waiting: a connection that comes later is closed.
     */
    boolean abandoned = false;

    /** Construct a new EDA Data source connect instance.
     *@param eds the data source to connect for
     */
    EdaDataSourceConnectThread(EdaDataSource eds) {
        owner = eds;
    }

    /** Connects using the owner's url and properties and stores the
     *  connection or the error in the owner; once the owner stopped
     *  waiting, it closes the connection and drops the error.
     */
    public void run() {
        try {
            Connection con = owner.driver.connect(owner.turl, owner.tprop);
            synchronized (this) {
                if (abandoned)
                    con.close();
                else
                    owner.connection = con;
            }
        } catch (SQLException e) {
            synchronized (this) {
                if (!abandoned)
                    owner.ee = e;
            }
        }
    }
}
