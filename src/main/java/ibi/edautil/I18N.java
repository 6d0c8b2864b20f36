package ibi.edautil;

import ibi.jlink.EdaEid;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Utility to provide some help for internationalization.
 * Uses an equivalence table to support some codepages not directly
 * known to Java under their numeric names.
 */
public class I18N {
    private static boolean trace = false;

	private static HashMap codepage2iana = new HashMap(17);
    
	static {
	    codepage2iana.put("1047", "Cp1047");
	    codepage2iana.put("37", "Cp037");
		codepage2iana.put("1252", "Cp1252");
		codepage2iana.put("646", "ISO-8859-1");
		codepage2iana.put("932", "Shift_JIS");
	}
    
    
    /**
     * Returns the encoding of a code page from the equivalence table.
     * @param codepage the code page number
     * @return the Java encoding, or null when the table has none
     */
    public static String ianaOf(String codepage) {
        return (String) codepage2iana.get(codepage);
    }

    public static boolean checkEncoding(String encoding, EdaEid eid) {
        boolean rc=true;
		String message = "Encoding '" + encoding;
		eid.trace(2,message + "' accepted");
		return rc;  // always accepts the encoding
    }
	
	private static void byte2hex(byte b, StringBuffer buf) {
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7',
									'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		int high = ((b & 0xf0) >> 4);
		int low = (b & 0x0f);
		buf.append(hexChars[high]);
		buf.append(hexChars[low]);
	}
	
	public static String toHexString(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		int m = bytes.length;
		for (int i = 0; i < m ; i++ ) {
			byte2hex(bytes[i], buf);
			if (i < m-1 )
				buf.append(":");
		}
		return buf.toString();
	}
    
	/**
		Convert the string parameter into bytes within the specified NLS cpg
		@param		text	the string to be encoded
		@param		encoding	to filter with
		@returns corresponding byte array or null if text is null
	*/

	public static byte[] bytesOf(String text, String encoding) {
		return bytesOf(text, encoding, null);
	}

	/**
		Convert the string parameter into bytes within the specified NLS cpg
		@param		text	the string to be encoded
		@param		encoding	to filter with
		@param		eid   for trace
		@returns corresponding byte array or null if text is null
	*/	
	public static byte[] bytesOf(String text, String encoding, EdaEid eid) {    	
    	if (text == null) 
            return null;
        byte[] rc = null;
    	String ent;
    	if (encoding == null) {
    		if (eid != null && trace) {
                Throwable t = new Throwable("trace only").fillInStackTrace();    			
	    		String msg="Enter stringOF '" + text + "' with null encoding";
	    		eid.trace(2, I18N.addStackTrace(msg, t));
	    	}
    		rc  = text.getBytes();
    	}
    	else {
    		ent = "encoding [" + encoding + "] '" + text + "': ";
    		try {
    			rc = text.getBytes(encoding);
    			ent += "translated";
    		} catch ( java.io.UnsupportedEncodingException ee ) {
    			String iana = null;
    			iana = (String) codepage2iana.get(encoding.toUpperCase());
    			if (iana != null)
    				try {
    					rc = text.getBytes(iana);
    					ent += "translated via ";
    					ent += iana;
    				}
    				catch  ( java.io.UnsupportedEncodingException x ) {
    					rc  = text.getBytes();
    					ent += "unsupported encoding ";
    					ent += iana;
    				}
    			else {
    				rc  = text.getBytes();
    				ent += "not in tables";
    			}
    		} // try
    		
    		if (eid != null && trace) {
    			String msg = ent + " [" + I18N.toHexString(rc) + "]" ;
    			if (eid!=null) eid.trace(2, msg);
    		}
    	} // if encoding
        			
	    return (rc);	
	}
    
	/**
		Convert the byte array parameter into a String within the specified NLS cpg
		@param		bytes	the byte array to be decoded
		@param		encoding	to filter with
		@returns		String such as "Hello !"
	*/
	public static String stringOf (byte[] bytes, String encoding) {
		if (bytes == null) 
            return null;
    	String rc;
    	if (encoding == null) {
    		rc = new String(bytes);
    		if (trace) {
                Throwable t = new Throwable("trace only").fillInStackTrace();
	    		String msg="Enter stringOF with null encoding";
	    		System.out.println(I18N.addStackTrace(msg, t));
	    	}
    		return (rc);
    	}
    	
		try {
			rc = new String(bytes, encoding);
		} catch (java.io.UnsupportedEncodingException e) {
			rc = ianaOf(encoding) != null ? stringOf(bytes, ianaOf(encoding)) : new String(bytes);
		}

		return (rc);

	}

	/**
		Convert the byte array parameter into a String within the specified NLS cpg
		@param 		bytes to convert
		@param		encoding	to filter with
		@param		eid   for trace
		@returns		String such as "Hello !"
	*/
	public static String stringOf(byte[] bytes, String encoding, EdaEid eid)
		{
		if (bytes == null) 
            return null;
		String rc;
    	if (encoding == null) {
    		rc = new String(bytes);
    		if (eid != null && trace) {
                Throwable t = new Throwable("trace only").fillInStackTrace();
	    		String msg="Enter stringOF '" + bytes + "' with null encoding";
	    		eid.trace(2, I18N.addStackTrace(msg, t));
	    	}
    	}
    	else {
    		String ent;
    		try {
    			rc = new String(bytes, encoding);
    			ent = "stringOf cp=" + encoding ;
    		} catch (java.io.UnsupportedEncodingException e) {
    			rc = stringOf(bytes, encoding);
    			ent = "stringOf unsupported cp=" + encoding ;
    		}
    
    		String msg =  ent + "'" + rc + "' [" + I18N.toHexString(bytes) + "]";
			if (eid != null && trace) eid.trace(2, msg);
    	}

		return (rc);

	}


	/**
		Convert the byte array parameter into a String within the specified NLS cpg
		@param		bytes	the byte array to be decoded
		@param		offset
		@param		length
		@param		encoding	to filter with
		@returns		String such as "Hello !"
	*/
	public static String stringOf(byte[] bytes, int offset, int length, String encoding)
		{
		if (bytes == null) 
            return null;
		String rc;
    	if (encoding == null) {
    		rc = new String(bytes, offset, length);
    	}
    	else {
    		try {
    			rc = new String(bytes, offset, length, encoding);
    		} catch (java.io.UnsupportedEncodingException e) {
    			rc = ianaOf(encoding) != null ? stringOf(bytes, offset, length, ianaOf(encoding)) : new String(bytes, offset, length);
    		}
    	}
		return (rc);

	}
    public static String addStackTrace(String msg, Throwable e) {
        StringWriter w = new StringWriter();
	    PrintWriter p = new PrintWriter(w);
		e.printStackTrace(p);
		p.flush();
		String rc;
		if (msg == null) {
			rc = w.toString();
		}
		else {//add stack trace to msg
			rc = msg + "\n\t" + w.toString();
		}

        return rc;
    }
    
}
