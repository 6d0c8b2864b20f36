/*
 * Frames, sends and receives Odin packets over an ngh connection, and builds the connect message
 * that opens a session. put maps a packet type to an Odin function code through setOdinType,
 * compresses and then encrypts the data when the session asks for it, and makeFullBuffer frames
 * the result. Data that fits goes out as a version 80 packet with a 2-byte length; larger data
 * goes out as a version 81 packet with an added 4-byte length. get reverses this: rcvdata reads
 * the header, any extended length and the body, then the body is decrypted, decompressed, and its
 * function code turned into event bits. Per-call state lives in instance fields such as event,
 * od_type_put, packtype, version and the receive buffers, so overlapping calls on one instance
 * would overwrite each other's state.
 */
package ibi.ngxxj;

import ibi.nlslt.NlsLcl;
import ibi.trace.ibtrace;

public class NGOdinUtil
{
/**
 * Largest total length the 2-byte header field can hold; makeFullBuffer switches to version 81
 * framing above it.
 */
static final int USHRT_MAX = 65535;

static final byte NG_OPPAKVER =	  ((byte)80);	// packet version no.
static final byte NG_OPPAKVER_E = ((byte)81);	// extended packet version no.
static final short NG_OPPAKSIZE =  ((short)4);	// bytes of packet header

//   Internal Sessions Control Codes.
static final short NG_OPROUTEVER = 3;

//   Odin receive function codes.
static final byte NG_OPFUNUSED =	   0x00;
static final byte NG_OPFCONNECT =	   0x01;
static final byte NG_OPFDISCONNECT =   0x02;
static final byte NG_OPFMESSAGE =	   0x03;
static final byte NG_OPFSIGNAL =	   0x04;
static final byte NG_OPFALERT =		   0x05;
static final byte NG_OPFRESERVED =	   0x06;
static final byte NG_OPFNODE =		   0x07;
static final byte NG_OPFUSER =		   0x08;
static final byte NG_OPFSUSPEND =	   0x09;
static final byte NG_OPFCONFIRM =	   0x0a;
static final byte NG_OPFDEFERRSP =	   0x0b;
static final byte NG_OPFDEFERREQ =	   0x0c;
static final byte NG_OPFRESUME =	   0x0d;
static final byte NG_OPFMAXUSER =	   0x0f;
static final byte NG_OPFCRPINIT =	   ((byte)0x80);
static final byte NG_OPFCRPRPLY =	   ((byte)0x81);
static final byte NG_OPFCRPCONF =	   ((byte)0x82);
static final byte NG_OPFPARAMETER =	   ((byte)0x83);
static final byte NG_OPFSESSIONKEY =   0x0e;
static final byte NG_OPFEOT =		   0x10;
static final byte NG_OPFENCR =		   0x20;
static final byte NG_OPFCMPR =		   0x40;

//   internal definitions for (de)compression/encryption styles
static final byte NG_CXORRLE  = 1;
static final byte NG_CXORRLE2 = 2;

//   internal sizes
static final byte NG_OPSYS2BYTE =			1;
static final byte NG_OPSYS4BYTE =			1;
/* EA Pool Flags */
static final byte NG_PEEK =	0x0001;

    /**
     * put compresses through comp and get decompresses through decomp, so send and receive never
     * share one compressor.
     */
    private NGCompressor comp;
    private NGCompressor decomp;
    /**
     * Scratch for the 4-byte big-endian data length that follows a version 81 header on send.
     */
    private byte [] usLL_buf;
    /**
     * Both get and makeFullBuffer overwrite version and bMtype, so they hold the header of
     * whichever packet was handled last.
     */
    private byte version;
    private byte bMtype;
    /**
     * Receives the 4-byte header: get reads the length big-endian from bytes 0 and 1, the version
     * from byte 2 and the type from byte 3.
     */
    public byte [] pack_buf;
    /**
     * Receives the 4-byte big-endian data length of a version 81 packet.
     */
    public byte[] lenrcv;
    /**
     * Bits are ORed in by both get and rcvdata; get clears it at its start and returns it.
     */
    private int event = 0;
    /**
     * rcvdata treats any difference between nread and req2read as a short read.
     */
    public int nread;
    public int req2read;
    /**
     * setOdinType sets the function code here, then put ORs in the EOT, compression and encryption
     * flags before framing.
     */
    private byte od_type_put;
    /**
     * get sets this before each rcvdata call to mark which part of the packet is being read next.
     */
    byte packtype;
    final byte rcv_PACKET_H = 1;//receives the packet header
    final byte rcv_PACKET_L = 2;//receives the 4-byte length for version 81
    final byte rcv_PACKET_B = 4;//receives packet without header

