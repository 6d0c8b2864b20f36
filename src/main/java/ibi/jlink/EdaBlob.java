package ibi.jlink;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The EdaBlob class implements the Blob interface
 */

public final class EdaBlob implements Blob
{
    byte[] blobbytes = null;

    public EdaBlob(byte[] bytes)
    {
        blobbytes = bytes;
    }

    /*
     * Retrieves the <code>Blob</code> designated by this <code>Blob</code>
     * instance as a stream.
     *
     * @return a stream containing the <code>BLOB</code> data
     */

    public InputStream getBinaryStream() throws SQLException
    {
        return new ByteArrayInputStream(blobbytes);
    }


    /*
     * Returns as an array of bytes part or all of the <code>Blob</code>
     * value that this <code>Blob</code> object designates.  The byte
     * array contains up to <code>length</code> consecutive bytes
     * starting at position <code>pos</code>.
     *
     * @param pos  the ordinal position of the first byte in the
     * <code>Blob</code> value to be extracted; the first byte is at
     * position 1
     * @param length the number of consecutive bytes to be copied
     *
     * @return a byte array containing up to <code>length</code>
     * consecutive bytes from the <code>Blob</code> value designated
     * by this <code>Blob</code> object, starting with the byte at
     * position <code>pos</code>.
     */

    public byte[] getBytes (long pos, int length) throws SQLException
    {
        byte[] results = new byte[Math.min(length, blobbytes.length - (int) pos + 1)];
        System.arraycopy(blobbytes, (int) pos - 1, results, 0, results.length);
        return results;
    }

    /*
     * Returns the number of bytes in the <code>Blob</code> value
     * designated by this <code>Blob</code> object.
     *
     * @return the length of the <code>Blob</code> in bytes
     */

    public long length() throws SQLException
    {
        return blobbytes.length;
    }

    /*
     * Determines the byte position at which the specified byte
     * <code>pattern</code> begins within the <code>Blob</code>
     * value that this <code>Blob</code> object represents.  The
     * search for <code>pattern</code> begins at position
     * <code>start</code>
     *
     * @param pattern the byte array for which to search
     * @param start the position at which to begin searching; the
     * first position is 1
     *
     * @return the position at which the pattern begins, else -1
     */

    public long position (byte[] pattern, long start) throws SQLException
    {
        // Use String.indexOf to mimick function, one char a byte
        int locreturn =
            new String(blobbytes, StandardCharsets.ISO_8859_1).substring((int) start -1)
                .indexOf(new String (pattern, StandardCharsets.ISO_8859_1));
        return locreturn == -1 ? -1 : start + locreturn;
    }

    /*
     * Determines the byte position at which the specified
     * <code>Blob</code> object <code>pattern</code> begins within the
     * <code>Blob</code> value that this <code>Blob</code> object
     * represents.  The search for <code>pattern</code> begins at
     * position <code>start</code>
     *
     * @param pattern the <code>Blob</code> object designating the
     *  <code>Blob</code> value for which to search
     * @param start the position in the <code>Blob</code> value at which
     *  to begin searching; the first position is 1
     *
     * @return the position at which the pattern appears, else -1
     */

    public long position (Blob pattern, long start) throws SQLException
    {
        byte[] patternbytes = pattern.getBytes(1, (int) pattern.length());
        return position(patternbytes, start);
    }

    /*
     * toString: EDA debugging routine for trace text.
     * Not part of the Blob API
     */

    public String toString()
    {
        return "EdaBlob:" + new String(blobbytes, 0, Math.min(20, blobbytes.length));
    }

    /*
     * The remaining write methods are no-op stubs.
     */

    public int setString (long pos, String str)
        throws SQLException
    {
        return 0;
    }

    public int setString (long pos, String str, int offset, int length)
        throws SQLException
    {
        return 0;
    }

    public void truncate (long len)
        throws SQLException
    {

    }

    public OutputStream setAsciiStream(long pos)
        throws SQLException
    {
        return null;
    }

    public Writer setCharacterStream(long pos)
        throws SQLException
    {
        return null;
    }

    public int setBytes( long pos, byte[] bytes)
    {
        return 0;
    }

    public int setBytes( long startpos, byte[] bytes, int offset, int length)
    {
        return 0;
    }

    public OutputStream setBinaryStream( long pos)
    {
        return null;
    }

    /*
     * Releases the bytes held.
     */
    public void free() throws SQLException
    {
        blobbytes = null;
    }

    /*
     * Returns <code>length</code> bytes from position <code>pos</code>
     * (the first byte is at position 1) as a stream.
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException
    {
        return new ByteArrayInputStream(blobbytes, (int) pos - 1, (int) length);
    }
}
