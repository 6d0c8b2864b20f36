/*
 * A CallableStatement built on EdaPreparedStatement that works in one of two modes, chosen by
 * cactusConnection. When it is false, prepare, executeQuery and the typed setters hand off to the
 * superclass. When it is true, prepare only records the procedure text, executeQuery sends "EX "
 * plus that text and returns getResultSet, and the typed setters narrow their values to setInt or
 * setDouble or refuse date and time values. Output parameter getters by index refuse through
 * CantDo, most name-based methods return defaults or do nothing, and the JDBC 4 additions refuse.
 */
package ibi.jlink;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public
class EdaCallableStatement extends EdaPreparedStatement
                           implements CallableStatement
{
    /**
     * Read afresh by prepare, executeQuery and most setters, so it must be set before prepare; if
     * it becomes true only after a normal prepare, cactusProcedure is still null and executeQuery
     * sends "EX null".
     */
    boolean cactusConnection = false;
    /**
     * Holds the text given to prepare in cactus mode, unchanged; nothing here checks whether it is
     * empty.
     */
    private String cactusProcedure = null;

    EdaCallableStatement(EdaScb scb, int id) {
	// Passes the tag "CAL" to the superclass along with the block and id.
	super(scb, id, "CAL");
    }

    private void CantDo () throws SQLException {
    // Always throws, with SQLState "S1C00" and vendor code Eda.UNAVAILABLE_FUNCTION; the returns
    // that follow calls to CantDo are never reached and exist only to satisfy the compiler.
    throw new SQLException("Not supported by Eda driver", "S1C00", 
			   Eda.UNAVAILABLE_FUNCTION);
    }

    private void CantDo (String method) throws SQLException {
    // Same as CantDo() but appends the method name to the message.
    throw new SQLException("Not supported by Eda driver: " + method, "S1C00",
			   Eda.UNAVAILABLE_FUNCTION);
    }

    //====================================================================
    //         Prepared Statement Interface Definition
    //====================================================================

    public ResultSet executeQuery()
    throws SQLException {

	if (cactusConnection == false) {
	    try {
		// Catching and rethrowing unchanged gives the same result as a direct call.
		return super.executeQuery();
	    }
	    catch (SQLException e) {
		throw e;
	    }
	}
	else {
	    // After prepare("MYPROC") this sends the line "EX MYPROC".
	    protocol.sendLine(this, "EX " + cactusProcedure);
	    // The steps run in a fixed order: the line is sent, state is set to ISU, signal state is
	    // reset and EOT is sent, and only then is the result set read.
	    state = ISU;
	    ResetSignalState ();
	    protocol.SendEOT(this, 0);
	    return getResultSet();
	}
    }


    //======================================================================
    //         CallableStatement Interface 
    //======================================================================

   public Array getArray(int idx)
       throws SQLException {
       // By-index output getters throw; the message names the method only where a name is passed.
       CantDo ("getArray");
       return null;
   }

    public BigDecimal getBigDecimal(int idx)
	throws SQLException {
	CantDo ("getBigDecimal");
	return new BigDecimal("0");
    }

    /**
     *@deprecated As per java.sql interface
     */
    public BigDecimal getBigDecimal(int colnum, int scale)
	throws SQLException {
	// Throws through the CantDo overload that does not name the method.
	CantDo ();
	return new BigDecimal("0");
    }

   public Blob getBlob(int idx)
       throws SQLException {
       CantDo ("getBlob");
       return null;
   }

    /**
     * Every primitive getter by index throws before its default return value.
     */
    public boolean getBoolean(int idx)
	throws SQLException {
	CantDo ();
	return false;
    }

    public byte getByte(int idx)
	throws SQLException {
	CantDo ();
	return 0;
    }

    public byte[] getBytes(int idx)
	throws SQLException {
	CantDo ();
	return null;
    }

   public Clob getClob(int idx)
       throws SQLException {
       CantDo ("getClob");
       return null;
   }

    public Date getDate(int idx)
	throws SQLException {
	CantDo ();
	return null;
    }

    /**
     * Both branches reach getDate(idx), which throws here; the calendar branch only carries the
     * same millisecond value through a calendar set to c's time zone.
     */
    public Date getDate(int idx, Calendar c)
	throws SQLException {
	if (c != null) {
	    GregorianCalendar temp = new GregorianCalendar(c.getTimeZone());
	    temp.setTime(getDate(idx));
	    return new Date (temp.getTime().getTime());
	}
	else {
	    return getDate(idx);
	}
    }

    public double getDouble(int idx)
	throws SQLException {
	CantDo ();
	return 0;
    }

    public float getFloat(int idx)
	throws SQLException {
	CantDo ();
	return 0;
    }

    public int getInt(int idx)
	throws SQLException {
	CantDo ();
	return 0;
    }

    public long getLong(int idx)
	throws SQLException {
	CantDo ();
	return 0;
    }

    /**
     * Throws, and getObject(idx, map) below reaches this same throw.
     */
    public Object getObject(int idx)
	throws SQLException {
	CantDo ();
	return null;
    }

    /**
     * Ignores the type map and delegates to getObject(i).
     */
    public Object getObject(int idx, Map map)
	throws SQLException {
	// The type map is ignored.
	return getObject(idx);
    }

   public Ref getRef(int idx)
       throws SQLException {
       CantDo ("getRef");
       return null;
   }

    public short getShort(int idx)
	throws SQLException {
	CantDo ();
	return 0;
    }

    public String getString(int idx)
	throws SQLException {
	CantDo ();
	return null;
    }

    public Time getTime(int idx)
	throws SQLException {
	CantDo ();
	return null;
    }

    /**
     * Follows the same pattern as getDate(idx, c) and ends in the throwing getTime(idx).
     */
    public Time getTime(int idx, Calendar c)
	throws SQLException {
	if (c != null) {
	    GregorianCalendar temp = new GregorianCalendar(c.getTimeZone());
	    temp.setTime(getTime(idx));
	    return new Time (temp.getTime().getTime());
	}
	else {
	    return getTime(idx);
	}
    }

    public Timestamp getTimestamp(int idx)
	throws SQLException {
	CantDo ();
	return null;
    }

    /**
     * Follows the same pattern and ends in the throwing getTimestamp(idx).
     */
    public Timestamp getTimestamp(int idx, Calendar c)
	throws SQLException {
	if (c != null) {
	    GregorianCalendar temp = new GregorianCalendar(c.getTimeZone());
	    temp.setTime(getTimestamp(idx));
	    return new Timestamp (temp.getTime().getTime());
	}
	else {
	    return getTimestamp(idx);
	}
    }

   //======================================================================

    public void prepare(String stmt)
    throws EdaException {
	// In cactus mode the superclass prepare never runs; the inherited localParmCount is set to a
	// fixed 512 and the text is kept for executeQuery.
	if (cactusConnection == false) {
	    try {
		super.prepare(stmt);
	    }
	    catch (EdaException e) {
		throw e;
	    }
	}
	else {
	    localParmCount = 512;
	    cactusProcedure = stmt;
	}
    }

   /**
    * Both index forms throw, and the typeName form throws too because it delegates to the
    * two-argument form.
    */
   public void registerOutParameter(int paramIndex, int sqlType)
       throws SQLException {
   CantDo ();
   }

   public void registerOutParameter(int paramIndex, int sqlType, int scale)
       throws SQLException {
   CantDo ();
   }

   public void registerOutParameter(int paramIndex, int sqlType, String typeName)
       throws SQLException {
       registerOutParameter(paramIndex, sqlType);
   }

    /**
     * Cactus mode goes through the decimal string to a double, so digits beyond double precision
     * are lost, and a null x throws NullPointerException from toString.
     */
    public void setBigDecimal(int paramIndex, BigDecimal x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setBigDecimal(paramIndex, x);
	}
	else {
	    setDouble(paramIndex, (new Double(x.toString())).doubleValue());
	}
    }

    /**
     * Cactus mode sends true as 1 and false as 0.
     */
    public void setBoolean(int paramIndex, boolean x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setBoolean(paramIndex, x);
	}
	else {
	    setInt (paramIndex, x ? 1: 0);
	}
    }

    /**
     * The byte is widened with its sign kept, so (byte) -1 becomes -1.
     */
    public void setByte(int paramIndex, byte x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setByte(paramIndex, x);
	}
	else {
	    setInt(paramIndex, x);
	}
    }

    /**
     * Date values are refused in cactus mode.
     */
    public void setDate(int paramIndex, Date x)
		throws SQLException {
	if (cactusConnection == false) {
	    super.setDate(paramIndex, x);
	}
	else {
	    CantDo ();
	}
    }

    /**
     * Runs the same way in both modes; it is also where cactus-mode setLong and setBigDecimal
     * values end up.
     */
    public void setDouble(int paramIndex, double x)
	throws SQLException {
	try {
	    super.setDouble(paramIndex, x);
	}
	catch (SQLException e) {
		throw e;
	}
    }

    public void setFloat(int paramIndex, float x)
	throws SQLException {
	try {
	    super.setFloat(paramIndex, x);
	}
	catch (SQLException e) {
		throw e;
	}
    }

    /**
     * Runs the same way in both modes and receives cactus-mode boolean, byte and short values.
     */
    public void setInt(int paramIndex, int x)
	throws SQLException {
	try {
	    super.setInt(paramIndex, x);
	}
	catch (SQLException e) {
		throw e;
	}
    }

    /**
     * The conversion is exact only up to 2^53; for example 9007199254740993 becomes
     * 9007199254740992.0.
     */
    public void setLong(int paramIndex, long x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setLong(paramIndex, x);
	}
	else {
	    setDouble(paramIndex, (new Long(x)).doubleValue());
	}
    }

    /**
     * The short is widened to an int with its sign kept.
     */
    public void setShort(int paramIndex, short x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setShort(paramIndex, x);
	}
	else {
	    setInt(paramIndex, x);
	}
    }

    /**
     * Strings pass to the superclass in both modes.
     */
    public void setString(int paramIndex, String x)
	throws SQLException {
	try {
	    super.setString(paramIndex, x);
	}
	catch (SQLException e) {
		throw e;
	}
    }

    /**
     * Time values are refused in cactus mode.
     */
    public void setTime(int paramIndex, Time x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setTime(paramIndex, x);
	}
	else {
	    CantDo ();
	}
    }

    /**
     * Reached only under the name setTimeStamp; cactus mode throws, and otherwise the superclass
     * setTimestamp runs.
     */
    public void setTimeStamp(int paramIndex, Timestamp x)
	throws SQLException {
	if (cactusConnection == false) {
	    super.setTimestamp(paramIndex, x);
	}
	else {
	    CantDo ();
	}
    }

   /**
    * Always reports false, whatever was read.
    */
   public boolean wasNull()
       throws SQLException {
       return false;
   }

