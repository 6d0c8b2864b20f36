package ibi.jlink;

import ibi.edautil.EdaCfg;
import ibi.edautil.ManifestReader;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Environment information. This class holds the global data for
 * EDA/JLINK, shared by one or more connections. This
 * Class can be Serialize. 
 **/
public final class EdaEid implements Serializable, ObjectInputValidation {

	/**
	* JLINK version constant.
	**/
	private static final String JLINK_VERSION = "EDA/JLINK 7.1.3";
	
	/**
	* Version for Serializable.
	**/
	protected static final long serialVersionUID = 1;

	//
	// - - - - Private Data - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	// version of serialization
	private static final int CURRENT_VERSION = 1;

	private static final GregorianCalendar expirationDay
		= new GregorianCalendar (1998, Calendar.DECEMBER, 15);

	// Version of this object's serialization for validation on reload.
	private final int version = CURRENT_VERSION;

	private int levelCounter = 0;

	// multiplex ordinarily enabled
	private boolean fMultiplexing = true;

	//
	// How to report traces
	//
	protected EdaCallback callback = null;

	//
	// How many connections are active
	//
	protected transient int countScb = 0;

	//
	// How many processes are active
	//
	protected transient int pcbIdentCounter = 1;
	//
	// JDBC mode
	//
	public boolean isJDBC = false;

	//
	// All of this eda process blocks
	//

	private transient Hashtable pcbtable = new Hashtable (10);

	//
	// Traceing running? After this is set by trace level.
	// Tracelevel: off to use fTrace only. 
	//
	protected boolean fTrace = false;

	// -- L for no catlg, Y for cntl catlg
	private transient boolean fNoCat = false;

	//
	// Tracing flags.
	//
	protected boolean[] tracelevel =
		{ false, false, false, false, false }; //off FlWPT to start

	// database data types supported
	private int DBdatatypes = 1;

	// communication protocol
	private String protocol = "tcp";

	// config file object
	private EdaCfg config = null;

	// the default engine
	private int defaultEngine = 0;

	// GC for ibi trash collection
	private boolean fGC;

	//
	// - - - - Constructors - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	/**
	 * Constructor for Eda Environment without a callback.
	 */
	public EdaEid () {
		this (null);
	}

	/**
	 * Constructor for Eda Environment.
	 * @param cb EdaCallback
	 */
	public EdaEid (EdaCallback cb) {
		this.setCallback (cb);
	} // end of EdaEid () constructor

	//
	// - - - - Instance Methods - - - - - - - - - - - - - - - - - - - - - -
	//

	/**
	 * Add PCB to PCB list.
	 * Unaccessed PCB objects are subject to being collected by the
	 * garbage collector, so we maintain a list keyed by key name
	 * to reduce the number of PCBs created in multiplexing.
	 * @param	p EdaPcb object
	 * @param	myKeyName key of the PCB
	 * @return	none
	 */
	final void addPcb (EdaPcb p, String myKeyName) {

		if (p == null) {
			if (this.tracelevel[3])
				this.trace (3, "addPcb() got null pcb address for " +
					myKeyName);
			return;
		}

		this.trace (3, "addpcb for " + myKeyName + " for user " 
			+ p.getUserId ());
		
		p.myKeyName = myKeyName;
		pcbtable.put (myKeyName, p);

	} // end addPcb (EdaPcb p)

	/**
	 * Drop a connection.
	 * If there are no more connections on the pcb then
	 * remove the pcb from the table.
	 * @param	p Pcb
	 * @param	s To Be disconnected
	 * @return	none
	 */
	protected final void disconnect (EdaPcb p, EdaScb s) {
		if (this.tracelevel[4])
			this.trace (4, "eid.disconnect " + p.iAm + ", pcb count="
				+ pcbtable.size ());

		if (p.disconnect (s) == 0) { // no connections left
			if (p.myKeyName != null)
				pcbtable.remove (p.myKeyName); // remove the pcb
		}
	} // end disconnect

	/**
	 * Get user data callback object for this EDA system.
	 * @param	none
	 * @return	EdaCallback
	 */
	public final EdaCallback getCallback () {
		return this.callback;
	} // end getCallback ()

