package ibi.ngxxj;

/**
 * Connect confirmation of a persistent connection: its session and path ids and the time it
 * may stay suspended (CONFIRM packet, decoded by cth.ctcfext).
 */
class cth_cf {
	int sesid;
	int pthid;
	int timelq;

	cth_cf(int sesid, int pthid, int timelq) {
		this.sesid = sesid;
		this.pthid = pthid;
		this.timelq = timelq;
	}
}