	NGOdinUtil() 
	{
		comp = new NGCompressor();
		decomp = new NGCompressor();
		usLL_buf = new byte[4];
		pack_buf = new byte[4];
		lenrcv = new byte[4];
	}

	
/*   Construct the internal message to connect to the ODIN service.
 *   It is constructed as:
 *
 *   1 byte: 0
 *   1 byte: the ODIN route version
 *   2 bytes: the code page
 *   1 byte: compression/encryption flags
 *   2 bytes: 0
 *   null terminated server name (at most 8 characters)
 *   null terminated node name
 *   null terminated TP name (at most 64 characters)
 *   8 bytes user-id, blank padded, followed by 0
 *   8 bytes password, blank padded
 *
 *   Returns null if the session has no path context.
 */

	byte[] makeInternalMessage(NGSession sess) throws NGException {
		String szName; 
		String szTPname;
		String METHOD_NAME=getClass().getName()+":makeInternalMessage () ";

		if (sess.pcth == null){
			return null;
		}
		int offset = 0;
		byte[] corephrase;
		// Holds the node name in the session encoding; its length also feeds the message size
		// below.
		byte[] bNodeName = new byte[sess.pcth.getNodeName().length() ];
		String encoding = sess.getEncoding();
	        NlsLcl.arraycopy(sess.pcth.getNodeName(), 0, bNodeName, 0, sess.pcth.getNodeName().length(), encoding);
        	NGParsed parsed = sess.getParsedNode();
		String tpname = parsed.lutpname;
		// A null TP name is sent as an empty string, so only its terminating zero is written.
		if (tpname!= null) {
			if (tpname.length() > 64)
			{
				szTPname = tpname.substring(0, 64);
			} else {
				szTPname = tpname;
			}
		} else {
			szTPname = "";
		}

		String nm = sess.getParsedNode().name;
		if (nm.length() > 8)
		{
			szName = nm.substring(0, 8);
		} else {
			szName = nm;
		}
		
		if (ibtrace.traceon == true)
		{
			ibtrace.println(METHOD_NAME + "szName="+szName);
			ibtrace.println(METHOD_NAME + "szTpname="+szTPname);
			ibtrace.println(METHOD_NAME + "nodeName="+sess.pcth.getNodeName() );
		}
		// Seven fixed bytes, then three zero-terminated names, 8 user-id bytes plus a zero, and 8
		// password bytes. Server name "SRV1", node "host1" and an empty TP name give
		// 7+4+1+5+1+0+1+9+8 = 40.
		offset = 7 +
				  szName.length() + 1 + bNodeName.length + 1 +
				  szTPname.length() + 1 +
				  8 + 1 +
				  8;

		corephrase = new byte[offset];
		// The same variable is reused from here on as the write position.
		offset = 0;
		corephrase[offset++] = NG_OPFUNUSED;
		/* Set ODIN route version */
		corephrase[offset++] = NG_OPROUTEVER;
		// Code page is written big-endian, taken from the session NLS table or the default one.
		// Code page 1252 (0x04E4) gives the bytes 0x04, 0xE4.
		if (sess.nlslt==null)
		{
			corephrase[offset++] = (byte)(NlsLcl.getDefaultCodepg() >> 8);		//NLS code page high byte
			corephrase[offset++] = (byte)(NlsLcl.getDefaultCodepg() & 0xff);	//NLS code page low byte
		} else {
			corephrase[offset++] = (byte)(sess.nlslt.getCodepg() >> 8);				//NLS code page high byte
			corephrase[offset++] = (byte)(sess.nlslt.getCodepg() & 0xff);				//NLS code page low byte
		}
		/* If specified set initial Odin flags */
		if (parsed.compression==true) {
			if (ibtrace.traceon == true)
				ibtrace.println("NGOdinUtil: makeInternalMessage() compression flag is set ON.");
			// Plain assignment is enough because the new array starts as zeros; the encryption
			// flag is ORed into the same byte below.
			corephrase[offset] = NG_CXORRLE;
		}
		if (!parsed.encryption.equals("NONE")) {
			corephrase[offset] |= sess.crypt.getEncryptionFlag();
		}
		// The flags byte is passed over only after both compression and encryption have had their
		// chance to set it.
		offset++;		// flags byte

		corephrase[offset++] = 0;				// reserved

		corephrase[offset++] = 0;				// reserved

        NlsLcl.arraycopy(szName, 0, corephrase, offset, szName.length(), encoding);
		offset += szName.length();
		/* Concatenate servername and node name */
		corephrase[offset++] = 0;
        System.arraycopy(bNodeName, 0, corephrase, offset, bNodeName.length);
		offset+=bNodeName.length;
		corephrase[offset++] = 0;		
        NlsLcl.arraycopy(szTPname, 0, corephrase, offset, szTPname.length(), encoding);
		offset += szTPname.length();
		/* Concatenate tpname id. */
		corephrase[offset++] = 0;

		/*	Concatenate User-ID and Password*/
		if (sess.pcth.userid != null) {
			/* If too short userid, complete the ID to length 8*/
			if (sess.pcth.userid.length < 8) {
				// A short user id is padded to 8 bytes with the encoding's space: "ab" becomes
				// "ab" followed by six spaces.
				System.arraycopy(sess.pcth.userid, 0, corephrase, offset, sess.pcth.userid.length);
				offset += sess.pcth.userid.length;
				for (int a = sess.pcth.userid.length; a < 8; a++, offset++) {
                    corephrase[offset] = NlsLcl.byteSpace(encoding);
				}
			} else {
				// Longer user ids are cut to their first 8 bytes.
				System.arraycopy(sess.pcth.userid, 0, corephrase, offset, 8);
				offset+=8;
			}
		} else {
			/* No userid: 8 blanks, as for an empty one */
			for (int a = 0; a < 8; a++, offset++) {
                corephrase[offset] = NlsLcl.byteSpace(encoding);
			}
		}
		// Only the user id gets a zero terminator; the password that follows fills the last 8
		// bytes exactly.
		corephrase[offset++] = 0;

		/* If too short password, complete the password
		* to length 8; a missing password gets a fixed default. */
		if (sess.pcth.password == null || sess.pcth.password.length < 8) {
			if (sess.pcth.password!=null) {
				if (sess.pcth.password.length > 0) {
					System.arraycopy(sess.pcth.password, 0, corephrase, offset, sess.pcth.password.length);
					offset += sess.pcth.password.length;
					for (int a = sess.pcth.password.length; a < 8; a++,offset++) {
                        corephrase[offset] = NlsLcl.byteSpace(encoding);
					}
				} else {
					corephrase[offset++] = 0x07;
					corephrase[offset++] = (byte) 0xac;
					corephrase[offset++] = (byte) 0xeb;
					corephrase[offset++] = (byte) 0xe4;
					corephrase[offset++] = 0x08;
					corephrase[offset++] = 0x2a;
					corephrase[offset++] = (byte) 0xa2;
					corephrase[offset++] = (byte) 0x9c;
				}
			} else {
				corephrase[offset++] = 0x07;
				corephrase[offset++] = (byte) 0xac;
				corephrase[offset++] = (byte) 0xeb;
				corephrase[offset++] = (byte) 0xe4;
				corephrase[offset++] = 0x08;
				corephrase[offset++] = 0x2a;
				corephrase[offset++] = (byte) 0xa2;
				corephrase[offset++] = (byte) 0x9c;
			}
		} else {
			// Passwords of 8 or more bytes are cut to their first 8 bytes.
			System.arraycopy(sess.pcth.password, 0, corephrase, offset, 8);
			offset += 8;
		}

		return corephrase;
	} /* makeInternalMessage */
	
