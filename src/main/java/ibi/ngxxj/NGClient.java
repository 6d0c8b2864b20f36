/*
 * Client for the NG protocol: a constructor checks the NLS encoding and builds a connection header
 * (cth), setters fill that header and the deferred-request state, and connect() hands the header
 * to a new NGSession that does the transfer. The request type is chosen through setRequestType
 * before connect. Deferred subtypes collapse into DEFERRED_REQ plus a defertype bit that
 * sendDeferRequest reads later. After connect succeeds, send and receive move NGPacket objects
 * through the session, and getSessionID and resume round-trip a 30-character id followed by the
 * node name. The connected flag gates getHttpPort and getWCCookie, and suspend and both disconnect
 * forms clear it.
 */
package ibi.ngxxj;

import ibi.nlslt.NlsException;
import ibi.nlslt.NlsLcl;
import ibi.nlslt.NlsLt;
import ibi.trace.ibtrace;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
* The NGClient class is the main class for the NG core xxj. It is used
* for connecting to the server and using all NG functions.
*/


public class NGClient extends NGObject {

  /**
   * Authentication type, only ever set to one of the four AUTH_ constants; the reqtype-only
   * constructor leaves it at 0, and the nlsId constructor sets AUTH_UID.
   */
  private byte    auth;
  private String  browserid;
  private int     logintime;
  /**
   * Request type written into the header on connect; setRequestType stores values below 10 as
   * given and turns 10 to 13 into DEFERRED_REQ.
   */
  private byte    cth_type;
  private NGSession ngses;
  /**
   * Session id string from setSessionID; connect and resume read fixed slices of it: characters
   * 0-9 are the session, 10-19 the path, and from 30 on the node name.
   */
  private String  sessionid;
  /**
   * Session and path ids copied into the header on connect; they stay 0 unless resume or a
   * HEAVYQUIT connect parses them from sessionid.
   */
  private int     sesid;
  private int     pthid;
  /**
   * Connection header built in init_common from nlslt; every credential, cookie and header setter
   * writes into it, and connect passes it to NGSession.
   */
  private cth     cthdr;
  /**
   * Deferred subrequest as a bit value: 1 by default, 16 list, 2 delete, 4 test, 8 get; it selects
   * the branch taken in sendDeferRequest.
   */
  private byte    defertype;
  /**
   * Option flags indexed by flag number; gaps are filled with null, and only the first five are
   * sent.
   */
  private ArrayList deferflag;
  /**
   * Defer ids in insertion order; delete and test send up to 180 of them, get sends only the last.
   */
  private ArrayList deferid;
  private String  deferuserid;
  private boolean deferadmin;
  /**
   * UTC value sent only with a deferred list request.
   */
  private int     deferutc;
  /**
   * Deferred execution time in whole seconds since the epoch, passed to the cth_df request.
   */
  private int     deferexec;
  /**
   * True only between a successful connect and a later suspend or disconnect.
   */
  private boolean connected;
  private NGConf  ngconf;
  private NlsLt   nlslt;

  /** Profile Variables */
  NGProfileParm prfparms;

  /** Session types */
  public static final byte REGULAR_REQ           = 0;
  public static final byte DEFERRED_REQ          = 1;
  public static final byte PERSISTENT_REQ        = 2;
  public static final byte HEAVYQUIT_REQ         = 3;
  public static final byte AUTH_REQ              = 4;
  public static final byte STOPALL_REQ           = 5;
  /**
   * Values of 10 and above are never sent as they are; setRequestType maps them to DEFERRED_REQ
   * plus a defertype bit.
   */
  public static final byte DEFERRED_LIST         = 10;
  public static final byte DEFERRED_DELETE       = 11;
  public static final byte DEFERRED_TEST         = 12;
  public static final byte DEFERRED_GET          = 13;

  /** Server Authenticator type (Kerberos) */
  public static final byte AUTH_KRB              = 101;
  /** Server Authenticator type (SAP) */
  public static final byte AUTH_SAP              = 102;
  /** Server Authenticator type (UserID/Password) */
  public static final byte AUTH_UID              = 103;
  /** Server Authenticator type (Trusted UserID) */
  public static final byte AUTH_TRUSTED          = 104;

