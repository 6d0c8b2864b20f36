package ibi.jlink;

/**
* A message resulting from an EDA request in the form prescribed by the EDAMSG (EDA Message record)
* <P>
***/
public final class EdaMsg {

	private String text;
	private String origin;
	private int code;
	private int type;
	private EdaStatement stmt;
	private String xopen = "00000";

	// Message types
	private static final int MSG_EDA = 1;
	private static final int MSG_BLOB = 2;

	/**
	* Constructor converts the Eda message string to EdaMsg Object
	* @param Eda Statement, the message string
	*/
	protected EdaMsg (EdaStatement stmt, String msg) {

		int i, len, msglen;

		StringBuffer tmp = new StringBuffer (150);

		int codeIndex;
		String codes = " 01+-";

		char input_char = msg.charAt (0);
		codeIndex = codes.indexOf (input_char, 0);
		String body = msg.substring (1).trim ();
		msglen = body.length ();

		if (msglen == 0) {
			text = "";
			return;
		}

		if (codeIndex < 0)
			type = MSG_BLOB; // for now just blobs in there
		else if (!body.startsWith ("(")) 
			type = MSG_BLOB; // for now just blobs in there

		if (type == MSG_BLOB) {
			origin = "BLOB";
			text = msg;
			return;
		}

		type = MSG_EDA;

		len = body.length ();

		tmp.setLength (0);

		// letters in origin
		for (i = 1; i < len; i++) {
			input_char = body.charAt (i);
			if (!Character.isLetter (input_char))
				break;

			tmp.append (input_char);
		}

		if (tmp.length () > 0) {
			origin = tmp.toString ();
		} else {
			type = MSG_BLOB;
			origin = "BLOB";
			text = msg;
			return;
		}

		// numbers for the message code
		tmp.setLength (0);
		for (; i < len; i++) {
			input_char = body.charAt (i);
			if (Character.isDigit (input_char)) {
				tmp.append (input_char);
			} else {
				break;
			}
		}

		if (tmp.length () > 0) {
			code = Integer.parseInt (tmp.toString ());
		} else {
			type = MSG_BLOB;
			origin = "BLOB";
			text = msg;
			return;
		}

		if (input_char != ')') {
			type = MSG_BLOB;
			origin = "BLOB";
			text = msg;
			return;
		}

		text = msg.substring (msg.indexOf (")") + 1);


		// what happens
		// message is ARY originated okay (all EDA and others)
		// message is FOC and in FOC range then okay
		// message is FOC, but out of range then 'S1000'
		// message is TCL, then pass it up with 'S1000'
		if (1400 <= code && code <= 1499 && code != 1413 && code != 1470 && code != 1494) {//  FOC messages, but those of the switch below
			xopen = "37000"; // syntax error or access violation
		} else if (14000 <= code && code <= 14999) {// ARY messages

			if (code == 14009) 
				xopen = "S0002"; // file cannot be opened
			else if (code == 14010) 
				xopen = "S0022"; // closing not open file
			// insert, update, delete not allowed
			else if (code == 14016 || code == 14041 || code == 14042) 
				xopen = "07001"; // wrong number of dyn. parameters 
			else if (code == 14017 || code == 14091 || code == 14107
				|| code == 14108) 
				xopen = "22005"; // assignment operation error
			else if (code == 14102 || code == 14103 || code == 14109) 
				xopen = "23000"; // integrity constraint violation

			else  // all the rest of the ARY messages
				xopen = "37000"; // syntax error or access violation

		} 
		 else { // non-FOC or ARY messages

			switch (code) {

				case 0 : // ok ARY case
					xopen = "00000"; // success
					break;

				case 227 :
					xopen = "S1000"; // General error
					break;

				case 1362 : // String truncated
					xopen = "01004"; // String truncated
					break;

				case 1413 :
					xopen = "42000"; // bad table name
					break;

				case 1470 :
					xopen = "22005"; // Data type mismatch
					break;

				case 1494 :
					xopen = "23000"; // Integrity constraint violation
					break;

				case 1506 :
					xopen = "07001"; // Wrong number of dynamic parm
					break;

				default :
					xopen = "S1000"; // General Error - anything else

					break;
			}
		}

		this.stmt = stmt;
	}

	public EdaMsg (
		EdaStatement stmt,
		String text,
		String origin,
		int code,
		int type) {

		this.text = text;
		this.origin = origin;
		this.code = code;
		this.type = type;
		this.stmt = stmt;
	}