	int  get(ngh nh, NGSession sess) throws NGException {
		
		int length=0;
		int newlen=0;
		boolean EOT = false;
		byte bOdType;
		int ofs;
		// event is reset per call; rcvdata adds its bits to this same field.
		event=0;

		if (nh == null) {
			if(ibtrace.traceon==true)
				ibtrace.println("NGOdinUtil: get() ngh context is NULL.");
			// Returns the error bit without reading anything when there is no connection context.
			return 0x400;
		}

		while(true){
			length = 0;
			newlen=0;
			packtype = rcv_PACKET_H;
			if(rcvdata(nh, sess, (byte) 0) == -1)
				return event;

			ofs=0;
			// Big-endian length counts the 4 header bytes, so 0x0010 leaves 12 body bytes.
			length = (length | (pack_buf[ofs++]&0xFF));
			length = (length << 8| (pack_buf[ofs++]&0xFF));

			version = pack_buf[ofs++];
			bMtype = pack_buf[ofs];
			bOdType = bMtype;

			/* Check received type. */
			if (version == NG_OPPAKVER || version == NG_OPPAKVER_E)
			{
				// For version 81 the header length is not used; the real body length is read from
				// the next 4 bytes, big-endian, so 00 01 11 70 means 70000.
				if(version == NG_OPPAKVER_E){
					packtype = rcv_PACKET_L;
					if(rcvdata(nh, sess, (byte) 0) == -1)
						return event;
					for(int b=0; b<4;b++)
						newlen = (newlen<<8) | (lenrcv[b]&0xFF);
				}
				else
					newlen = length-NG_OPPAKSIZE;

				// A version 80 header claiming fewer than 4 bytes, or a 4-byte length with its top
				// bit set, ends the call with the error bit.
				if (newlen < 0) {
					if(ibtrace.traceon==true)
						ibtrace.println("NGOdinUtil: get() invalid packet length " + newlen);
					event|=0x400;
					return event;
				}

				// The body buffer is sized before the body read so the receive fills exactly
				// newlen bytes.
				nh.makeBuffer(newlen); 

				packtype = rcv_PACKET_B;
				if(rcvdata(nh, sess, (byte) 0) == -1)
					return event;

				/* If encrypted...decrypt buffer*/
				if ((bOdType & NG_OPFENCR)!=0)
				{
					// Each flag is cleared once handled so the switch below sees only the function
					// code.
					bOdType&=~NG_OPFENCR;
					try
					{
						if(ibtrace.traceon==true)
							ibtrace.println("NGOdinUtil: get() Encryption flag is ON, try to decrypt data.");
						byte[] decrypted=sess.crypt.decrypt(nh.getData());
						nh.setData(decrypted);
					} catch (NGException e) {
						throw new NGException(e.getMessage());
					}
				}

				/* If compressed...decompress buffer*/
				if ((bOdType & NG_OPFCMPR)!=0)
				{
					bOdType&=~(NG_OPFCMPR);
					decomp.decompress(nh.getData());
					nh.setData(decomp.getDecompressedData());
					if(ibtrace.traceon==true)
						ibtrace.println("NGOdinUtil: get() buffer is decompressed to length " +  newlen);
				}

				// EOT only adds a bit here; the switch masks it off so a flushed packet maps like
				// an unflushed one.
				if ((bOdType & NG_OPFEOT)!=0)
				{
					if(ibtrace.traceon==true)
						ibtrace.println("NGOdinUtil: get() NG_OPFEOT flag received.");
					event|=0x80;
				}
				switch (bOdType &~NG_OPFEOT) {
					case NG_OPFMESSAGE:
						EOT=true;
						event |= NGPacket.NG_MESSAGE;
						break;
					case NG_OPFCONFIRM:
						EOT=true;
						// The confirm body is parsed into session id, path id and timelq, which
						// are stored on the session and its path context.
						cth_cf cfInfo = new cth_cf(0,0,0);
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPFCONFIRM flag received.");
						event|=0x100;
						if (sess.pcth != null) {
							sess.pcth.ctcfext(nh.getData(), cfInfo);
							sess.pcth.sesid = cfInfo.sesid;
							sess.pcth.pthid = cfInfo.pthid;
							sess.timelq=cfInfo.timelq;
							if(ibtrace.traceon==true)
								ibtrace.println("NGOdinUtil: get() " + "sesid=" + sess.pcth.sesid + 
										", pthtime=" + sess.pcth.pthid +	", timelq=" + sess.timelq);
						} else {
							if(ibtrace.traceon==true)
								ibtrace.println("NGOdinUtil: get() pcth = null, unable to get confirm info.");
						}
						break;
					case NG_OPFDISCONNECT:
						EOT=true;
						event|=NGPacket.NG_DISC;
						// The disconnect body is stored on the connection as its reason code.
						nh.setDisconnectRC( nh.getData());
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPFDISCONNECT flag received, reason=" + nh.getDisconnectRC());
						break;
					case NG_OPFSUSPEND:
						EOT=true;
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPSUSPEND flag received.");
						event|=0x800;
						break;
					case NG_OPFSIGNAL:
						EOT=true;
						event|=NGPacket.NG_SIGNAL;
						break;
					case NG_OPFDEFERRSP:
						EOT=true;
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPFDEFERRSP flag received.");
						event|=NGPacket.NG_DEFERRED_RSP;
						break;
					case NG_OPFSESSIONKEY:
						EOT=true;
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPFSESSIONKEY flag received.");
						event|=0x80000;
						// Once the key is set, put starts compressing and encrypting for methods
						// that wait for a session key.
						sess.crypt.setSessionKey( nh.getData());
						break;
					case NG_OPFPARAMETER:
						EOT=true;
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPFPARAMETER flag received.");
						event|=NGPacket.NG_PARAMETER;
						break;
					case NG_OPFCRPRPLY:
						EOT=true;
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() NG_OPFCRPRPLY flag received.");
						event |= 0x10000;
						break;
					default :
						EOT=true;
						if(ibtrace.traceon==true)
							ibtrace.println("NGodinUtil: get() unknown event received.");
						// An unrecognised function code still ends the read, but reports the error
						// bit.
						event|=0x400;
						break;
				}
			}
			else { // (version == NG_OPPAKVER || version == NG_OPPAKVER_E)
				if(ibtrace.traceon==true)
					ibtrace.println("NGOdinUtil: ngOdinGet() non-Odin client version.");
				// A version other than 80 or 81 stops the read with the error bit.
				event|=0x400;
				return event;
			}
			// Every case in the switch sets EOT, so get returns after one complete packet.
			if(EOT==true)
				break;
		}
		return event;
	}

	
	int put(ngh nh, NGSession sess, byte[] data, int type) throws NGException {
		int typeError;
		if (nh == null) {
			// Return 5 means no connection context; nothing is sent.
			return 5;
		}

		if((data!=null) && (data.length > 0x7FFFFFFF)){
			return 4;
		}

		// Besides checking the type, this sets od_type_put, which the rest of put builds on.
		typeError = setOdinType(type);
		if(typeError!=0)
			return typeError;

		// This type only clears the disconnect code; no packet is sent.
		if ((type&~NGPacket.NG_FLUSH)== 0x40) {
				nh.setDisconnectRC( 0);
				return 0;
		}

		if((type&NGPacket.NG_FLUSH)!=0) od_type_put |= NG_OPFEOT;
		/*
		** Compress buffer.
		** The internal message and disconnect messages are not compressed.
		** If encryption is by 3DES or IBCRYPT and there is no session key
		**   yet, compression is skipped.
		*/

		NGParsed parsed = sess.getParsedNode();
		// Compression is skipped for the internal message (type bit 0x20) and for disconnects. For
		// the 3DES variants and IBCRYPT it waits until a session key exists; for every other
		// method it runs at once.
		if (parsed.compression==true) { //NOTE: compression will be ignored on disconnect (not set compression flag)
			if ((type&0x20)!=0) {
				if (ibtrace.traceon==true)
					ibtrace.println("NGOdinUtil: put() skip compression routine for odin internal message.");
			} else if ((type&NGPacket.NG_DISC)!=0) {
				if (ibtrace.traceon==true)
					ibtrace.println("NGOdinUtil: put() skip compression routine for odin disconnect message.");
			}
			else if( ( !parsed.encryption.equalsIgnoreCase ("3DES") &&
				!parsed.encryption.equalsIgnoreCase ("3DESx") &&
				!parsed.encryption.equalsIgnoreCase ("3DES-CBC") &&
				!parsed.encryption.equalsIgnoreCase ("3DESx-CBC") &&
				!parsed.encryption.equalsIgnoreCase ("IBCRYPT")) ||
				sess.crypt.isSessionKey()){
				od_type_put |= NG_OPFCMPR;
				comp.compress(data);
				data = comp.getCompressedData();
			}
			else{
				if (ibtrace.traceon==true)
					ibtrace.println("NGOdinUtil: put() skip compression routine before getting session key.");
			}
		}

		// DES encrypts from the first packet; any other method other than NONE encrypts only after
		// a session key has been received.
		if (!parsed.encryption.equals( "NONE")) {
			if(parsed.encryption.equals("DES") || sess.crypt.isSessionKey() ) {
				try		{
					od_type_put |= NG_OPFENCR;
					data = sess.crypt.encrypt(data);
				} catch (NGException e) {
					throw new NGException(e.getMessage());
				}
			}
		}
		// The result is whatever makeFullBuffer returns from the send.
		int rc=makeFullBuffer(od_type_put, data, nh, sess);

		if(ibtrace.traceon==true)
			ibtrace.println("NGOdinUtil: put() send error code = " + rc);
		return rc;
	}/*put*/