	/**
	 * Returns the jdbc data type.
	 * @param	none
	 * @return	int
	 */
	protected final int getDatatypes () {
		return this.DBdatatypes;
	} // end getDatatypes ()
	
	/**
	 * Get default engine.
	 * @return	int
	 */
	public int getDefaultEngine () {
		return defaultEngine;
	} // end getDefaultEngine

	/**
	 * Will this Eid support multiplexing.
	 * @return boolean true for supports
	 */
	public final boolean getMultiplexing () {
		return this.fMultiplexing;
	} // end getMultiplexing ()

	/**
	 * Get the protocol name used to communicate with the server.
	 * @param	none
	 * @return	protocol name
	 */
	protected String getProtocol () {
		return this.protocol;
	} // end getProtocol ()

	/**
	 * indicates if the static catalogs have been suppressed.
	 * @param	none
	 * @return	true Y value : the catalogs are supressed.
	 */
	final boolean getNoCat () {
		return this.fNoCat;
	} // end getNoCat ()

	/**
	 * Set the Y,N in input param to the fNoCat variable.
	 * @param	noCat = true
	 * @return	none
	 */
	final void setNoCat (boolean b) {
		this.fNoCat = b;
	} // end setNoCat (boolean b)

	/**
	 * Returns an array of on/off for the trace levels.
	 * @param	none
	 * @return boolean array
	 */
	public final boolean[] getTrace () {
		return this.tracelevel;
	} // end getTrace ()

	/**
	 * Get the version string.
	 * Derived from the manifest of the package.
	 * @return	String of EDA/JLINK version.
	 */
	public String getVersion () { 
		String ver, full;

		ver = ManifestReader.getVersion ();
		full = "EDA/JLINK " + ver + "--" + ManifestReader.getBuiltOn ();
		
		return full;
	} // end getVersion


	/**
	 * Is JLINK using the garbage collector ?
	 * @param none
	 * @return boolean
	 */
	public boolean isGC () {
		return fGC;
	}

	/**
	 * Locate a connection for multiplexing.
	 * If there is currently a connection on this eda id,
	 * then return it. If not, then return null.
	 * @param	scb
	 * @param	key
	 * @return	EdaPcb
	 */
	protected final EdaPcb locatePcb (EdaScb scb, String key)
		throws EdaException {

		EdaPcb p;

		// multiplexing allowed for different users
		if (this.fMultiplexing) {
			p = (EdaPcb) pcbtable.get (key);
			if ((p) != null) {
				p.addScb (scb);
				this.trace (3, "Connected to " + p.iAm + " user " +
					p.getUserId () + " (via mplex)");
				return p;
			}
		}

		return null;
	} // end EdaPcb locatePcb

