package ibi.jlink;

import ibi.nlslt.NlsException;
import ibi.nlslt.NlsLt;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Partner control block: owns the physical connection to one server and
 * the protocol object that talks over it. Several Scb's may share it
 * (multiplexing through the pcb table of EdaEid).
 **/
final class EdaPcb {

	/** Names of the states, for trace. */
	static final String[] stringPcbState = {"NIL", "OPEN", "PROMOTED", "EOT",
		"ERROR", "STATE5", "STATE6", "LINKERR"};

	/** Trace prefix. */
	String iAm;
	/** Server (node) name. */
	String name;
	/** Key in the pcb table of the eid, set by EdaEid.addPcb. */
	String myKeyName;
	/** Java encoding of the code page. */
	String encoding;
	int codePage;
	/** Login without password (TRUSTED=IBIj4os0). */
	boolean trusted;
	/** Suffix of the comm handler class ibi.jlink.EdaCm... */
	String protocolName;
	/** Connection settings: HOST, PORT, CLASS, ... */
	Hashtable driverProps;
	/** DES encryption (ENCRYPTION=DES). */
	boolean encrypt;
	/** EdaPro00 while connecting, then EdaPro32 if the server takes it. */
	EdaProtocol protocol;
	EdaEid eid;
	/** 2 promoted, 3 after EOT, 4 error or disconnected, 7 comm link in error state. */
	int state;
	/** Cause of the last server disconnect. */
	int disconnectSubcode;

	// Server capabilities, filled in by EdaPro00.init.
	boolean fNaturalSends;
	boolean hasSLIM;
	boolean serverCanCommit;
	boolean begin_end;
	boolean fServerIsCommitted;
	int blim = 32000;
	int defaultSlim = 0;
	int tscomid;

	/** The Scb that exceptions of this pcb refer to. */
	EdaScb currentScb;
	/** The Scb's using this pcb. */
	final Vector scbList = new Vector(2);

	/** The URL the connection was opened with. */
	String url;

	private String userId;
	private ODIN odin;

	/**
	 * Connects to the server and reads its capabilities.
	 * @param	stmt the statement to quit, for a heavy quit connection, else null
	 * @param	scb the Scb that opens the connection
	 * @param	driverProps connection settings
	 * @exception EdaException the connection failed; scb.pcb is null again
	 */
	EdaPcb (EdaStatement stmt, EdaScb scb, EdaEid eid, Hashtable driverProps,
		String serverName, String userId, String password, int codePage)
		throws EdaException {

		this.eid = eid;
		this.driverProps = driverProps;
		this.name = serverName;
		this.userId = userId;
		this.codePage = codePage;
		iAm = "Pcb" + (eid.pcbIdentCounter++) + ".";
		trusted = Cth.trustOs;
		encrypt = "DES".equalsIgnoreCase ((String) driverProps.get ("ENCRYPTION"));
		protocolName = (String) driverProps.get ("PROTOCOL");
		if ("tcp".equalsIgnoreCase (protocolName))
			protocolName = "ngh";
		try {
			encoding = new NlsLt (codePage, null).getEncoding ();
		} catch (NlsException e) {
			throw new EdaException (Eda.INVALID_CODE_PAGE, e.getMessage ());
		}

		scbList.addElement (scb);
		// EdaPro00.init builds a statement of the scb, which needs this pcb.
		scb.pcb = this;
		try {
			EdaPro00 pro00 = new EdaPro00 (eid, this);
			protocol = pro00;
			odin = (ODIN) protocol.connect (eid, this, serverName, userId, password, stmt);
			// Only now: an exception naming the scb stops the comm system's reading.
			currentScb = scb;
			// A heavy quit connection does not ask for the capabilities.
			if (stmt == null)
				protocol.init (scb);
			if (hasSLIM && pro00.protocolVersion >= 32)
				protocol = new EdaPro32 (eid, odin, this);
		} catch (EdaException e) {
			scb.pcb = null;
			throw e;
		}
		// A heavy quit connection is filed by EdaScb.uniqueConnect under a key of its own.
		if (stmt == null)
			eid.addPcb (this, serverName);
		eid.trace (3, iAm + " connected to " + serverName);
	}

	/**
	 * Adds an Scb that shares this connection.
	 */
	void addScb (EdaScb s) {
		scbList.addElement (s);
	}

	/**
	 * Drops an Scb; the last one closes the connection.
	 * @return	the number of Scb's left
	 */
	int disconnect (EdaScb s) {
		scbList.removeElement (s);
		// Through ODIN itself: a heavy quit connection stays in protocol 00,
		// whose disconnect does nothing.
		if (scbList.size () == 0)
			odin.disconnect (this, state);
		else if (currentScb == s)
			currentScb = (EdaScb) scbList.firstElement ();
		return scbList.size ();
	}

	void commit () throws EdaException {
		EdaStatement st = turnaroundStatement ();
		protocol.sendCommitSequence (null);
		protocol.SendEOT (null);
		protocol.DrainOneAnswerSet (st);
	}

	void rollback () throws EdaException {
		EdaStatement st = turnaroundStatement ();
		protocol.sendRollbackSequence (null);
		protocol.SendEOT (null);
		protocol.DrainOneAnswerSet (st);
	}

	/**
	 * Sends an XA request (SQL IWAY_TRANSACTION) and reads to its CL.
	 */
	void sendXA (String request) throws EdaException {
		EdaStatement st = turnaroundStatement ();
		protocol.sendXASequence (null, request);
		protocol.SendEOT (null);
		protocol.DrainOneAnswerSet (st);
	}

	/**
	 * Promotes a statement of the pcb's own for a commit, rollback or XA request,
	 * which drains the current one; a failure in its reply throws.
	 */
	private EdaStatement turnaroundStatement () throws EdaException {
		EdaStatement st = new EdaStatement (this);
		st.scb = currentScb;
		st.isJDBC = true;
		protocol.PromoteStatement (st);
		return st;
	}

	void setURL (String url) {
		this.url = url;
	}

	boolean getHasSLIM () {
		return hasSLIM;
	}

	int getDefaultSlim () {
		return defaultSlim;
	}

	int getBlim () {
		return blim;
	}

	String getServerName () {
		return name;
	}

	String getUserId () {
		return userId;
	}
}
