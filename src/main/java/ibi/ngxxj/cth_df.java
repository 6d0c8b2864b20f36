package ibi.ngxxj;

/**
 * A deferred request: submit (defertype 1), list (16), delete (2), test (4) or get (8), with
 * its ids and option flags (DEFERREQ packet, encoded by cth.ctdfmak).
 */
class cth_df {
	byte defertype;
	String userid;
	boolean admin;
	/** execution time in seconds since the epoch */
	int execTime;
	int numids;
	String[] deferid_v = new String[180];
	String[] optflg = new String[5];
	int utc;

	cth_df(byte defertype, String userid, boolean admin, int execTime) {
		this.defertype = defertype;
		this.userid = userid;
		this.admin = admin;
		this.execTime = execTime;
	}
}