  /**
  * Create a NGClient instance together with its authentication
  * information.
  */

  public NGClient(NGConf conf, String configpath, String userid, 
		  String password, byte[] ticket, byte atype, 
		  byte reqtype, String def_native_enc) 
       throws NGException {
    // this is the authentication version of the contructor
    init (conf, configpath, reqtype, def_native_enc, atype);
    
    // set the values assigned individually
    if (auth == AUTH_TRUSTED) {
      // Trusted authentication sends only the user id; every other type also gets user id and
      // password, and Kerberos or SAP then add their ticket on top.
      cthdr.SetTrusted(userid);
    } else {
      cthdr.setUseridPassword(userid, password);
    }
    // By the time these checks run, init has already rejected any atype outside the four AUTH_
    // constants.
    if (auth == AUTH_KRB) {
      cthdr.SetKerberos(ticket);
    }
    if (auth == AUTH_SAP) {
      // The same ticket argument serves both Kerberos and SAP; for the UID and trusted types it is
      // ignored.
      cthdr.SetSAP(ticket);
    }
  }  // constructor with authentication

  /**
  * Create a NGClient instance by specifying all the known
  * information. 
  *
  * @param reqtype 
  *   The type of request, must be one of the following,
  *   <code>REGULAR_REQ</code>, <code>DEFERRED_REQ</code>,
  *   <code>PERSISTENT_REQ</code>, or
  *   <code>HEAVYQUIT_REQ</code>. Once the object has been
  *   instantiated, the request type may be modified to
  *   <code>DEFERRED_TEST</code> (test if the client has deferred
  *   requests) or <code>DEFERRED_LIST</code> (get a list of the
  *   deferred requests for this client).
  */

  public NGClient(NGConf conf, byte reqtype, String configpath, 
		  String def_native_enc) 
       throws NGException 
  {
    // this is the contructor that does not have authentication infor.
    init (conf, configpath, reqtype, def_native_enc);
  }  // constructor without authentication information

  /**
  * Set a value for a cookie.
  * @param name the name of the cookie being set
  * @param value the value for the cookie
  */
  
  public void SetCookie(String name, String value) throws NGException {
    // Stored in the connection header that connect later hands to NGSession.
    cthdr.SetCookie(name, value);
  }

  /**
  * Set a value for an HTTP header field.
  * @param name the name of the HTTP header field being set
  * @param value the value for the HTTP header field
  */
  
  public void SetHTTPHeader(String name, String value) throws NGException {
    cthdr.SetHTTPHdr(name, value);
  }

  /**
  * Set the Kerberos ticket information. 
  *@param ticket The byte array storing a Kerberos ticket.
  */
  
  public void SetKerberos(byte[] ticket) throws NGException {
    cthdr.SetKerberos(ticket);
  }

   /**
   * Set the trusted user ID. 
   *@param userid The trusted user ID.
   */

  public void SetTrusted(String userid) throws NGException {
    cthdr.SetTrusted(userid);
  }

  /**
  * Set the user ID and password  for a connection request.
  * These values are used to perform a userid/password
  * authentication.
  *@param userid String holding the user id
  *@param password String holding the password
  */

  public void SetUserPassword(String userid, String password)
       throws NGException
  {
    // the password itself is never written to the trace
    if (ibtrace.traceon) {
      // Only the user id is traced in clear text.
      ngtrace("userid=" + userid);
      ngtrace("password=" + ((password == null) ? "null" : "****"));
    }
    cthdr.setUseridPassword(userid, password);
  }
  
    
    /**
    * Set the user ID and password for a connection request. These
    * values are used to perform a userid/password authentication when
    * connecting from an HTTP server.
    *@param userid - the userid
    *@param password - the password
    */
    
