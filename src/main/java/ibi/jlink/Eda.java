/*
 * A holder of shared constants with no behavior: the API version, the delegate driver class name,
 * status codes, subcodes, set kinds and numeric data type codes. The status codes split by sign:
 * zero is success, positive values are warnings and negative values are errors. The type codes run
 * from 1 to 15 with 8 unused, since DATE is 7 and KANJI is 9.
 */
package ibi.jlink;

/**
 * The Eda class holds values that drive driver logic.
 *
 */

public class Eda {
    /**
     * apiMajor and apiMinor match the first two parts of apiQualifiedVersion.
     */
    public final static int apiMajor = 7;
    public final static int apiMinor = 1;
    public final static String apiQualifiedVersion = "7.1.3";
    /**
     * This is the same class name that ibi.jdbc.EdaDriver maps both of its URL prefixes to.
     */
    public final static String driverName = "ibi.jlink.EdaDriver";

    /**
     * The warning codes run from 0 to 10.
     */
    public final static int SUCCESS = 0;
    public final static int FIELD_NOT_FOUND = 1;
    public final static int EDA_NO_FIELD_INFO = 2;
    public final static int EDA_BREAK_OCCURRED = 3;
    public final static int TRUNCATED = 4;
    public final static int END_OF_SET = 5;
    public final static int TIMEOUT = 6;
    public final static int END_OF_TRAN = 7;
    public final static int FIELD_OVERFLOW = 8;
    public final static int STILL_EXECUTING = 9;
    public final static int TRACE_INIT_FAIL = 10;
    /**
     * Equals TRACE_INIT_FAIL, so a test such as code <= API_MAX_WARNING still counts
     * TRACE_INIT_FAIL as a warning.
     */
    public final static int API_MAX_WARNING = 10;

    /**
     * The error codes run from -1 down to -39 without gaps.
     */
    public final static int INVALID_EID = -1;
    public final static int TOO_MANY_CONTEXTS = -2;
    public final static int INVALID_SID = -3;
    public final static int TOO_MANY_SCBS = -4;
    public final static int SCB_NOT_INIT = -5;
    public final static int SCB_INIT = -6;
    public final static int INIT_EDANET_ERROR = -7;
    public final static int CLOSE_EDANET_ERROR = -8;
    public final static int CONNECT_ERROR = -9;
    public final static int DISCONNECT_ERROR = -10;
    public final static int DATA_SEND_ERROR = -11;
    public final static int DATA_RECEIVE_ERROR = -12;
    public final static int INVALID_OPERATION = -13;
    public final static int MEMORY_OVERFLOW = -14;
    public final static int BAD_PARM_VAL = -15;
    public final static int TUPLE_MISALIGNED = -16;
    public final static int ACCESS_DENIED = -17;
    public final static int INTERNAL_API_ERROR = -18;
    /**
     * Used as the vendor code of every SQLException thrown by CantDo in EdaCallableStatement.
     */
    public final static int UNAVAILABLE_FUNCTION = -19;
    public final static int PASSWORD_EXPIRED = -20;
    public final static int INVALID_NEW_PASSWORD = -21;
    public final static int ENCRYPTION_VERSION_MISMATCH = -22;
    public final static int CONNECTION_NO_LONGER_VALID = -23;
    public final static int INVALID_CODE_PAGE = -24;
    public final static int EXECUTE_NOT_PREPARED = -25;
    public final static int INVALID_SERVER = -26;
    public final static int INVALID_STATEMENT = -27;
    public final static int INVALID_MSG_UOW = -28;
    public final static int INVALID_MSG_ATT = -29;
    public final static int INVALID_PROTOCOL = -30;
    public final static int INVALID_MSG_COMMITERR = -31;
    public final static int USERID_IN_USE = -32;
    public final static int RESOURCE_LIMIT = -33;
    public final static int COMM_TIMEOUT = -34;
    public final static int BAD_USERID = -35;
    public final static int REVOKED_USERID = -36;
    public final static int SRV_COMM_FAIL = -37;
    public final static int INVALID_LICENSE = -38;
    public final static int INVALID_METADATA = -39;
    /**
     * Lies one past the last listed error and has the same value as INVALID_SERVICE.
     */
    public final static int MAX_ERROR = -40;

    /**
     * The subcodes occupy 31 to 35, which does not overlap the status code range.
     */
    public final static int SUBCODE_NOFILE = 31;
    public final static int SUBCODE_FORMATERR = 32;
    public final static int SUBCODE_VALUEERR = 33;
    public final static int SUBCODE_OPENERR = 34;
    public final static int SUBCODE_SAVEERR = 35;

    /**
     * The set kinds are 0, 1 and 2.
     */
    public final static int NOSET = 0;
    public final static int FULLSET = 1;
    public final static int SUBSET = 2;

    /**
     * Carries the INTEGER data type.
     *
     */
    public static final int INTEGER = 1;

    /**
     * Carries the FLOAT data type.
     *
     */
    public static final int FLOAT = 2;

    /**
     * Carries the DOUBLE data type.
     *
     */
    public static final int DOUBLE = 3;

    /**
     * Carries the PACKED data type.
     *
     */
    public static final int PACKED = 4;

    /**
     * Carries the CHAR data type.
     *
     */
    public static final int CHAR = 5;

    /**
     * Carries the BINARY data type.
     *
     */
    public static final int BINARY = 6;

    /**
     * Carries the DATE data type.
     *
     */
    public static final int DATE = 7;

    /**
     * Carries the KANJI data type.
     *
     */
    public static final int KANJI = 9;

    /**
     * Carries the BLOB data type.
     *
     */
    public static final int BLOB = 10;

    /**
     * Carries the CLOB data type.
     *
     */
    public static final int CLOB = 11;

    /**
     * Carries the ALOB data type.
     *
     */
    public static final int ALOB = 12;

    /**
     * Carries the TIME data type.
     *
     */
    public static final int TIME = 13;

    /**
     * Carries the TIMESTAMP data type.
     *
     */
    public static final int TIMESTAMP = 14;

    /**
     * Carries the VARCHAR data type.
     *
     */
    public static final int VARCHAR = 15;

    /**
     * Has the same value as MAX_ERROR, so a comparison against either constant matches both, and
     * the two cannot appear as separate cases in one switch.
     */
    public final static int INVALID_SERVICE = -40;
}