	/**
	 * Parses the URL for a valid EDA URL.
	 * url = schemeid:subprotocol:[//server]:port[/db][;&lt;attributes&gt;]
	 * schemeid is "jdbc" for JDBC connections
	 * @param	inurl
	 * @return	Hashtable of attributes, or null
	 */
	protected Hashtable parseURL (String inurl) throws EdaException {

		Hashtable attr = null;
		String thistoken;
		int portdivider = 0, i;
		String tmpstr;

		final String fName
			= this.getClass ().getName () + ":parseURL () ";

		if (this.tracelevel[4])
			this.trace (4, fName + "inurl=" + inurl);
		if (inurl == null)
			return null;

		StringTokenizer t = new StringTokenizer (inurl, ":", false);
		int numtok = t.countTokens ();

		if (numtok <= 1)
			return null;

		thistoken = null;

		tmpstr = t.nextToken (); // attempt to extract schemeid
		if (!tmpstr.equalsIgnoreCase ("JDBC"))
			thistoken = tmpstr;
		else
			thistoken = t.nextToken (); // should be the protocol string

		if ((!thistoken.equalsIgnoreCase ("eda")
				&& (!thistoken.equalsIgnoreCase ("jlink")))) {
			return null;
		}

		if (numtok >= 2) {
			attr = new Hashtable ();

			String hostport;
			tmpstr = null;

			// attempt to extract the host/port
			hostport = t.nextToken (";");
			hostport = hostport.substring (1);

			if (hostport.startsWith ("//") || hostport.startsWith ("\\\\"))
				hostport = hostport.substring (2);

			if (hostport.indexOf ('=', 0) > 1) { // stand alone parameter
				tmpstr = hostport;
				hostport = "";
			}

			while (tmpstr != null || t.hasMoreTokens ()) // get the various keywords
			{
				if (tmpstr == null)
					tmpstr = t.nextToken ();

				portdivider = tmpstr.indexOf ('=', 0);

				if (portdivider < 1) {
					throw new EdaException (new SQLException (
						"Bad attribute in connect: " + tmpstr));
				}

				thistoken = tmpstr.substring (0, portdivider);

				// put the values in the hashtable keyed by the uppercase keyword
				attr.put (thistoken.toUpperCase (), tmpstr.substring (1 + portdivider));

				tmpstr = null;

			} // end of while loop for additional keywords

			if (hostport.length () > 0) // possible IP address exists
			{
				String thost;
				int tport;
				i = hostport.indexOf (':', 0);
				if (i >= 1) { // host:port?
					thost = hostport.substring (0, i);
					try {
						tport
							= Integer.parseInt (hostport.substring (i +
								1));
					} catch (NumberFormatException ex) {
						throw new EdaException (new SQLException (
							"Invalid port number in connect: "
							+ hostport.substring (i + 1)));
					}
				} // possibly no port, just the host
				else if (i < 0) {
					thost = hostport;
					tport = 8100;
				} else {
					throw new EdaException (new SQLException (
						"Invalid host name in connect: " + hostport));
				}

				attr.put ("HOST", thost);
				attr.put ("PORT", Integer.toString (tport));
			}

		} // end of if numtok >= 2

		return attr;
	} // end of parseURL (String srv)

	/**
	 * Assure a default state after deserialization.
	 * All PCB's from before are gone.
	 * @return	None
	 */
	private void readObject (ObjectInputStream aInputStream)
	throws IOException, ClassNotFoundException {

		aInputStream.defaultReadObject ();

		this.pcbtable = new Hashtable (10);
		this.countScb = 0;
		this.pcbIdentCounter = 1;

		aInputStream.registerValidation (this, 0);

	} // end readObject ()

	/**
	 * Remove a pcb from the pcb table.
	 * @param	p PCB
	 * @return none
	 */
	final void removePcb (EdaPcb p) {
		if (p == null) {
			if (this.tracelevel[3])
				this.trace (3, "removePcb() got null pcb address");
			return;
		}

		if (p.myKeyName != null) {
			pcbtable.remove (p.myKeyName);
			p.myKeyName = null;
		}

	} // end removePcb

	/**
	 * Set user data callback object
	 * for this EDA system.
	 * @param	cb:Callback
	 * @return	none
	 */
	public final void setCallback (EdaCallback cb) {

		// clear trace flag
		this.fTrace = false;

		// set the callback
		this.callback = cb;

		// if cb==null, then this object is to be ignore
		if (cb != null) {
			// at least one level of tracing ?
			for (int i = 0; i < this.tracelevel.length; i++) {
				if (this.tracelevel[i] == true) {
					this.fTrace = true;
					break;
				} // there is at least one trace level to print
			} // for
			this.trace (-1, EdaEid.JLINK_VERSION);
		} // out of if cb
	} // end setCallback (Callback cb)

	/**
	 * get a config from a InputStream
	 * @param	ins stream with the properties
	 * @return	none
	 */

	public void setConfig (InputStream ins) throws EdaException {

		try {
			config = new EdaCfg (ins);
		} catch (Exception e) {
			throw new EdaException (Eda.BAD_PARM_VAL, 31, null, "00000",
				"Can not read EDA Properties from stream");
		}

	}

	public void setConfig (String propertyFile) throws EdaException {
		try {
			config = new EdaCfg (propertyFile);
		} catch (Exception e) {
			throw new EdaException (Eda.BAD_PARM_VAL, 31, null, "00000",
				"Can not open EDA Properties file " + propertyFile);
		}
	}

