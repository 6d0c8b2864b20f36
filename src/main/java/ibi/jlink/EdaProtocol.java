/*
 * Declares what a protocol layer offers: connecting, sending SQL, RPC and FOCUS requests, draining
 * answer sets, fetching rows and LOBs, commit and rollback, and disconnecting, along with the
 * constants its implementations share. The signal codes SIGMS to SIGTE are the column index of the
 * signal state machine, as signal minus one, and the ACT_ codes are the actions that machine
 * returns. ServerCodes maps a server disconnect cause to an EDA error code; the version 32 Receive
 * scans it in order, keeps the first match and otherwise reports a receive error.
 */
package ibi.jlink;

import java.sql.SQLException;

/**
 * interface to protocol objects.
 */
interface EdaProtocol 
{
	/*
	 *	server disconnect causes, each mapped to an EDA error code.
	 */
	int[][] ServerCodes = {{32007, -30}, {32008, -30}, {32010, -17}, {32020, -21}, {32030, -17}, {32031, -22},
			{32017, -37}, {32028, -37}, {32019, -24}, {32032, -17}, {32033, -17}, {32034, -17}, {32035, -20},
			{32036, -21}, {32037, -17}, {32062, -17}, {32063, -17}, {32064, -17}, {32065, -17}, {32066, -17},
			{32070, -33}, {32071, -33}, {32072, -32}, {32073, -40}, {32027, 0}};

	String iAm = "EdaProtocol.";

	public void DrainAll(EdaStatement scb)
		throws EdaException;

	/**
	 * In version 32 this reads spooled or fresh packets until CL, which returns false, or TE,
	 * which returns true because more answer sets follow, collecting MS messages on the way; a
	 * null statement falls back to the current one.
	 */
	public boolean DrainOneAnswerSet(EdaStatement scb)
		throws EdaException;

	/**
	 * Returns the action for the signal and advances the statement's protocol state; table entries
	 * hold the next state plus one, and a next state below SYS01_F1 makes the signal rejected with
	 * INVALID_PROTOCOL.
	 */
	int ValidateSignalState(EdaStatement scb, RT pext)
		throws EdaException;

	String getOneMFLine(EdaStatement scb)
		throws EdaException;

	byte[] getCurrentRowData (EdaStatement scb);

	boolean getMoreResults (EdaStatement scb)
		throws SQLException, EdaException;

	/**
	 * Version 32 requests sections of pcb.blim bytes and stops only when a section is shorter than
	 * blim; with blim 4096, a 10000-byte LOB arrives as 4096, 4096 and 1808 bytes in three
	 * requests.
	 */
	byte[] getLob(EdaStatement scb, int fieldno)
		throws EdaException;

	boolean next(EdaStatement scb)
		throws EdaException;

	public void isReady(EdaStatement scb)
		throws EdaException;

	public void sendCommitSequence (EdaStatement scb)
		throws EdaException;
	public void sendRollbackSequence (EdaStatement scb)
		throws EdaException;

	public void sendLine (EdaStatement scb, String data_str);

	public void SendEOT (EdaStatement scb, int special)
		throws EdaException;

	public void SendEOT (EdaStatement scb)
		throws EdaException;

	public void sendPurgeSequence(EdaStatement scb)
		throws EdaException;

	public void PromoteStatement (EdaStatement scb)
		throws EdaException;

	public void clear(EdaStatement scb);

	public Object connect
	(
		EdaEid eid,
		EdaPcb pcb,
		String serverName,
		String user,
		String password,
		EdaStatement scb
	) throws EdaException;

	public void init (EdaScb scb)
		throws EdaException;

	public void disconnect ();
	public void disconnect (Object desc);
	public void stopReading();

	public String sql
	(
		EdaStatement scb,
		String sql,
		String data
	)
	throws EdaException;

	public String rpc(EdaStatement scb, String source_data)
		throws EdaException;
	public String rpc(EdaStatement scb, String src, String data_str)
		throws EdaException;

	public String focus
	(
		EdaStatement scb,
		String data[]
	)
	throws EdaException;

	/**
	 * *	start quit request
	 */
	public void HeavyQuit (EdaStatement scb);

	public void executePrepared (EdaStatement scb, String sql_cmd, String slim)
		throws EdaException;

