/*
 * Subclasses EdaScb without adding members; its constructor only forwards the eid.
 */
package ibi.jlink;

public class EdaSyncScb extends ibi.jlink.EdaScb {
	/**
	 * A null eid makes the EdaScb constructor throw INVALID_EID.
	 */
	public EdaSyncScb(EdaEid eid) throws EdaException {
		super(eid);
	}
}
