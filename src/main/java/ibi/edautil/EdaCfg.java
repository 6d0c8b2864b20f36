package ibi.edautil;

import ibi.nlslt.NlsLt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The driver's configuration: global settings and the settings of each node.
 * The file holds KEY=VALUE lines; those outside a node are global. A line
 * NODE=name starts the block of a node, which ends with a line "end".
 * A ";" starts a comment.
 */
public class EdaCfg implements Serializable {

	// the global settings
	private EdaCfgNode global = new EdaCfgNode("");

	// the nodes, keyed by upper-case name
	private Hashtable nodes = new Hashtable();

	/**
	 * An empty configuration.
	 */
	public EdaCfg() {
	}

	/**
	 * Reads a configuration in the platform's encoding.
	 * @param in the settings
	 */
	public EdaCfg(InputStream in) throws IOException {
		read(new BufferedReader(new InputStreamReader(in)));
	}

	/**
	 * Reads a configuration file in the platform's encoding.
	 * @param propertyFile the file name
	 */
	public EdaCfg(String propertyFile) throws Exception {
		this(propertyFile, null);
	}

	/**
	 * Reads a configuration file.
	 * @param filename the file name
	 * @param codePage code page of the file, null for the platform's encoding
	 */
	public EdaCfg(String filename, String codePage) throws Exception {
		InputStream in = new FileInputStream(filename);
		try {
			read(new BufferedReader(codePage == null ? new InputStreamReader(in)
					: new InputStreamReader(in, new NlsLt(Integer.parseInt(codePage.trim()), null).getEncoding())));
		} finally {
			in.close();
		}
	}

	/**
	 * A configuration whose global settings are the properties.
	 * @param ep the settings
	 */
	public EdaCfg(Properties ep) {
		for (Enumeration e = ep.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			addKeyValuePair(null, key, ep.getProperty(key));
		}
	}

	private void read(BufferedReader br) throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			int i = line.indexOf(';');
			if (i >= 0)
				line = line.substring(0, i);
			if ((i = line.indexOf('=')) <= 0)
				continue;
			String key = line.substring(0, i).trim().toUpperCase();
			String value = line.substring(i + 1).trim();
			if (key.equals("NODE"))
				nodes.put(value.toUpperCase(), new EdaCfgNode(value, br));
			else
				global.addSetting(key, value);
		}
	}

	/**
	 * Adds a setting.
	 * @param node the node, null for a global setting
	 * @param key the keyword
	 * @param value its value
	 */
	public void addKeyValuePair(String node, String key, String value) {
		if (node == null) {
			global.addSetting(key.toUpperCase(), value);
			return;
		}
		EdaCfgNode n = (EdaCfgNode) nodes.get(node.toUpperCase());
		if (n == null)
			nodes.put(node.toUpperCase(), new EdaCfgNode(node, key.toUpperCase(), value));
		else
			n.addSetting(key.toUpperCase(), value);
	}

	/**
	 * @param nodeName the node, in any case
	 * @return a copy of the node's settings, or null for an unknown node
	 */
	public Hashtable getNodeSettings(String nodeName) {
		EdaCfgNode n = (EdaCfgNode) nodes.get(nodeName.toUpperCase());
		return n == null ? null : new Hashtable(n.getSettings());
	}

	/**
	 * @return a copy of the global settings
	 */
	public Hashtable getGlobal() {
		return new Hashtable(global.getSettings());
	}
}