/**
 * The name-based registerOutParameter forms accept their arguments and do nothing.
 */
@Override
public void registerOutParameter(String parameterName, int sqlType)
		throws SQLException {

}

@Override
public void registerOutParameter(String parameterName, int sqlType, int scale)
		throws SQLException {

}

@Override
public void registerOutParameter(String parameterName, int sqlType,
		String typeName) throws SQLException {

}

/**
 * Returns null without throwing, unlike the other by-index getters.
 */
@Override
public URL getURL(int parameterIndex) throws SQLException {
	return null;
}

/**
 * This and the name-based setters after it discard the value, so nothing reaches the statement.
 */
public void setURL(String parameterName, java.net.URL val) throws SQLException {

}

public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {

}


public void setNull(String parameterName, int sqlType) throws SQLException {

}

@Override
public void setBoolean(String parameterName, boolean x) throws SQLException {

}

@Override
public void setByte(String parameterName, byte x) throws SQLException {

}

@Override
public void setShort(String parameterName, short x) throws SQLException {

}

@Override
public void setInt(String parameterName, int x) throws SQLException {

}

@Override
public void setLong(String parameterName, long x) throws SQLException {

}

@Override
public void setFloat(String parameterName, float x) throws SQLException {

}

@Override
public void setDouble(String parameterName, double x) throws SQLException {

}