  public void SetHTTPBasic(String userid, String password)
       throws NGException
  {
    // Same effect as SetUserPassword, except nothing is traced.
    cthdr.setUseridPassword(userid, password);
  }
  
  
  /**
   * Runs the full initialisation, then validates the authentication type; because the check comes
   * last, an invalid atype fails after the NLS table and header already exist, with auth still 0.
   */
  private void init (NGConf conf, String configpath, byte reqtype, 
		     String def_native_enc, byte atype) 
       throws NGException
    {
	// Initialize the values
	this.init(conf, configpath, reqtype, def_native_enc);

	if (ibtrace.traceon)
	    ibtrace.println("authenticationtype=" + atype);

	if (atype == AUTH_SAP || atype == AUTH_KRB ||
	    atype == AUTH_UID || atype == AUTH_TRUSTED)
	    this.auth = atype;
	else
	    throw new NGException("Invalid authentication type");
    }

  
  /**
   * Shared by the reqtype constructors: loads the NLS table, checks that the JVM can use its
   * encoding, creates the header, then applies the request type.
   */
  private void init (NGConf conf, String configpath, byte reqtype, 
		     String def_native_enc) 
       throws NGException 
  {
    traceTag="init () ";

    if (ibtrace.traceon) {
      ngtrace("Init called");
      ngtrace("nlscfg_path=" + configpath);
      ngtrace("file_encoding=" + def_native_enc);
      ngtrace("type=" + reqtype);
      ngtrace("nlscfg_path=" + configpath);
    }

    ngconf = conf;
    try {
      ngtrace("NlsLcl.getDefaultCodepg=" + NlsLcl.getDefaultCodepg());
      ngtrace("NlsLcl.getDefaultEncoding=" + NlsLcl.getDefaultEncoding());
      ngtrace("NlsLcl.getDefaultFileEncoding=" +
              NlsLcl.getDefaultFileEncoding());
      // Without a config path the table is built from NLS id 0 with no file encoding; otherwise it
      // is read from the given path.
      if (configpath == null)
        nlslt = new NlsLt(0, null);
      else
        nlslt = new NlsLt(configpath, def_native_enc);
      checkEncoding(nlslt);
    } catch (NlsException e) {
      // The message is printed to standard output and also carried in the NGException.
      System.out.println("Exception in NGClient.");
      System.out.println(e.getMessage());
      throw new NGException(e.getMessage());
    }
    // init_common must come before setRequestType: it resets defertype to DEFERRED_REQ, which
    // would otherwise wipe out the subtype that setRequestType chooses, and it builds cthdr from
    // the nlslt loaded above.
    init_common();
    setRequestType(reqtype);    
  }
  
  /**
  * Create a NGClient instance by specifying the NG configuration and the
  *  NLS id to encode all connection information. 
  *
  * @param ngconf 
  *   The NG configuration.
  * @param nlsId
  *   The NLS id of the encoding for the connection.
  * @param def_native_enc
  *   The file encoding of the connection.
  */
  public NGClient(NGConf ngconf, int nlsId, String def_native_enc) 
       throws NGException 
  {
    traceTag="NGClient () ";
    this.ngconf = ngconf;
    try {
      ngtrace("NlsLcl.getDefaultCodepg=" + NlsLcl.getDefaultCodepg());
      ngtrace("NlsLcl.getDefaultEncoding=" + NlsLcl.getDefaultEncoding());
      ngtrace("NlsLcl.getDefaultFileEncoding=" +
              NlsLcl.getDefaultFileEncoding());
      nlslt = new NlsLt(nlsId, def_native_enc);
      checkEncoding(nlslt);
    } catch (NlsException e) {
      throw new NGException(e.getMessage());
    }
    init_common();
    // This constructor never calls setRequestType, so cth_type keeps its default 0 (REGULAR_REQ)
    // until it is set explicitly.
    this.auth = NGClient.AUTH_UID;
  }

  /**
   * Only traces the encoding details and proves the JVM can encode with nlslt's encoding; it does
   * not compare that encoding with the platform defaults it logs.
   */
  private void checkEncoding(NlsLt nlslt) throws NGException {
    traceTag="checkEncoding () ";

    ngtrace("nlslt.getEncoding=" + nlslt.getEncoding());
    ngtrace("nlslt.getCodepg=" + nlslt.getCodepg());
    ngtrace("nlslt.getFileEncoding=" + nlslt.getFileEncoding());
    ngtrace("NlsLcl.getDefaultCodepg=" + NlsLcl.getDefaultCodepg());
    ngtrace("NlsLcl.getDefaultEncoding=" + NlsLcl.getDefaultEncoding());
    ngtrace("NlsLcl.getDefaultFileEncoding=" +
            NlsLcl.getDefaultFileEncoding());

    // fails if the JVM does not support the encoding
    try {
      // String.getBytes(String) throws UnsupportedEncodingException for a charset name the JVM
      // does not know, which becomes an NGException here.
      "TESTING".getBytes(nlslt.getEncoding());
    } catch (UnsupportedEncodingException ue) {
      ibtrace.println(ue);
      throw new NGException("Unsupported encoding exception for encoding " +
                            nlslt.getEncoding());
    }
  }  // checkEncoding