	public void setConfig (String filename, String section) throws EdaException {
		try {
			config = new EdaCfg (filename, section);
		} catch (Exception e) {
			throw new EdaException (Eda.BAD_PARM_VAL, 31, null, "00000",
				"Can not open EDA Properties file " + filename);
		}
	}


	/**
	 * Sets the datatypes to use for this Environment
	 * @param int supported DBdatatypes for this EID
	 * @return none
	 */
	protected final void setDatatypes (int datatypes) {
		this.DBdatatypes = datatypes;
	} // end setDatatypes (int)


	// set the default engine
	public void setDefaultEngine (int engine) {
		this.defaultEngine = engine;
	}

	/**
	 * Set use of GC for ibi trash collection.
	 * @param gcflag
	 * @return none
	 */
	public void setGC (boolean gcflag) {
		fGC = gcflag;
	}

	/**
	 * Allow or dissallow JLINK dupe multiplex connections
	 * for the same userid.
	 * @param b
	 * @return none
	 */
	public final void setMultiplexing (boolean b) {
		this.fMultiplexing = b;
	} // end setMultiplexing (boolean)

	/**
	 * Sets the protocol.
	 * @param pr protocol string
	 * @return none
	 */
	protected void setProtocol (String pr) {
		this.protocol = pr;
	} // end setProtocol (String pr)

	/**
	 * Sets the tracing on each level (1-4).
	 * @param level : trace level
	 * @param onoff : on/off
	 * @return none
	 */
	public final void setTrace (int level, boolean onoff) {
		if (level < 1 || level >= this.tracelevel.length) {
			return;
		}

		this.fTrace = false;
		this.tracelevel[level] = onoff;

		for (int i = 0; i < this.tracelevel.length; i++) {
			if (this.tracelevel[i] == true) {
				this.fTrace = true;
				break;
			}
		}
	} // end setTrace (int level, boolean onoff)

	/**
	 * The trace function for the EdaCallback.
	 * Sends traces to the callback, or to System.out
	 * when there is no callback.
	 * @param	lev tracing level
	 * @param	msg message for tracing
	 * @return	none
	 */
	public void trace (int lev, String msg) {
		if (callback != null) {
			if (lev == -1) {
				callback.trace (0, msg); // initial RUNNING message
			} else if (this.tracelevel[lev] == true) {
				callback.trace (lev, msg);
			} else {
				return;
			}
		} else {
			System.out.println ("Callback null: " + msg);
		}

		return;
	} // end of trace

	/**
	 * The trace function for the EdaCallback.
	 * Makes up StringBuffer to String and
	 * calls trace (int, String)
	 * @param	lev  tracing level
	 * @param	msgb StringBuffer message
	 * @return none
	 */
	public void trace (int lev, StringBuffer msgb) {
		this.trace (lev, msgb.toString ());

		return;
	} // end of trace (StringBuffer traceString)

	/**
	 * trace a info entry
	 * @return void
	 */
	protected void traceEntry (String s) {
		if (!this.tracelevel[1]) // if tracing not at least info level
			return;

		StringBuffer buff = new StringBuffer (100);
		buff.setLength (0);
		buff.append ("<ENTRY> ").append (s);

		if (this.callback == null) {
			this.trace (1, buff.toString ()); // to System.out, as trace () does
		} else if (this.levelCounter == 0) {
			this.callback.trace (1, buff.toString ());
		} else {
			this.callback.trace (3, buff.toString ());
		}
		this.levelCounter++;

		return;

	} // end of traceEntry

	/**
	 * trace a info exit
	 * @return void
	 */
	protected void traceExit (String s) {
		if (!this.tracelevel[1]) // if tracing not at least info level
			return;

		StringBuffer buff = new StringBuffer (100);
		buff.setLength (0);
		buff.append ("<EXIT> ").append (s);

		this.levelCounter--;
		if (this.callback == null)
			this.trace (1, buff.toString ()); // to System.out, as trace () does
		else if (this.levelCounter == 0)
			this.callback.trace (1, buff.toString ());
		else
			this.callback.trace (3, buff.toString ());

		return;

	}

