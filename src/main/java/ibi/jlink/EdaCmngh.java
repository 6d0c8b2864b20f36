package ibi.jlink;

import ibi.edautil.I18N;
import ibi.ngxxj.NGClient;
import ibi.ngxxj.NGConf;
import ibi.ngxxj.NGException;
import ibi.ngxxj.NGNode;
import ibi.ngxxj.NGPacket;

import java.io.IOException;

/**
 * NG driver.
 * <p>
 * This class implements an EdaCm interface using an NG client session.
 */
public final class EdaCmngh implements EdaCmIO
{
	/** Own driver session identifier. */
	private EdaEid eid;
	/** Partner control block. */
	private EdaPcb pcb;

	/** Indicates whether to request server env or not */
	private boolean fAskSys01 = true;
	
	/** NG client session. */
	protected NGClient	ngclient;

	/** read buffer */
	private static final int MAXBUF = 32767;
	final byte[] bData = new byte[MAXBUF];


	/** **** NGH stuff **** **/
	private NGConf		ngconf;
	private NGNode		ngnode;

	private static final String sys01Str = "EX EDASYS01                                                                     ";

	public EdaCmngh ()
	{}

	/******************************************************
	 * Setup the driver for connection.
	 ******************************************************/
	public void init (EdaEid e, EdaPcb p) throws EdaException{

		eid = e;
		pcb = p;

		String service, host, hostClass;

		service = (String) p.driverProps.get ("PORT");
		if (service == null) {
		        throw new EdaException (-26, 1, null, "00000", "missing service (port) in tcp"); }
			
		host = (String) p.driverProps.get ("HOST");
		if (host == null) {
			throw new EdaException (Eda.BAD_PARM_VAL, 1, null, "00000", "missing host in tcp"); }
			
		hostClass = (String) p.driverProps.get ("CLASS");
	        if (hostClass == null) {
			hostClass = "CLIENT"; }

		ngnode = new NGNode();
		ngnode.setNodeTag ("NODE");
		ngnode.addElement ("CLASS", hostClass);
		ngnode.addElement ("PROTOCOL", "TCP");
		ngnode.addElement ("HOST", host);
		ngnode.addElement ("PORT", service);

		if (p.encrypt) {
			ngnode.addElement ("ENCRYPTION", "DES"); }

	}

	/******************************************************
	 * Implements the connect() method of EdaCmIO.
	 * @throws EdaException
	 *******************************************************/
	public void connect (String odinName,
	    String nodeName,
	    String userId, String password, int codePage, String encoding,
	    boolean trusted)
	throws java.io.IOException, EdaException {

		String buf = null;

		ngconf = new NGConf();

		if (eid.tracelevel [4]) {
			buf = getClass().getName () + ":connect () ";
			eid.trace (4, buf + "odinName=" + odinName);
			eid.trace (4, buf + "nodeName=" + nodeName);
			eid.trace (4, buf + "userId=" + userId);
			eid.trace (4, buf + (password==null? "password=" + password
				: "password=****"));
			eid.trace (4, buf + "codePage=" + codePage);
			eid.trace (4, buf + "encoding=" + encoding);
		}

			if (eid.fTrace == true) {
			   	if (encoding == null) {
				eid.trace (3,"Connecting "+userId);
				} else {
				eid.trace (3,"Connecting "+userId+" with server codepage "+encoding+"...");
				}}


			/********* start sub connect **********/
			try {
			
				ngnode.setNodeValue (nodeName); // replace <pcb.name> by valid servername.
				ngconf.add (ngnode);
				
				// Instantiate NG client (dll).
				ngclient = new NGClient (ngconf, codePage, encoding);

			// Translate NG exception into a EdaException exception.
			} catch (NGException nge) {
				throw new EdaException (Eda.CONNECT_ERROR, 1, null, "00000",
				nge.getMessage ());
			}


			try {
			// Password is optional.
			if (trusted) {
				ngclient.SetTrusted (userId); 
			} else {
				ngclient.setCredentials (userId,password); }

			ngclient.setRequestType ((byte) 0);

			// Connect to node.
			ngclient.connect (ngnode.getNodeValue ());
		
			} catch (NGException e) {
				throw new EdaException (Eda.CONNECT_ERROR, 1, null, "00000", e.getMessage()); }

		// Ask for the server environment.
		if (fAskSys01 && (eid.getNoCat () == false) ) {
		// (Get SERVER environment.)
		NGPacket data = new NGPacket(I18N.bytesOf(sys01Str,encoding),1);
		ngclient.send (data);

		// Request a reply.
		data = new NGPacket(130);
		ngclient.send (data);
		}
		/********* end sub connect **********/

	}
	/******************************************************
	 * Implements the disconnect() method of EdaCmIO.
	 *******************************************************/
	public void disconnect (EdaPcb p) throws java.io.IOException {

		if (eid.fTrace == true) {
	
			eid.trace (3, p.name +" disconnecting...");
		}
		/****** start sub disconnect *************/
		try {
                	ngclient.disconnect (0);

                } catch (NGException e) {
                	throw new IOException (e.getMessage ()); }
		/****** end sub disconnect **************/
	}
	
	/******************************************************
	 * Indicates whether to request server env or not.
	 *******************************************************/
	public void SetHQServer (EdaStatement statement) {

		fAskSys01 = statement == null ? true : false;
	}

	/******************************************************
	 * Implements the getBooleanAttribute() method of EdaCmIO.
	 *
	 *******************************************************/
	static boolean [] attrs = {
			true,			// EBT_AUTO_COMMIT
			false,			// EBT_READ_ONLY
			true			// EBT_QUERY_BINDING
	};

	public boolean getBooleanAttribute (int f){

		return (f < 0 || attrs.length <= f ? false : attrs [f] );
	}


	/******************************************************
	 * implements the getData() method of EdaCmIO.
	 * reads data
	 ******************************************************/
	public RT getData () throws EdaException {
	
		NGPacket data = null;

		try {
					    data = ngclient.receive ();

						if (eid.tracelevel [4]) {
						String str = "EdaCmngh::Data read " + I18N.stringOf(data.getData(),ngclient.getEncoding());
						eid.trace (4, str);
                  }

                } catch (NGException e) {
                    throw new EdaException (Eda.DATA_RECEIVE_ERROR, 1, pcb, "00000", pcb.iAm + ": "+ e);
		}
		return RTFactory.nextRT(ngclient.getEncoding()).fillin(data.getType(),data.getData(), data.getDataLen(),ngclient.getEncoding());
	}

	/*******************************************************
	 * Cancelling a read is not supported; does nothing.
	 * @see ibi.jlink.EdaCmIO#StopReading()
	 *******************************************************/
	public void StopReading () {
	}
	
	/*****************************************************
	 * send normalized data.
	 ******************************************************/
	public void write (byte flags, byte[] data) throws IOException
	{
		write (flags, data, null);
	}


	public void write (byte flags, byte[] data, String ctxt) throws IOException
	{	NGPacket dataPkg = null;
		int dataType = 0;

		// check if data type is an escape
		if ( (flags & 0x03) == 3) {dataType = 1;}

		// check if a reply is needed.
		if ( (flags & 0x14) == 20 ) { dataType = 130;}
		dataPkg = new NGPacket(data,dataType);
		ngclient.send (dataPkg);
	}
	
	/****************************************************
	 * write data, wrapper for SQL execute statement.
	 ******************************************************/
	public void write (byte flags, String sql) throws IOException
	{
		write (flags,I18N.bytesOf(sql,ngclient.getEncoding()));
	}

} /* end class */