  /**
   * Resets per-connection state; defertype starts at DEFERRED_REQ (1), which sendDeferRequest
   * treats as a plain deferred submit that carries only option flags.
   */
  private void init_common() throws NGException {
    defertype = DEFERRED_REQ;
    deferid = new ArrayList();
    deferflag = new ArrayList();
    deferadmin = false;
    connected = false;
    cthdr = new cth(nlslt);
  }  // init_common

  /**
  * Get the <code>NGConf</code> configuration information associated with
  * this <code>NGClient</code> object.
  *
  * @return NGConf the NG configuration information associated with this
  * <code>NGClient</code> object.
  */

  public NGConf getNGConf() {
    return ngconf;
  }  // getNGConf

  /** Connect to the default node as specified in the NG configuration. */

  public void connect() throws NGException {
    connect(null);
  }

  /** Connect to the specified node. */

  public void connect(String node) throws NGException {
    if (ibtrace.traceon)
      ibtrace.println("cth called connect " + node);

    // The header is fully filled in before NGSession is created from it, so every setter called
    // earlier applies to this connection.
    cthdr.setNodeName(node);

    cthdr.sigVer = 1;
    cthdr.connect_flags = 4;

    cthdr.setReqType(cth_type);
    cthdr.setBrowserId(browserid);
    cthdr.setLoginTime(logintime);

    if (cth_type == HEAVYQUIT_REQ) {
      try {
        // A heavy quit needs setSessionID first, and only the first 10 characters (the session id)
        // are used; a null id, a short id or non-digits raise NGException.
        sesid = Integer.parseInt(sessionid.substring(0,10));
      } catch (Exception e) {
        throw new NGException("invalid session ID, " + e.getMessage());
      }
    }

    cthdr.sesid = sesid;
    cthdr.pthid = pthid;

    // A fresh session is created on every connect and replaces any earlier one.
    ngses = new NGSession(cthdr, ngconf, nlslt);

    int rc = ngses.connect();

    // A nonzero return code is kept in the exception along with the message.
    if (rc != 0)
      throw new NGException("failed to connect, rc = " + rc, rc);

    connected = true;

    // The deferred request packet goes out right after connecting, built from the defer fields set
    // beforehand.
    if (cth_type == DEFERRED_REQ) {
      sendDeferRequest();
    }

    if (cth_type == 7) {
      try {
        // For request type 7, the text HTTP_LISTENER in the NLS encoding is sent as a packet of
        // type 1.
        ngses.put("HTTP_LISTENER".getBytes(nlslt.getEncoding()), NGPacket.NG_MESSAGE);
      } catch (UnsupportedEncodingException ue) {
        ibtrace.println(ue);
        throw new NGException("Encoding " + nlslt.getEncoding() + " is not supported");
        }
    }

    // These request types follow up with an empty packet of type 130; a deferred request does so
    // only for list, delete, test or get, because defertype 1 is the plain submit.
    if (cth_type == HEAVYQUIT_REQ
        || cth_type == AUTH_REQ
        || cth_type == STOPALL_REQ
        || cth_type == 7
        || cth_type == 9
        || cth_type == 16
        || (cth_type == DEFERRED_REQ && defertype != 1))
      ngses.put(null, 130);

    if (cth_type == 9) {
      // Type 9 blocks on the first reply and stores it as the profile parameters that
      // getProfileVars returns.
      prfparms = new NGProfileParm(receive());
    }

  }  // connect

  /**
  * Resume a persistent (continuous) session.
  */