	int makeFullBuffer(byte type, byte[] data, ngh nh, NGSession sess)
	{
		int sendlen = 0;
		int fbufOff=0;
		int fbufLen=0;

		// Null or empty data yields a header-only packet of 4 bytes.
		if (data != null && data.length > 0){
			fbufLen = data.length;
		}

		// 100 data bytes give sendlen 104, written as 0x00, 0x68, then version 80 and the type
		// byte.
		if ((sendlen = fbufLen + NG_OPPAKSIZE) <= USHRT_MAX) {
			byte[] fbuffer = new byte[sendlen];
			fbuffer[fbufOff++] = (byte) (sendlen >> 8);
			fbuffer[fbufOff++] = (byte) (sendlen & 0xff);
			version = NG_OPPAKVER;
			bMtype = type;
			fbuffer[fbufOff++] = version;
			fbuffer[fbufOff++] = bMtype;
			
			if (fbufLen!=0) {
				System.arraycopy(data, 0, fbuffer, fbufOff, fbufLen);
				fbufOff += fbufLen;
			}
			sendlen = nh.sendStream(sess, fbuffer, fbuffer.length);
		} else
		{
			// extended packet: header and 4-byte length are sent first, then the data
			if(fbufLen>0x7FFFFFFF){
				if(ibtrace.traceon==true)
					ibtrace.println("NGOdinUtil: makeFullBuffer() packet size > maximum 2147483647");
				return 4;
			}
			byte[] fbuffer = new byte[fbufLen];
			if(fbuffer == null){
				return 6;
			}
			sendlen = 0;
			// The 2-byte length is written as 0 in a version 81 header; the receiver takes the
			// length from the 4 bytes that follow.
			fbuffer[fbufOff++] = (byte) (sendlen >> 8);
			fbuffer[fbufOff++] = (byte) (sendlen & 0xff);
			version = NG_OPPAKVER_E;
			fbuffer[fbufOff++] = version;
			bMtype = type;
			fbuffer[fbufOff++] = bMtype;
			// 70000 data bytes are written as 00 01 11 70.
			usLL_buf[0] = (byte) (fbufLen >> 24);
			usLL_buf[1] = (byte) ((fbufLen >> 16) & 0xff);
			usLL_buf[2] = (byte) ((fbufLen >> 8) & 0xff);
			usLL_buf[3] = (byte) (fbufLen & 0xff);
			System.arraycopy(usLL_buf, 0, fbuffer, fbufOff, usLL_buf.length);
			fbufOff+=usLL_buf.length;
			// Only the 8 bytes of header and extended length are sent first.
			sendlen = nh.sendStream(sess,fbuffer, NG_OPPAKSIZE+usLL_buf.length);
			// The data is sent only when the header send returned 0; the same buffer is refilled
			// with the data and sent in full.
			if(sendlen == 0){
				System.arraycopy(data, 0, fbuffer, 0, fbufLen);
				sendlen = nh.sendStream(sess,fbuffer, fbuffer.length);
			}
		}
		// Returns the result of the last send attempted.
		return sendlen;
	}

