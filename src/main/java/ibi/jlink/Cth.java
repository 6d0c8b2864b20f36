package ibi.jlink;

import ibi.ngxxj.NGException;

/**
 * The Cth class holds the connection header flags used to create a
 * JLink connection.
 *
 */
final class Cth {
    private static final byte CTH_CNCT_NO_PROFILES = 1;
    private static final byte CTH_CNCT_NO_SECURITY = 2;
    private byte connectFlags = 0;
    static boolean trustOs = false;
    static final byte CTH_REQ_AUTH = (byte) 4;
    static final byte CTH_REQ_DEFERRED = (byte) 1;
    static final byte CTH_REQ_HEAVYQUIT = (byte) 3;
    static final byte CTH_REQ_PERSISTENT = (byte) 2;
    static final byte CTH_REQ_PUBLICKEY = (byte) 6;
    static final byte CTH_REQ_QUERY = (byte) 7;
    static final byte CTH_REQ_REGULAR = (byte) 0;
    static final byte CTH_REQ_STOPALL = (byte) 5;

    /**
     * Constructs a Cth object.
     *
     * @param connectString
     *            the connection string
     */
    Cth(String connectString, String sessionProfile, byte[] userid)
            throws NGException {
    }

    /**
     * Sets the EID.
     *
     * @param eid
     *            the EID.
     */
    public void seteid(EdaEid eid) {
    }

    void SetHQFlags() {
        connectFlags = (byte) (connectFlags | CTH_CNCT_NO_PROFILES | CTH_CNCT_NO_SECURITY);
    }

    void SetHQFlags(int traceTH, int traceQH) {
        connectFlags = (byte) (connectFlags | CTH_CNCT_NO_PROFILES | CTH_CNCT_NO_SECURITY);
    }

    /**
     * Sets the static trustOs flag.
     *
     */
    static void setTrustNode(boolean newnode) {
        trustOs = newnode;
    }

}