  public void resume() throws NGException {
    // Forces PERSISTENT_REQ, overriding any earlier setRequestType, then parses the stored session
    // id.
    cth_type = PERSISTENT_REQ;

    String node;

    try {
      // Parse: session-id (30 bytes) + node-name

      sesid = Integer.parseInt(sessionid.substring(0,10));
      // Characters 20-29 are skipped; they are the dummy block that getSessionID writes. A null id
      // or one shorter than 30 characters fails here as an NGException.
      pthid = Integer.parseInt(sessionid.substring(10,20));
      // Example: 000000004200000000070000000000NODE1 gives sesid 42, pthid 7 and node NODE1.
      node = sessionid.substring(30).trim();
    } catch (Exception e) {
      throw new NGException("invalid session ID, " + e.getMessage());
    }

    connect(node);

  }

  /**
  *Get the port number the server uses for a connected HTTP node.
  *@return the HTTP port number as an integer, or the node's PORT plus one
  * when no HTTP_PORT is configured.
  *@throws NGException when the client is not connected, or when the node
  * has neither an HTTP_PORT nor a PORT.
  */

  public int getHttpPort() throws NGException {
    if (connected) {
      // The node is looked up by the name stored in the header at connect time.
      NGNode node = ngconf.find("NODE", cthdr.getNodeName());
      String httpPort = node.find("HTTP_PORT");
      if (httpPort == null) {
        httpPort = node.find("PORT");
        if (httpPort == null)
          throw new NGException("No HTTP_PORT nor PORT found in node " +
                                node.getNodeValue());
        // Falls back to the node's PORT plus one, e.g. PORT 8120 gives 8121; a non-numeric value
        // raises NumberFormatException.
        return (new Integer(httpPort)).intValue() + 1;
      }
      return (new Integer(httpPort)).intValue();
    }
    
    throw new NGException("Client not connected yet.");
  }  // getHttpPort

  /**
  *Set the request type corresponding to the possible values for this class:
  * REGULAR_REQ
  * DEFERRED_REQ
  * PERSISTENT_REQ
  * HEAVYQUIT_REQ
  * DEFERRED_LIST
  * DEFERRED_DELETE
  * DEFERRED_TEST
  * DEFERRED_GET
  *<b>Note:</b>
  * This method should be invoked before the <code>connect</code> method.
  * The request type may be modified to DEFERRED_LIST or DEFERRED_TEST
  * after the REGULAR_REQ constructor has been invoked, but before the connect
  * method is invoked.
  */
  
  public void setRequestType(byte reqtype) throws NGException {
    // Any value below 10 is stored as it is, including numbers that have no named constant and
    // negative bytes.
    if (reqtype < 10)
      cth_type = reqtype;
    else {
      switch (reqtype) {
        case DEFERRED_LIST:
          // Each deferred subtype becomes a bit value for defertype, e.g. DEFERRED_LIST (10)
          // becomes 16, and the header type becomes DEFERRED_REQ.
          defertype = 16;
          break;
        case DEFERRED_DELETE:
          defertype = 2;
          break;
        case DEFERRED_TEST:
          defertype = 4;
          break;
        case DEFERRED_GET:
          defertype = 8;
          break;
        default:
          throw new NGException("invalid request type");
      }  // switch
      cth_type = DEFERRED_REQ;
    }
  }  // setRequestType

  /**
  *Set a session ID when using HTTPE to run a Continuous NG Transaction.
  *Session IDs are maintained in cookies.
  *@param session_id the ID of the session.
  */

  public void setSessionID(String session_id) {
    // Not validated here; connect and resume parse it later.
    sessionid = session_id;
  }

  /** Set the login time. */

  public void setLoginTime(int logintime) {
    this.logintime = logintime;
  }

  /**
  *Set the browser ID for browser authentication. The browser ID is used
  *to verify that you still retain control of your browser for an active
  *session.
  *@param browserid the ID for the browser.
  */
  
  public void setBrowserID(String browserid) {
    this.browserid = browserid;
  }
  
  /**
  * Set the user ID and password for a connection request.
  *@param userid the user ID.
  *@param password the password associated with the user ID.
  */
  
  public void setCredentials(String userid, String password)
       throws NGException
  {
    SetUserPassword(userid, password);
  }

  /**
  * Get the eWebAdapter cookie for the user ID and password
  * maintained by the <code>NGClient</code> object.
  * The stored password is decrypted before being re-encoded.
  *@return the NG equivalent of an eWebAdapter cookie.
  */