	boolean FilterMessage (EdaStatement stmt) {

		final String[] filterStrings =
			{
				"ERROR AT OR NEAR LINE",
				"BEFORE CARTESIAN",
				"BYPASSING TO END OF COMMAND",
				"HOLDING",
				"DEFAULT FILEDEF ISSUED",
				"FILEDEF ",
				"LINES OF MATCH OUTPUT     =",
				"TOTAL LENGTH OF ALL FIELDS=",
				"...RETRIEVAL KILLED",
				"(BEFORE TOTAL TESTS)",
				"AGGREGATION DONE",
				"MERGE:",
				"LMERGE:",
				"ACCESS LIMITED BY PASSWORD",
				"TRANSACTIONS:",
				"SEGMENTS:",
				"AUTOCOMMIT" };

		final String[] countFilters =
			{ "ERRORS=", "RECORDS SELECTED=", "SEGMENTS=", "FIELDS=", "DEFINES=" };

		final int[] filterCodes = { 441, 1649, 1650 };
		final int[] filterInfCodes =
			{
				32072,
				32073,
				32074,
				32075,
				32076,
				32077,
				32078,
				32079,
				32080,
				32081,
				32082,
				32083,
				32084,
				32085,
				32086,
				32087,
				32088,
				32089,
				32090,
				32091,
				32092,
				32093,
				32094,
				32095,
				32096,
				32097,
				32098,
				32099 };

		int i, ix;
		String msgText;

		msgText = this.text.trim ();

		// suppressed messages
		if (msgText.length () < 2)
			return true;

		if (msgText.equals ("+>"))
			return true;

		// the number of records in the table is kept in the statement

		ix = msgText.indexOf ("NUMBER OF ", 0);
		if (ix > - 1) {
			ix = ix + 10;
			if ((i = msgText.indexOf ("RECORDS IN TABLE", ix)) > 1) {
				i = i + 18;
				while (i < msgText.length () && !Character.isDigit (msgText.charAt (i))) {
					i += 1;
				}
				ix = 0;
				while (i + ix < msgText.length () && Character.isDigit (msgText.charAt (i + ix))) {
					ix += 1;
				}
				if (ix > 0) // a message without the number leaves the count as it was
					stmt.countInTable = Integer.parseInt (msgText.substring (i, i + ix));
				return true;
			} else {

				for (i = 0; i < countFilters.length; ++i) {
					if (msgText.indexOf (countFilters[i], ix) > - 1) {
						return true;
					}
				}
			}
		} else {
			ix = filterStrings.length;
			for (i = 0; i < ix; ++i) {
				if (msgText.indexOf (filterStrings[i], 0) > - 1) {
					// "HOLDING" is filtered only at the start of the message
					if (i != 3) {
						return true;
					} else {
						if (msgText.indexOf (filterStrings[i], 0) == 0)
							return true;
					}
				}
			}
		}

		if (origin.equalsIgnoreCase ("INF")) {
			for (i = 0; i < filterInfCodes.length; ++i) {
				if (code == filterInfCodes[i]) {
					return true;
				}
			}
		}

		if (origin.equalsIgnoreCase ("FOC")) { // filter out focus messages codes
			for (i = 0; i < filterCodes.length; ++i) {
				if (code == filterCodes[i]) {
					return true;
				}
			}
		}

		// This preserves row counts for internal usage.
		if (origin.equalsIgnoreCase ("FOC")) { // filter out focus messages codes
			if (code == 1364 || code == 4566 || code == 1291) {
				stmt.countInTable
					= Integer.parseInt (
						msgText.substring (
							msgText.indexOf (":") + 1,
							msgText.indexOf ("/"))
							.trim ());
				return true;
			}
		}

		return false;
	}

	/**
	* Get error code.
	* @return int Message error code
	*/
	public int getCode () {

		return this.code;
	}

	/**
	 * get the origin of the message
	* @return String
	*/
	public String getOrigin () {

		return this.origin;
	}

	/**
	* Get error text.
	* @return String
	*/
	public String getText () {

		return this.text;
	}

	/**
	* Get message type.
	* @return int
	*/
	public int getType () {

		return this.type;
	}

	/**
	* Get X/OPEN error code.
	* @return XOPEN 5 character code
	*/
	public String getXopen () {

		return this.xopen;
	}

	/**
	* Transform an EDA message to a String
	* @param	none
	* @return String
	*/
	public String toString () {

		StringBuffer s = new StringBuffer (100);
		s.append ("Msg: Orig(");
		s.append (this.origin);
		s.append (") Code(");
		s.append (this.code);
		s.append (") Type(");
		s.append (this.type);
		s.append (") Xop(");
		s.append (this.xopen);
		s.append (" '");
		s.append (this.text);
		s.append ("'");

		return s.toString ();
	}

	/**
	* Set X/OPEN error code.
	* @param	s XOPEN 5 character code
	*/
	public void setXopen (String s) {

		this.xopen = s;
	}

} //end class
