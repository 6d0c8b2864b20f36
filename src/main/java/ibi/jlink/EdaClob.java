package ibi.jlink;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * The EdaClob class implements the Clob interface
 */

public final class EdaClob implements Clob
{
    String clob = null;

    public EdaClob(byte[] bytes)
    {
        clob = new String(bytes);
    }

    public EdaClob(String chars)
    {
        clob = chars;
    }

    /**
     * Retrieves the <code>CLOB</code> designated by this <code>Clob</code>
     * instance as a stream of Ascii bytes.
     *
     * @return an <code>InputStream</code> with the
     * <code>CLOB</code> data
     * @exception SQLException if there is an error accessing the CLOB data
     */

    public InputStream getAsciiStream() throws SQLException
    {
        return new StringBufferInputStream(clob);
    }

    /**
     * Retrieves the <code>Clob</code> designated by this <code>Clob</code>
     * instance as a stream of characters
     *
     * @return a <code>Reader</code> with the <code>CLOB</code> data
     * @exception SQLException if there is an error accessing the CLOB data
     */

    public Reader getCharacterStream() throws SQLException
    {
        return new StringReader(clob);
    }

    /**
     * Returns a copy of the <code>Clob</code> as a <code>String</code>,
     * starting at position <i>pos</i>, and running for up to
     * <i>length</i> characters.
     *
     * @param pos  position number at which subString will begin.
     * @param length  length of substring to be returned.
     * @exception SQLException if there is an error accessing the CLOB data
     */

    public String getSubString(long pos, int length) throws SQLException
    {
        return clob.substring((int) pos - 1, Math.min(clob.length(), (int) pos + length - 1));
    }

    /**
     * length(): return the clob length
     * @exception SQLException if there is an error accessing the CLOB
     */

    public long length() throws SQLException {
        return clob.length();
    }

    /**
     * Search for the position of a substring within an Eda Clob.
     * @param searchstr
     * @param start
     * @return long: word's start pos., -1 if not found.
     */

    public long position(String searchstr, long start) throws SQLException
    {
        int pos = clob.substring((int) start -1).indexOf(searchstr);
        return pos == -1 ? -1 : pos + start;
    }

    /**
     * Search for position of a Clob within an Eda Clob
     * @param other
     * @param start
     * @return long: word's start pos., -1 if not found.
     */

    public long position(Clob other, long start) throws SQLException
    {
        return position(other.getSubString(1, (int) other.length()), start);
    }

    /*
     * toString: EDA debugging routine for trace text.
     * Not part of the Clob API
     */
    public String toString()
    {
        return "EdaClob:" + clob.substring(0, Math.min(20, clob.length()));
    }

    /*
     * The remaining write methods are no-op stubs.
     */

    public int setString (long pos, String str) throws SQLException
    { 
	return 0;
    }

    public int setString (long pos, String str, int offset, int length)
	throws SQLException
    { 
	return 0;
    }
    
    public void truncate (long len) throws SQLException 
    {
    }

    public OutputStream setAsciiStream(long pos) throws SQLException
    {
	return null;
    }

    public Writer setCharacterStream(long pos) throws SQLException
    {
	return null;
    }

    /**
     * Releases the characters held.
     */
    public void free() throws SQLException
    {
	clob = null;
    }

    /**
     * Returns <code>length</code> characters from position <code>pos</code>
     * (the first character is at position 1) as a stream.
     */
    public Reader getCharacterStream(long pos, long length) throws SQLException
    {
	return new StringReader(getSubString(pos, (int) length));
    }
}