	/**
	 * Quote something for tracing.
	 * Strings longer than 28 characters are cut to 26
	 * and followed by their length.
	 * @param b byte array to trace
	 * @return String 
	 */
	protected String TraceString (byte[] b) {
		return this.TraceString (new String (b));
	}

	/**
	 * Quote something for tracing.
	 * Strings longer than 28 characters are cut to 26
	 * and followed by their length.
	 * @param s String to trace as a string
	 * @return String 
	 */
	protected String TraceString (String s) {
		if (s == null) {
			return "<null>";
		} else if (s.length () > 28) {
			return
				"'" + s.substring (0, 26) + "'...[" + s.length () + "]";
		} else {
			return "'" + s + "'";
		}

	} // TraceString (String s)

	/**
	 * Nothing to validate.
	 * @param	none
	 * @return	none
	 */
	public void validateObject () throws InvalidObjectException {
		return;
	} // end validateObject ()

	//
	// - - - - Private Methods - - - - - - - - - - - - - - - - - - - - -
	//

	/**
	 * Deflate an EdaEid for serialization.
	 * PCB's are transient and not written.
	 * @param	none
	 * @return	none
	 */
	private void writeObject (ObjectOutputStream aOutputStream)
		throws IOException {
		aOutputStream.defaultWriteObject ();
	} // end writeObject ()

	public EdaCfg getConfig () {
		return config;
	}

	public EdaCfg getProperties (Applet app) throws EdaException {
		EdaCfg config = new EdaCfg ();
		String value = "";
		 String []st = new String[4];

		try {
			URL url;

			url = app.getCodeBase ();
			url = new URL (url, "/cgiatt?IBIS_tcplistener=on");
			URLConnection u;
			u = url.openConnection ();
			InputStream in = u.getInputStream ();

			BufferedReader d =
				new BufferedReader (new InputStreamReader (in));
			value = d.readLine ();
			d.close (); // releases the connection
			if (value != null && value.indexOf (';') != -1) {

				int cur = 0;
				for (int i = 0 ; i < 3; i++ ) {
				int l = value.indexOf (';',cur);
				st [i] = value.substring (cur,l);
				cur = l + 1;
				}
				st [3] = value.substring (cur);

				config.addKeyValuePair (null, "PROTOCOL", "tcp");
				config.addKeyValuePair (null, "HOST", url.getHost ());
				config.addKeyValuePair (null, "PORT", st [1]);
				config.addKeyValuePair (null, "USER", st [2]);
				config.addKeyValuePair (null, "PSWD", st [3]);
				return config;
			}
		} catch (Exception e) {
		}
		throw new EdaException (-7, 32, null, "00000",
			"Properties from attcgi is not received");
	}

	public void setConfig (Properties ep) throws EdaException {

		try {
			config = new ibi.edautil.EdaCfg (ep);
		} catch (Exception e) {
			throw new EdaException (Eda.BAD_PARM_VAL, 31, null, "00000",
				"Invalid Properties object ");
		}
	}

	static public EdaCfg createCfg (Properties ep) throws EdaException {

		EdaCfg rep = null;

		try {
			rep = new ibi.edautil.EdaCfg (ep);
		} catch (Exception e) {
			throw new EdaException (Eda.BAD_PARM_VAL, 31, null, "00000",
				"Invalid Properties object ");
		}
		return rep;
	}

	/**
	 * final step of property configuration
	 */
	public void setConfig (EdaCfg cfg) throws EdaException {

		if (cfg == null) {
			throw new EdaException (Eda.BAD_PARM_VAL, 31, null, "00000",
				"Invalid Properties object ");
		}

		config = cfg;
	}

	/**
	 * print the stack trace information in the Throwable.
	 * @param prefix is a string to print at the start of the throwable trace.
	 * @param e the Throwable to print.
	 */
	 static public String addStackTrace (String prefix, Throwable e) {

		StringWriter strW = new StringWriter();
		PrintWriter pw = new PrintWriter(strW);
		e.printStackTrace(pw);
		pw.flush();
		if (prefix==null) {
			return strW.toString();
		 }
		else {
			return prefix + "\n\t" + strW.toString();
		}

	}

} //end class
