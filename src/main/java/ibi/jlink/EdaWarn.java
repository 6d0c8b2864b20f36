/*
 * Turns a statement's server message list into JDBC diagnostics: each message of type 2 or lower
 * becomes an error or a warning. Errors are chained into an EdaException that is thrown, and
 * warnings into an SQLWarning chain that is returned. Consecutive messages in the 1400-1499 range
 * are merged into one pending entry, which is classed by how many texts were joined and whether a
 * fixed hex marker appears.
 */
package ibi.jlink;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

class EdaWarn extends SQLWarning
{
    /**
     * Builds a warning chain from the server messages. Messages treated as
     * errors are chained into an EdaException, which is thrown instead.
     * @exception EdaException any error msg
     */
    static SQLWarning createChain (EdaStatement stmt, Vector msgs, boolean supportsWarnings)
	throws EdaException
	{
		boolean valid, report, isError;
		EdaException launch = null;
		SQLWarning launchw = null;

		// Are there any warnings/messages at all??
		if (msgs == null)
			return null;

		// Pending text of consecutive messages in the 1400-1499 range
		String pMessage= null;
		String pOpen="";
		int pCode=0;
		// Set once more than one message has been joined into pMessage
		boolean hasIexn = false;
		for (int msgIndex=0; msgIndex < msgs.size(); msgIndex++)
			{
			valid=true;
			report=false;
			isError = false;
			EdaMsg oEmsg = (EdaMsg) msgs.elementAt(msgIndex);
			// Messages above type 2 are skipped entirely.
			if (oEmsg.getType() <= 2) {
				int code = oEmsg.getCode();
				if (code == 0) {
					// The first message is kept even with code 0. A later code 0 message goes
					// straight to report, so it neither flushes nor joins pending 1400-range text.
					if (msgIndex > 0) {
						if (!supportsWarnings || launchw == null) {
							// Further code 0 messages are only kept when
							// warnings are supported and a chain exists
							continue;
						}
					}
					valid = true;
					if (msgIndex > 0) report = true;
				}
				if (!report) {
					// A 1400-1499 message is only buffered here; it is emitted when a message
					// outside the range arrives, or after the loop.
					if (1400 <= code && code <= 1499) {
						if (pMessage != null) {
							pMessage = pMessage + ";"+oEmsg.getText();
							hasIexn = true;
						}
						else {
							pMessage = oEmsg.getText();
							pOpen = oEmsg.getXopen();
							pCode = code;
						}
						continue;
					}
					// Pending text becomes an error only when at least two messages were joined
					// and the marker is absent; a single buffered message is always a warning. For
					// example, codes 1401, 1402, then 500 give one EdaException with both texts
					// joined by ';', then a warning for 500, which the final throw drops.
					if (pMessage != null && hasIexn && 
						(pMessage.indexOf("(HEX: 00000064)") < 0)) 
						{
						SQLException iexn = 
							new SQLException(pMessage, pOpen, pCode);
						EdaException iexne = new EdaException(iexn);
						if (launch == null) {
							launch = iexne;
						} else {
							launch.setNextException(iexne);
						}
						hasIexn = false;
						pMessage = null;
					} else if (pMessage != null) {
						SQLWarning iexnw = 
							new SQLWarning(pMessage, pOpen, pCode);
						if (launchw == null) {
							launchw = iexnw;
						} else {
							launchw.setNextWarning(iexnw);
						}
						hasIexn = false;
						pMessage = null;
					}

					if (14000 <= code && code <= 14999) {
						isError = true;
					} else {
						switch (code) {
						case 1362:
							valid = true;
							// This turns supportsWarnings on for the rest of the loop, so later
							// code 0 messages are kept once a warning chain exists.
							supportsWarnings = true;
							break;
						case 227:
						case 1413:
						case 1494:
						case 1470:
						case 1506:
							isError = true;
							break;
						default:
							// Messages originating from FOC are errors
							if (oEmsg.getOrigin() != null && oEmsg.getOrigin().equalsIgnoreCase("FOC"))
								isError = true;
						}
					}
					// valid is true at this point, so every message reaching here is reported;
					// isError only selects the chain.
					report = isError || valid;
				}
				if (report) {
					String pm = oEmsg.getXopen();
					String om = oEmsg.getText();
					if (isError) {
						SQLException iexn = new SQLException(om,pm,code);
						EdaException iexne = new EdaException(iexn);
						if (launch == null) {
							launch = iexne;
						} else {
							launch.setNextException(iexne);
						}
					} else {
						SQLWarning iexnw = new SQLWarning(om,pm,code);
						if (launchw == null) {
							launchw = iexnw;
						} else {
							launchw.setNextWarning(iexnw);
						}
					}
				}
			}
		}
		// Text still pending when the list ends on a 1400-range message is flushed by the same
		// rule as inside the loop.
		if (pMessage != null && hasIexn && 
			(pMessage.indexOf("(HEX: 00000064)") < 0)) 
			{
			SQLException iexn = 
				new SQLException(pMessage, pOpen, pCode);
			EdaException iexne = new EdaException(iexn);
			if (launch == null) {
				launch = iexne;
			} else {
				launch.setNextException(iexne);
			}
			hasIexn = false;
			pMessage = null;
		} else if (pMessage != null) {
			SQLWarning iexnw = 
				new SQLWarning(pMessage, pOpen, pCode);
			if (launchw == null) {
				launchw = iexnw;
			} else {
				launchw.setNextWarning(iexnw);
			}
			hasIexn = false;
			pMessage = null;
		}
		// When any error was collected, the warnings are discarded and only the exception chain
		// leaves the method.
		if (launch != null) {
			stmt.eid.trace(4, "Throwing SQLException "+ launch);
			throw launch;
		}
		else return launchw;
	}
}
