package ibi.jlink;

import java.sql.SQLException;

/**
* Exception for JLINK.
* This EdaException class derives from SQLException.
**/
public class EdaException extends SQLException {

	// subcodes for exceptions
	public static final int EDA_EXSUB_NONE = 0;
	public static final int EDA_EXSUB_DES = 90; // bad dcl syntax or bad des.out
	public static final int EDA_EXSUB_SDISC = 100; // session terminated

	// table of all the EDA messages for ARY servers
	private final String[] names ={
		"INVALID_EID",
		"TOO_MANY_CONTEXTS",
		"INVALID_SID",
		"TOO_MANY_SCBS",
		"SCB_NOT_INIT",
		"SCB_INIT",
		"INIT_EDANET_ERROR",
		"CLOSE_EDANET_ERROR",
		"CONNECT_ERROR",
		"DISCONNECT_ERROR",
		"DATA_SEND_ERROR",
		"DATA_RECEIVE_ERROR",
		"INVALID_OPERATION",
		"MEMORY_OVERFLOW",
		"BAD_PARM_VAL",
		"TUPLE_MISALIGNED",
		"ACCESS_DENIED",
		"INTERNAL_API_ERROR",
		"UNAVAILABLE_FUNCTION",
		"PASSWORD_EXPIRED",
		"INVALID_NEW_PASSWORD",
		"ENCRYPTION_VERSION_MISMMATCH",
		"CONNECTION_NO_LONGER_VALID",
		"INVALID_CODE_PAGE",
		"EXECUTE_NOT_PREPARED",
		"INVALID_SERVER",
		"INVALID_STATEMENT",
		"INVALID_MSG_UOW",
		"INVALID_MSG_ATT",
		"INVALID_PROTOCOL",
		"INVALID_MSG_COMMITERR",
		"USERID_IN_USE",
		"RESOURCE_LIMIT",
		"COMM_TIMEOUT",
		"BAD_USERID",
		"REVOKED_USERID",
		"SRV_COMM_FAIL",
		"INVALID_LICENSE",
		"INVALID_METADATA",
		"INVALID_SERVICE"	};

	// Private fields for Exception --------------------------------------
	private int edastatus;
	private Object eda;			// holds block being serviced when exception happen
	private String xopen;		//5 character X/Open code
	private int subcode;		// any extra info from client API

	// Constructor Methods for Exception --------------------------------------
	/**
	* Creates a new JLINK object of type EdaException,
	* with the specified fields set to
	* the parameters passed in.
	*
	*  @param status the EDA message number
	*  @param subcode the back-end DB error code (optional where relevant)
	*  @param o the PCB, SCB or STATEMENT where the exception occurred
	*  @param xopen the SQL state as defined by X/and Open
	*  @param message the text of the Exception
	*
	*/
	public EdaException (int status, int subcode, Object o, String xopen, String 	
	message) {
		// let superclass do it's initialization
		super (message, xopen, status);

		// EDA-specific initialization
		// (Prevent caching on bad link.)
		if (o != null) {
			if (o instanceof EdaPcb) {
				if (((EdaPcb) o).protocol != null)
					((EdaPcb) o).protocol.stopReading ();
			} else if (o instanceof EdaStatement) {
				if (((EdaStatement) o).pcb.protocol != null)
					((EdaStatement) o).pcb.protocol.stopReading ();
			} else if (o instanceof EdaScb) {
				if (((EdaScb) o).pcb.protocol != null)
					((EdaScb) o).pcb.protocol.stopReading ();
			}
		}
		this.edastatus = status;
		this.eda = o;
		this.xopen = xopen;
		this.subcode = subcode;
	}

	/**
	* Creates a new JLINK Exception class EdaException,
	* with teh specified status set to
	* the parameters passed in, the Eda Error Message set to Message.
	*
	*  @param status the EDA message number
	*  @param o the PCB, SCB or STATEMENT where the exception occurred
	*  @param message the text of the Exception
	*/
	public EdaException (int status, Object o, String message) {

		this (status, 0, o, "00000", message);
	}

	/**
	* Constructs a EdaException with a status value and a message.
	* The subcode is set to 0 and the X/Open code to "00000".
	*  @param status the EDA message number
	*  @param message the text of the Exception
	*/
	public EdaException (int status, String message) {

		this (status, 0, null, "00000", message);
	}

	/**
	* Creates a new JLINK exception EdaException with an
	* explicit Xopen error code.
	* <P>
	* @param status   The EDA error code 
	* @param xopen The XOPEN message number
	* @param message Exeption message text
	*/
	protected EdaException (int status, String xopen, String message) {

		this (status, 0, null, xopen, message);
	}

	/**
	* Creates a new JLINK Exception EdaException,
	* which is a translated error from a SQLException.
	* <P>
	* @param fromSQLE
	*/
	public EdaException (SQLException fromSQLE) {

		this (fromSQLE.getErrorCode (), fromSQLE.getSQLState (), fromSQLE.getMessage ());
	}

	/**
	* Gets the Object (of the block) where exception occurred
	*/
	public Object getBlock () {

		return eda;
	}

	/**
	* Gets the english meaning of the Exception EDA code
	* Returns the EDA error message, or "Eda code n", where n is the status 
	* value, as a String.
	* @return the error message as a String
	*/
	public String getEdaText () {

		if (edastatus >= - 40 && edastatus <= - 1) {
			return names[( edastatus * - 1) - 1];
		} else {
			return "Eda code " + edastatus;
		}
	}

	/** 
	 * Gets the EDA error code
	 * @return the error code as an int
	*/
	public int getStatus () {

		return edastatus;
	}

	/** 
	 * Gets the subcode
	 * @return the subcode as an int
	* */
	public int getSubcode () {

		return subcode;
	}

	/**
	* Gets the X-Open SQL Error code (stored as a String) for this Exception
	* @return the X-Open code as a String
	* @see  SQLException
	*/
	public String getXopen () {

		return xopen;
	}

	/** 
	 * Gets the error message as a string
	 * @return a concatenation of the EDA status text, subcode,
	 * xopen error code and error message
	* */
	public String toString () {

		StringBuffer out = new StringBuffer ("EdaExcp '");

		out.append (this.getEdaText ());
		out.append ("' subcode: ");
		out.append (this.subcode);
		out.append (" xopen: ");
		out.append (this.xopen);
		out.append (" ");
		out.append (this.getMessage ());
		return out.toString ();
	}



} // end class
