package ibi.ngxxj;

/**
 * The defer store's answer to a deferred request: one entry per request (DEFERRSP packet,
 * decoded by cth.ctdfrext).
 */
class cth_dfr {
	byte[][] deferid = new byte[0][];
	int[] status;
	String[][] optflg;
	int[] utc;
	short[] priority;
	String[] userid;

	/** Makes room for n entries. */
	void size(int n) {
		deferid = new byte[n][];
		status = new int[n];
		optflg = new String[n][5];
		utc = new int[n];
		priority = new short[n];
		userid = new String[n];
	}

	int getIdsSize() {
		return deferid.length;
	}

	byte[] getIdsDeferid(int idx) {
		return deferid[idx];
	}

	int getIdsStatus(int idx) {
		return status[idx];
	}

	String getIdsOptflg(int idx, int flag) {
		return optflg[idx][flag];
	}

	int getIdsUtc(int idx) {
		return utc[idx];
	}

	short getIdsPriority(int idx) {
		return priority[idx];
	}

	String getIdsUserid(int idx) {
		return userid[idx];
	}
}