@Override
public void setBigDecimal(String parameterName, BigDecimal x)
		throws SQLException {

}

@Override
public void setString(String parameterName, String x) throws SQLException {

}

@Override
public void setDate(String parameterName, Date x, Calendar cal)
		throws SQLException {

}

@Override
public void setDate(String parameterName, Date x) throws SQLException {

}

@Override
public void setBytes(String parameterName, byte[] x) throws SQLException {

}

@Override
public void setTime(String parameterName, Time x, Calendar cal)
		throws SQLException {

}

@Override
public void setTime(String parameterName, Time x) throws SQLException {

}

@Override
public void setTimestamp(String parameterName, Timestamp x)
		throws SQLException {

}

@Override
public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
		throws SQLException {

}

@Override
public void setAsciiStream(String parameterName, InputStream x, int length)
		throws SQLException {

}

@Override
public void setBinaryStream(String parameterName, InputStream x, int length)
		throws SQLException {

}

@Override
public void setCharacterStream(String parameterName, Reader reader, int length)
		throws SQLException {

}

@Override
public void setObject(String parameterName, Object x) throws SQLException {

}

@Override
public void setObject(String parameterName, Object x, int targetSqlType)
		throws SQLException {

}

@Override
public void setObject(String parameterName, Object x, int targetSqlType,
		int scale) throws SQLException {

}

/**
 * The name-based getters return fixed defaults without reading anything.
 */
@Override
public String getString(String parameterName) throws SQLException {
	return null;
}

@Override
public boolean getBoolean(String parameterName) throws SQLException {
	// This returns true, not false.
	return true;
}