  public String getWCCookie() {

    // Returns null rather than throwing in every failure case: not connected, no user id, an empty
    // encoding result, or any NGException raised inside.
    if (!connected)
      return null;

    if (cthdr.userid == null || cthdr.userid.length == 0)
      return null;

    try {

      // The Cp437 translation runs on a copy, so the bytes held by cthdr are never passed to
      // translate.
      byte[] userid = new byte[cthdr.userid.length];
      System.arraycopy(cthdr.userid, 0, userid, 0, cthdr.userid.length);

      try {
        nlslt.translate(userid, userid.length, "Cp437");
      } catch (NlsException e) {
        throw new NGException(e.getMessage());
      }

      byte [] eWAuserid = NGCrypt.encryptPasswordASCII(userid);

      if (eWAuserid == null || eWAuserid.length == 0)
        return null;

      // The result has the form ibi_cookie=user?<encoded id>; |pass?<encoded password> is appended
      // only when a password exists and encodes to something nonempty.
      StringBuffer eWAcookie = new StringBuffer("ibi_cookie=user?");
      eWAcookie.append(new String(eWAuserid));

      if (cthdr.password == null || cthdr.password.length == 0)
        return eWAcookie.toString();

      // The header holds the password in a form that decryptPassword reverses; it is then
      // translated to Cp437 and re-encoded with the same ASCII encryption used for the user id.
      byte[] password = NGCrypt.decryptPassword(cthdr.password);

      try {
        nlslt.translate(password, password.length, "Cp437");
      } catch (NlsException e) {
        throw new NGException(e.getMessage());
      }

      byte [] eWApassword = NGCrypt.encryptPasswordASCII(password);

      if (eWApassword == null || eWApassword.length == 0)
        return eWAcookie.toString();

      eWAcookie.append("|pass?");
      eWAcookie.append(new String(eWApassword));

      return eWAcookie.toString();

    } catch (NGException e) {
      return null;
    }

  }

  /**
  *Get the NG identification string for the current session. For a regular
  *session, the first 30 bytes of the string are invalid (i.e., they should not
  * be used to resume the session).
  *
  *@return the NG identification string in the current session. The format is as follows:
  * first 10 bytes start session ID<br>
  * next 10 bytes start path ID<br>
  * next 10 bytes dummy<br>
  * then the node name<br>
  * the format must not be changed.<br>
  *
  */
  
  public String getSessionID() throws NGException {
    // Needs a prior connect, since it reads the ids from the session's header rather than from
    // cthdr; the session id is left-padded with zeros to 10 characters.
    StringBuffer sessionID = new StringBuffer(Integer.toString(ngses.pcth.sesid));
    int pad = 10 - sessionID.length();
    for (int i = 0; i < pad; i++)
      sessionID.insert(0,'0');

    String pthids = Integer.toString(ngses.pcth.pthid);

    pad = 10 - pthids.length();
    // Zeros are appended before the path id digits, which left-pads the path id to 10 characters
    // as well.
    for (int i = 0; i < pad; i++)
      sessionID.append('0');
    sessionID.append(pthids);

    sessionID.append("0000000000");//formats 10 bytes as a dummy

    // Example: sesid 42, pthid 7 and node NODE1 give 000000004200000000070000000000NODE1, the same
    // layout that resume parses.
    sessionID.append(new String(cthdr.getNodeName()));

    return sessionID.toString();
  }

  /**
  *Receive an NG packet.
  *@return NGPacket the next packet received.
  *@throws NGException When the event is an error event: server abort
  * (0x40), time out (0x200), or local error (0x400), or when the event
  * is not supported.
  */

  public NGPacket receive() throws NGException {
    // Blocks on the session for the next event; the 0x80 bit is ignored when classifying, but the
    // returned packet keeps the full event value.
    int event = ngses.get ();

    // the 0x80 bit is masked off before the event is examined
    switch (event & ~0x80) {

      // Data-carrying events: the packet wraps the session's current data buffer.
      case NGPacket.NG_MESSAGE:
      case NGPacket.NG_SIGNAL:
      case NGPacket.NG_DISC:
      case NGPacket.NG_DEFERRED_RSP:
      case NGPacket.NG_PARAMETER:
        return new NGPacket(ngses.lngh.getData(), event);

      // Events 64, 512 and 1024 become NGException with a fixed message; any other code falls
      // through to the unsupported-event exception.
      case 64:
        throw new NGException("server aborted session");
      case 512:
        throw new NGException("time out");
      case 1024:
        throw new NGException("local error");
    }

    throw new NGException("unsupported NG event");
  }  // receive

