/*
 * Registers one instance with DriverManager when the class loads, then acts as a front that hands
 * each connection to a driver class chosen by the URL prefix. connect cuts the URL at "://", looks
 * the prefix up in urlMaps, creates the mapped class by reflection, keeps it in the driver field
 * and delegates to it. The other Driver methods read that field, so they return fallbacks until
 * some connect has created a delegate.
 */
package ibi.jdbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Connects to a driver using the url format "jdbc:eda://host:port/sessionProfile"
 **/

public class EdaDriver implements java.sql.Driver, java.io.Serializable {

	/**
	 * Keys are URL prefixes up to "://" and values are class names that connect loads; both
	 * prefixes map to the same class.
	 */
	Properties urlMaps = null;
	/**
	 * Overwritten by each connect that creates a delegate, so later property, version and logger
	 * calls report the most recent one.
	 */
	Driver driver = null;

	public EdaDriver(){
		urlMaps = new Properties();
		urlMaps.put("jdbc:eda", "ibi.jlink.EdaDriver");
		urlMaps.put("jdbc:jlink", "ibi.jlink.EdaDriver");
	}

	/**
	 * Register ourselves with the DriverManager
	 * Called when class loaded
	 */
	static {
		try {
			DriverManager.registerDriver(new EdaDriver());
		} catch (SQLException e) {
			System.out.println("error registering with DriverManager: " + e);
		}
	}
	
	public java.sql.Connection connect(String url, Properties info) throws 
		SQLException {
		
		int indexOfProtocolTerminator = url.indexOf("://");
		if (indexOfProtocolTerminator > 0) {
			String protocol = url.substring(0, indexOfProtocolTerminator);
			if(urlMaps.get(protocol) == null)
				throw new SQLException("ibi.jdbc.EdaDriver: Unsupported protocol.");
			try {
				// A new delegate per call, and the whole URL, prefix included, is passed on
				// unchanged.
				driver = (Driver)(Class.forName(urlMaps.getProperty(protocol)).newInstance());
			}
			catch(Exception e){
				// Any failure to load, instantiate or cast the class is reported under the mapped
				// class name.
				throw new SQLException("ibi.jdbc.EdaDriver: " +
								urlMaps.get(protocol) +
								" is not included in this package.");						
			}
			return driver.connect(url, info);
		}
		throw new SQLException("ibi.jdbc.EdaDriver: Wrong format in url.");
	}

	/**
	 * A key found anywhere in the URL is enough, and "://" is not checked, so connect can still
	 * reject an accepted URL.
	 */
	public synchronized boolean acceptsURL(String url) throws SQLException{
		Enumeration e = urlMaps.keys();
		while(e.hasMoreElements()) {
			String protocol = (String) e.nextElement();
			if (url.indexOf(protocol) >= 0)
				return true;
		}
		return false;
   }
  
	public synchronized DriverPropertyInfo[] getPropertyInfo(String url,Properties info) throws SQLException{
		if (driver != null)
			return driver.getPropertyInfo(url,info);
		return null;
	}
  
	public synchronized int getMajorVersion() {
		if (driver != null)
			return driver.getMajorVersion();
		return 0;
	}
	
	public synchronized int getMinorVersion() {
		if (driver != null)
			return driver.getMinorVersion();
		return 0;
	}
	
	public synchronized boolean jdbcCompliant() {
		if (driver != null)
			return driver.jdbcCompliant();
		return true;
	}

	public synchronized java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		if (driver != null)
			return driver.getParentLogger();
		throw new java.sql.SQLFeatureNotSupportedException("ibi.jdbc.EdaDriver: getParentLogger is not supported.");
	}
}