	public void prepare (EdaStatement scb, String sql_cmd)
		throws EdaException;

	public EdaCmIO getCommSys();

	public int getServerMajor();
	public int getServerMinor();
	public boolean getCase_sensitive();

	public byte[] fetch (EdaStatement scb)
		throws EdaException;

	/**
	 * Drains the current answer set, sends the SQL prefix and a COLFETCH line with slim tag, field
	 * number and blim, then discards the first reply packet and returns the next one.
	 */
	public RT getLobSection(EdaStatement scb, int fieldno)
		throws EdaException;

	//	drain out to the next MAS begin
	//	or the close signal.
	public boolean DrainToXE (EdaStatement scb)
		throws EdaException;

	public boolean getCanHQ();

	public void sendXASequence(EdaStatement scb, String xid)
		throws EdaException;

	/**
	 * State 0 is the lowest valid protocol state; states and next states below it are rejected.
	 */
	public static final int SYS01_F1 = 0;
	public static final int SYS01_F2 = 11;
	public static  final int SYS01_F3 = 22;
	public static  final int SYS01_F4 = 33;
	static  final int EDA_SERVCAP = 1000;
	static  final int EDA_READACC = 1001;
	static  final int EDA_RWACCES = 1002;
	static  final int EDA_PREPSUP = 1003;
	static  final int EDA_PARMPRP = 1004;
	static  final int EDA_XRETREV = 1005;
	static  final int EDA_MULTRPC = 1006;
	static  final int EDA_COMMSUP = 1007;
	static  final int EDA_BEGENDS = 1008;
	static  final int EDA_UPCASE = 1019;
	static  final int EDA_CDNOTAT = 1020;
	static  final int EDA_CLNTCDN = 1021;
	static  final int EDA_LONGRPC = 1022;
	static  final int EDA_OUTLMIT = 1023;
	static  final int EDA_ENGINE_BASE = 6000;
	static  final int EDA_SQLENGINE_BASE = 7000;
	static  final int EDA_SRV_32 = 9000;
	static  final int EDA_BLIM = 10000;
	static  final int EDA_SLIM = 11000;
	static  final int EDAX_TSCOMID = 12000;
	static  final int EDAX_SET_MSG_L = 13000;
	static  final int EDAX_NAT_LEN = 15000;
	static  final int EDA_VAR_ENGINE_MAX = 29;

	public static  final int FAIL_NO_DATA = -99;

	public static  final String bEnd = "END                                                                             ";

	static  final int ACT_CLOSEOLD = 10;
	/**
	 * Version 32 turns this into ACT_SETEOT when the current slim is 0, or when the statement is
	 * in ROW state and has counted fewer fetches than slim.
	 */
	static  final int ACT_FETCH = 6;
	static  final int ACT_HBMAS = 13;
	static  final int ACT_MASDONE = 7;
	static  final int ACT_NOOP = 5;
	static  final int ACT_OPANAL = 9;
	/**
	 * This action and ACT_PARSEMAS2 push a built HB or MB packet to the front of the statement's
	 * receive spool, so the next spool read sees that signal again.
	 */
	static  final int ACT_PARSEHOT = 14;
	static  final int ACT_PARSEMAS = 3;
	static  final int ACT_PARSEMAS2 = 11;
	static  final int ACT_PARSEMAS3 = 12;
	static  final int ACT_POSTMSG = 1;
	static  final int ACT_SETEOS = 2;
	static  final int ACT_SETEOT = 8;
	/**
	 * Zero is the action paired with every rejected table entry.
	 */
	static  final int ACT_SETERR = 0;
	static  final int ACT_STARTANS = 4;

	static final int LOB_ASK_SIZE = 4096;

	/**
	 * The values 1 to 9 must stay contiguous and in the column order MS AB AE HB HE MB ME CL TE,
	 * since sig_machine is indexed by signal minus one.
	 */
	public static  final int SIGAB = 2;
	public static  final int SIGAE = 3;
	public static  final int SIGCL = 8;
	public static  final int SIGHB = 4;
	public static  final int SIGHE = 5;
	public static  final int SIGMB = 6;
	public static  final int SIGME = 7;
	public static  final int SIGMS = 1;
	public static  final int SIGTE = 9;
}