  /** Get the name of the host to which this <code>NGClient</code> object
      is connected. */
  
  public String getConnectedHost()
  {
      // Works only after connect, since ngses is created there.
      return ngses.getParsedNode().getHostOrNil();
  }
  
  /** Get the name of the node to which this <code>NGClient</code> object
      is connected. */
  
  public String getConnectedNode()
  {
      return ngses.getParsedNode().getNameOrNil();
  }
  
  /** Get the port number used be this <code>NGClient</code> object
      to connect to its node. */

  public String getConnectedPort()
  {
      return ngses.getParsedNode().getPortOrNil();
  }
  

  /**
  * Send an NG packet using the NG protocol.
  *@param packet the <code>NGPacket</code> object you want to send.
  *@return the return code of the session's put.
  */

  public int send(NGPacket packet) {
    // The packet's type is used as the session put type, and the return code is passed back
    // unchanged.
    return ngses.put(packet.getData(), packet.getType());
  }

  /** Suspend the connection to the server. */

  public void suspend() throws NGException {
    // Clears connected even when no session was ever created.
    if (ngses != null)
      ngses.suspend();
    connected = false;
  }

  /**
  * Request the server to send an abort signal to the ongoing method that the client is executing
  *@param closemode 0 for IMMEDIATE, 1 for TIMER, and 2 for BREAK.
  */

  public void disconnect(int closemode) throws NGException {
      // Without a session there is nothing to close, so only the flag is cleared.
      if (ngses == null)
      {
        connected = false;
        return;
      }
    try {
      // Differs from the no-argument disconnect only in passing the caller's close mode and 1,
      // rather than 0 and 0.
      ngses.disconnect(closemode, (byte) 1);
      // If the session throws, connected stays true.
      connected = false;
    } catch (NGException e) {
      // Only the message is carried into the new exception.
      throw new NGException(e.getMessage());
    }
  }

  /**
  * Disconnects from the server gracefully.
  */

  public void disconnect() throws NGException {
      if (ngses == null)
      {
        connected = false;
        return;
      }
    try {
      ngses.disconnect(0, (byte) 0);
      connected = false;
    } catch (NGException e) {
      throw new NGException(e.getMessage());
    }
  }

  /**
  * Set for DEFERVIEW/DEFERDELETE only to indicate that the corresponding flag 
  * should get a value of '*'.
  *@param value TRUE if the flag is to receive a value of '*', FALSE if the flag should receive a value of NULL.
  */

  public void setDeferAdmin(boolean value) {
    // Passed to cth_df when the deferred request is built during connect.
    deferadmin = value;
  }


  /**
  *Set any of the first five request flags.
  *@param flag signifies the flags number, and ranges from 0 to 4.
  *@param value is the actual flag value.
  */

  public void setDeferFlag(int flag, String value) {

    // Correct length of flag array if necessary (set new values to null))
    int size = deferflag.size();

    // Grows the list with nulls until index flag exists: with size 0 and flag 2 the loop runs for
    // i = 2, 1, 0 and adds three nulls; when flag is already below size it adds none. A negative
    // flag makes set throw IndexOutOfBoundsException.
    for (int i = flag; i - size >= 0; --i)
      deferflag.add(null);

    // Add value to array
    deferflag.set(flag, value);
  }

  /**
  * Add a defer ID to the defer ID array.
  * Up to 180 defer IDs are sent with a request.
  */

  public void setDeferID(String id) {
    // Ids accumulate across calls and duplicates are kept; only init_common starts a new list.
    deferid.add(id);
  }

  /**
  * Set the userid for use with DEFERVIEW, DEFERGET, DEFERTEST, & DEFERDELETE.
  *@param id is the userid.
  */

  public void setDeferUserID(String id) {
    deferuserid = id;
  }

  /**
  * Set the time for DEFEREXEC.
  *Invokes setDeferExecTime(String,String) with "yyyy/MM/dd HH:mm:ss" as a pattern.
  *@param time is the execution time.
  */