	private int setOdinType(int type)
	{
		int pathEventRet=0;
		// NG_FLUSH is masked off so a flushed packet maps to the same function code as an
		// unflushed one.
		switch(type&~NGPacket.NG_FLUSH)
		{
		case NGPacket.NG_MESSAGE:
			od_type_put= NG_OPFMESSAGE;
			break;
		case NGPacket.NG_SIGNAL:
			od_type_put= NG_OPFSIGNAL;
			break;
		case NGPacket.NG_CONNECT:
			od_type_put= NG_OPFCONNECT;
			break;
		case NGPacket.NG_DISC:
			od_type_put= NG_OPFDISCONNECT;
			break;
		case 32:
			od_type_put= NG_OPFRESERVED;
			break;
		case 4096:
			od_type_put= NG_OPFRESUME;
			break;
		case 16384:
			od_type_put= NG_OPFDEFERREQ;
			break;
		case 131072:
			od_type_put= NG_OPFCRPCONF;
			break;
		case NGPacket.NG_PARAMETER:
			od_type_put= NG_OPFPARAMETER;
			break;
		// Accepted without setting a function code, so od_type_put keeps its earlier value; put
		// returns before using it.
		case 0x40: // resets the disconnect code in put, nothing is sent
			break;
		
		default:
			// Unknown types return 5, which put passes back to its caller.
			pathEventRet=5;
			break;
		}

		return pathEventRet;
	}

	private int rcvdata(ngh nh, NGSession sess, byte mode){
		int sock_err;
		int eventret = 0;
		
		sock_err = nh.recvStream(sess, mode);
	    switch (sock_err){
	    case 1: // connection closed by the remote side
	    	if(ibtrace.traceon==true)
	    		ibtrace.println("NGOdinUtil: rcvdata() remote disconnect.");
	    	event|=0x40;
	            return -1;
	    case 3: // read timeout
	    	if(ibtrace.traceon==true)
	    		ibtrace.println("NGOdinUtil: rcvdata() time out.");
	    	// A timeout records 32075 as the disconnect code before reporting the timeout bit.
	    	nh.setDisconnectRC( 32075);
	    	event|=0x200;
	            return -1;
	    default:
	        // Any other nonzero status, or a read that returned fewer bytes than requested, sets
	        // the error bit and fails the read.
	        if(sock_err!=0 || nread!=req2read)
	        {
	        	event |= 0x400;
	            eventret=-1;
	        }
	    }
	    return eventret;
	}
	
}
