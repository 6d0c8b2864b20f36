/*
 * Prints the version that a new EdaEid reports to standard output.
 */
package ibi.edautil;

import ibi.jlink.EdaEid;

/**
 * Prints the jlink version.
 */
public class JlinkVersion {
	
	public static void main(String[] args) {
		EdaEid eid = new EdaEid();
		System.out.println(eid.getVersion());
	}
}
