package ibi.jlink;

import ibi.edautil.I18N;

/**
 *  The work packet
 */
 final class RT
 {
	 byte f;
	 int ll;
	 int sigtype;        // If a signal, then this is the type
	 int eventtype;
	 boolean eot = false;
	 boolean isSignal = false;
	 boolean isNode=false;
	 byte data[];
	 String packettype="";
	 
	 private String encoding = null;
	 
	 // Constants representing packet types
	 public final static int COMMDATA = 0,    //   Standard work packet
		 COMMMFD = 1,
		 COMMMSG = 2,
		 COMMEOT = 3,
		 COMMSIG = 4,
		 STACK_ERROR = -100,
		 STACK_STATE = -101;
	 
    static final char[] hexchars = {'0','1','2','3','4','5','6','7','8','9',
				    'a','b','c','d','e','f'};         

	 protected RT(String code)
	 {
	     encoding = code;
	 }

   /**
    *  Signal packet with an explicit event type
    */
   protected RT(boolean isEot, int sigtype, int subCode, String message, String code)
   {
      this(isEot,sigtype,message, code);
      eventtype = subCode;
   }

 /**
  * Builds a signal packet.
  *
  * @param sigtype The signal number
  * @param message Something that the client side debug can deal with
  * @param code the encoding of the message
  */
 protected RT(boolean isEot, int sigtype, String message, String code)
 {
    this(code);
    ll = message.length();
    data = I18N. bytesOf(message, code);
    eot=isEot;
    this.sigtype = sigtype;
    eventtype = COMMSIG;
    f = ODIN.OPFSIGNAL;
    isSignal = true;
 }

 protected RT fillin(int flag, byte[] packet, int len, String code)
 {
    byte typeBytes[] = { 0, 0 };
    int  differentIndex = 0;
    String closeAll = "CLOSEALL.ALL";

    ll = len;
    sigtype = 0;
    packettype = "";	// a pooled packet keeps nothing of what it held before
    eot = false;
    if ((flag &(~0x80)) == 2) {
      isSignal = true;
      f = ODIN.OPFSIGNAL;
      differentIndex = ODIN.LLIDF_SIZE/2;
	    System.arraycopy(packet, 0, typeBytes, 0, differentIndex);
      packettype = I18N. stringOf(typeBytes, code);

      if (packettype.equalsIgnoreCase("AB") ||
        packettype.equalsIgnoreCase("AE") ||
        packettype.equalsIgnoreCase("MB") ||
        packettype.equalsIgnoreCase("ME") ||
        packettype.equalsIgnoreCase("MS") ||
        packettype.equalsIgnoreCase("HB") ||
        packettype.equalsIgnoreCase("HE")) {

	    differentIndex = 0;
	  }

	  ll = len - differentIndex;
      if (packettype.equalsIgnoreCase("CL")) {
        eot = true;
        isSignal = false;
        f ^= ODIN.OPFEOT;
	     // This is the correct length for this magic string
        ll = closeAll.getBytes().length;
      }
    }
    else if ((flag & (~0x80)) == 8) {
      eot = true;
      isSignal = false;
      f = ODIN.OPFDISCONNECT;
    }
    else {
      isSignal = false;
      f = ODIN.OPFMESSAGE;
    }
	 // Reuse the buffer when the length matches
	 if ( data == null || ll != data.length ) data = new byte[ll];

    if ( ! packettype.equalsIgnoreCase("CL") ) {
      System.arraycopy(packet, differentIndex, data, 0, len-differentIndex);
    }
    else {
      System.arraycopy(I18N. bytesOf(closeAll, code), 0, data, 0, ll);
    }
    return this;

 }


 protected void finalize () throws Throwable 
	 {
	     RTFactory.returnRT (this);
	 }  

 public String toString()
 {
	 
	 StringBuffer buf = new StringBuffer( 100 );

	 buf.setLength(0);
		  
	 
	buf.append("rt(");
	if (isSignal) buf.append("sig ");
	if (eot) buf.append("eot ");
	if (isNode) buf.append("node ");
	if (f < 31)
		buf.append("f(" + ODIN.stODINf[f] + ") ");
	else
		{
		char msb,lsb;

		msb = hexchars[ f >> 4 ];
		lsb = hexchars[ f & 0x0f ];

		buf.append ("f(0x"+msb+lsb+") ");
		}
	String content;
	if (data == null) content = "NULL";
	else content = I18N.stringOf(data, encoding);

	buf.append (" '");          // start of string data

	if (content.length() > 80)
		buf.append (content.substring(0,80)+"'...["+content.length()+"]");
	else
		buf.append (content+"'");
	buf.append (")");
	return buf.toString ();
 }
 

}