  public void setDeferExecTime(String time) throws NGException {
    setDeferExecTime (time, "yyyy/MM/dd HH:mm:ss");
  }

  /**
  * Set the time for DEFEREXEC, parsed with the given pattern.
  *@param time is the execution time.
  *@param format is the date pattern.
  */

  public void setDeferExecTime(String time, String format)
       throws NGException 
  {
    // SimpleDateFormat parses in the default time zone, so the same text gives different epoch
    // seconds on hosts in different zones.
    SimpleDateFormat dateformat=new SimpleDateFormat(format);

    try {
      Date date = dateformat.parse(time);
      Calendar cal = Calendar.getInstance();
      // The Calendar round trip returns the parsed instant unchanged; dividing milliseconds by
      // 1000 drops the fraction, e.g. 1234567890 ms becomes 1234567 s.
      cal.setTime(date);
      
      // stored in seconds since the epoch
      deferexec = (int)(cal.getTime().getTime()/1000);
    } catch (ParseException e) {
      // An unparseable string leaves deferexec at its previous value.
      throw new NGException(e.getMessage());
    }

  }

  /**
  * Set the UTC value sent with a deferred list request.
  *@param utc the UTC value.
  */
  
  public void setDeferUTC(int utc) {
    deferutc = utc;
  }

  /**
   * Builds the deferred request from the defer fields and sends it as a packet of type 16384; it
   * is called only from connect once the session is up, so ngses is set.
   */
  private void sendDeferRequest() throws NGException {

    cth_df req =
      new cth_df(defertype, deferuserid,
                                    deferadmin, deferexec);

    int size = deferflag.size();

    // The branch follows defertype: delete (2) and test (4) send ids, get (8) sends one id, list
    // (16) sends flags plus UTC, and the plain submit (1) sends flags only.
    switch(defertype) {
      case 2:
      case 4:
        if (!deferid.isEmpty()) {
          // At most 180 ids are copied, each counted in numids; any further ids are left out.
          for (int i=0; i<(180) && i<(deferid.size()); i++) {
            req.numids++;
            req.deferid_v[i] = (String) deferid.get(i);
          }
        }
        break;

      case 8:
        if (!deferid.isEmpty()) {
          // Get sends only the most recently added id, and numids is not incremented for it.
          req.deferid_v[0] = (String) deferid.get(deferid.size()-1);
        }
        break;

      case 16:
        // Only flags 0 to 4 are sent; slots that were never set hold null.
        for (int i=0; i<5 && i<size; i++) {
          req.optflg[i] = (String) deferflag.get(i);
        }
        req.utc = deferutc;
        break;

      case 1:
        for (int i=0; i<5 && i<size; i++) {
          req.optflg[i] = (String) deferflag.get(i);
        }
        break;
    }  // switch

    // Create and send the defer request packet

    byte[] reqbuf;

    try {
      // ctdfmak encodes the request; an encoding failure surfaces as an NGException with the same
      // message.
      reqbuf = cthdr.ctdfmak(req);
    } catch (UnsupportedEncodingException ue) {
      throw new NGException(ue.getMessage());
    }

    ngses.put(reqbuf, 16384);
  }  // sendDeferRequest

  /**
  * Get the Encoding of this NGClient
  * @return encoding name of the encoding in this NGClient
  */

  public String getEncoding() {
    return nlslt.getEncoding();
  }

    /**
     * Obtain the profile type variables required for reporting.
     * Returns null if the NG connection did not complete a profile
     * request connection
     * @return prfparms NGProfileParm 
     */
    public NGProfileParm getProfileVars() {
        return prfparms;
    }

    /**
     * Set the user group for the connection.
     * @param name usergroup name.
     */

    public void setUserGroup(String name) throws NGException {
	// Stored in the connection header like the other credentials.
	cthdr.setGroup(name);

    }

  public void dump() {
    // Debug output to standard output; the session is printed through its toString.
    System.out.println("browserid=" + browserid);
    System.out.println("logintime=" + logintime);
    System.out.println("cth_type=" + cth_type);
    System.out.println("ngses=" + ngses);
    System.out.println("......");
  }  // dump

}  // NGClient class