@Override
public byte getByte(String parameterName) throws SQLException {
	return 0;
}

@Override
public short getShort(String parameterName) throws SQLException {
	return 0;
}

@Override
public int getInt(String parameterName) throws SQLException {
	return 0;
}

@Override
public long getLong(String parameterName) throws SQLException {
	return 0;
}

@Override
public float getFloat(String parameterName) throws SQLException {
	return 0;
}

@Override
public double getDouble(String parameterName) throws SQLException {
	return 0;
}

@Override
public byte[] getBytes(String parameterName) throws SQLException {
		 // Returns a one-element array holding 0, not null.
		 byte[] temp = new byte[1];
		  temp[0]=0;
		  return(temp);
}

@Override
public Date getDate(String parameterName) throws SQLException {
	return null;
}

@Override
public Date getDate(String parameterName, Calendar cal) throws SQLException {
	return null;
}

@Override
public Time getTime(String parameterName) throws SQLException {
	return null;
}

@Override
public Time getTime(String parameterName, Calendar cal) throws SQLException {
	return null;
}

@Override
public Timestamp getTimestamp(String parameterName) throws SQLException {
	return null;
}

@Override
public Timestamp getTimestamp(String parameterName, Calendar cal)
		throws SQLException {
	return null;
}

@Override
public Object getObject(String parameterName) throws SQLException {
	return null;
}

@Override
public Object getObject(String parameterName, Map<String, Class<?>> map)
		throws SQLException {
	return null;
}

@Override
public BigDecimal getBigDecimal(String parameterName) throws SQLException {
	return null;
}

@Override
public Ref getRef(String parameterName) throws SQLException {
	return null;
}

@Override
public Clob getClob(String parameterName) throws SQLException {
	return null;
}

@Override
public Blob getBlob(String parameterName) throws SQLException {
	return null;
}

@Override
public Array getArray(String parameterName) throws SQLException {
	return null;
}

public java.net.URL getURL(String parameterName) throws SQLException {
	return null;
}

/**
 * The JDBC 4 getters, by index and by name, all throw.
 */
public RowId getRowId(int parameterIndex) throws SQLException {
	CantDo ();
	return null;
}

public RowId getRowId(String parameterName) throws SQLException {
	CantDo ();
	return null;
}

public NClob getNClob(int parameterIndex) throws SQLException {
	CantDo ();
	return null;
}

public NClob getNClob(String parameterName) throws SQLException {
	CantDo ();
	return null;
}

public SQLXML getSQLXML(int parameterIndex) throws SQLException {
	CantDo ();
	return null;
}

public SQLXML getSQLXML(String parameterName) throws SQLException {
	CantDo ();
	return null;
}

public String getNString(int parameterIndex) throws SQLException {
	CantDo ();
	return null;
}

public String getNString(String parameterName) throws SQLException {
	CantDo ();
	return null;
}

public Reader getNCharacterStream(int parameterIndex) throws SQLException {
	CantDo ();
	return null;
}

public Reader getNCharacterStream(String parameterName) throws SQLException {
	CantDo ();
	return null;
}

public Reader getCharacterStream(int parameterIndex) throws SQLException {
	CantDo ();
	return null;
}

public Reader getCharacterStream(String parameterName) throws SQLException {
	CantDo ();
	return null;
}

public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
	CantDo ();
	return null;
}

public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
	CantDo ();
	return null;
}

/**
 * These name-based setters throw, unlike the earlier name-based setters, which silently discard
 * their values.
 */
public void setRowId(String parameterName, RowId x) throws SQLException {
	CantDo ();
}

public void setNString(String parameterName, String value) throws SQLException {
	CantDo ();
}

public void setNClob(String parameterName, NClob value) throws SQLException {
	CantDo ();
}

public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
	CantDo ();
}

public void setBlob(String parameterName, Blob x) throws SQLException {
	CantDo ();
}

public void setClob(String parameterName, Clob x) throws SQLException {
	CantDo ();
}

public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
	CantDo ();
}

public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
	CantDo ();
}

public void setClob(String parameterName, Reader reader, long length) throws SQLException {
	CantDo ();
}

public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
	CantDo ();
}

public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
	CantDo ();
}

public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
	CantDo ();
}

public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
	CantDo ();
}

public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
	CantDo ();
}

public void setNClob(String parameterName, Reader reader) throws SQLException {
	CantDo ();
}

public void setClob(String parameterName, Reader reader) throws SQLException {
	CantDo ();
}

public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
	CantDo ();
}

public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
	CantDo ();
}

public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
	CantDo ();
}

public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
	CantDo ();
}

}
