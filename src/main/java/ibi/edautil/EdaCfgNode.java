package ibi.edautil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A private class for this package which basically holds a single 'override'
 * node with settings.
 */
class EdaCfgNode implements java.io.Serializable {

	/**
	 * Instance fields
	 */

	// the node name
	String node = null;

	// A properties structure for the settings
	Properties settings = new Properties();

	/**
	 * A simple constructor for the node name
	 * 
	 * @param String
	 *            nameArg	node name as required
	 */
	EdaCfgNode(String nameArg) {
		node = nameArg;
	}

	/**
	 * A constructor to get the node and load all the settings up to the
	 * "end" line into internal structure
	 * 
	 * @param String
	 *            nameArg	the node name
	 * @param BufferedReader	the stream from which to read the settings
	 * @throws IOException	Normally only when read fails at channel level
	 */
	EdaCfgNode(String nameArg, BufferedReader br) throws IOException {
		node = nameArg;
		try {
			String line =  cutOffComment(br.readLine());

			while (!line.equalsIgnoreCase("end")) {
				int i;
				if ((i = line.indexOf("=")) > 0) {
					addSetting(line.substring(0, i).trim().toUpperCase(),
							line.substring(i + 1).trim());
					}
				line =  cutOffComment(br.readLine());
			}
		}
		catch (IOException e) {
			new IOException("Read error in eda node :" + nameArg);
		}
	} //	<CTOR>

	/**
	 * The syntax file can have comments which you want ourselves to ignore.
	 * So don't go loading comments into URL structures like hostname etc.
	 * 
	 * @param lineArg	raw line from Eda syntax file
	 * @return d	line without comments
	 */
	private String cutOffComment(String lineArg) {
		String d;

		// Shortest path first, no comment:
		if (lineArg.indexOf(";") < 0) {
			d = lineArg.trim();
		}

		// Comment is first characted
		else if (lineArg.indexOf(";") == 0) {
			d = "";
		}

		// Get rid of comment which follows some code
		else {
			d = lineArg.substring(0, lineArg.indexOf(";")).trim();
		}

		// The path out
		return d;
	} // cutOffComment

	/**
	 * Meld the private config setting for this override with the
	 * others
	 * 
	 * @param ps
	 *            Properties with current settings
	 * @returns ps with this node's settings added where not already set
	 */
	Properties mergeNode(Properties ps) {
		// Standard way to load a hashtable.
		for (Enumeration e = settings.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();

			// Recall that the ones we already had have higher priority
			if (!ps.containsKey(key)) {
				
				ps.put(key, settings.get(key));
			}
		}

		return ps;
	} // mergeNode

	/**
	 * To String.
	 * 
	 * @return String the node name
	 */
	public String toString() {
		return node;
	}

	/**
	 * Creates a node holding a single setting.
	 * 
	 * @param nameArg
	 *            String node name
	 * @param keyArg,
	 *            string	setting field
	 * @param valArg,
	 *            string value for the keyword
	 */
	public EdaCfgNode(String nameArg, String keyArg, String valArg) {
		node = nameArg;
		addSetting(keyArg, valArg);
	}

	/**
	 * You need special treatment for some of the keywords. Here they are
	 * changed to their actual JDBC counterparts.
	 * 
	 * @param keyArg	field only; takes care of some aliasing
	 * @param valArg	string value for the keyword
	 */
	public void addSetting(String keyArg, String valArg) {

		String k = keyArg;

		// Special cases.
		if (k.equals("SERVICE")) {
			k = "PORT";
		}
		else if (k.equals("USERID") || k.equals("UID")) {
			k = "USER";
		}
		else if (k.equals("PSWD") || k.equals("PWD")) {
			k = "PASSWORD";
		}
		else if (k.equals("CODE_PAGE")) {
			k = "CODEPAGE";
		}

		// Load the properties structure with what will now always be a
		// valid keyword for a Java property
		settings.put(k, valArg);
	}

	/**
	 * Returns the settings of this node.
	 * 
	 * @return Hashtable the settings
	 */
	public Hashtable getSettings() {
		return settings;
	}

	/**
	 * Checks which EDA node this settings object represents.
	 * 
	 * @param String
	 *            nodeName	node name to compare, ignoring case
	 * @return boolean	true if same, else false
	 */
	public boolean isNodeNameEqual(String nodeName) {
		return node.equalsIgnoreCase(nodeName);
	} // isNodeNameEqual

}
