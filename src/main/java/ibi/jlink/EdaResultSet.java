/*
 * Presents rows fetched by an EdaStatement as a forward-only JDBC ResultSet, and answers its own
 * ResultSetMetaData from an array of EdaColumn descriptors. Rows are held in a byte-array batch.
 * Element 0 is a text header giving the row count, an end-of-stream flag and a message flag, and
 * that many fixed-layout data rows follow it. next() walks the batch with rowAt; when the batch is
 * spent and the header did not mark the last one, it fetches the next batch from the statement and
 * parses its header again, and readAhead does the same early for isBeforeFirst and isLast. The
 * number, string, boolean, byte and date/time getters all go through getField, which slices the
 * current row by the column's offset and lengths, sets wasNull, rewrites date and time text, and
 * leaves the resolved column in fieldCol for getString and getObject. Scrolling, cursor names,
 * type maps and most update methods throw SQLSTATE S1C00.
 */
package ibi.jlink;

import ibi.edautil.I18N;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * The Eda implementation of ResultSet. <BR>
 * It also serves as its own ResultSetMetaData.
 * <p>
 *
 *
*/

public class EdaResultSet 
	implements ResultSet, ResultSetMetaData, Serializable
{
	// Member variables
	
	  protected EdaStatement stmt = null;
	
	  /**
	   * Trace sink for this result set. The copy constructor and next() call eid.trace with no
	   * null check, so it must be set before either runs.
	   */
	  private EdaEid eid = null;
  	/**
  	 * Column descriptors in select order: JDBC column i is columns[i-1]. Each one carries the
  	 * offset and lengths getField uses to slice a row; metadata calls read the same array.
  	 */
  	protected EdaColumn[] columns = null;
  	/**
  	 * Count of data rows in the current batch, parsed from the first header token. Data rows sit
  	 * at rows[1] through rows[number].
  	 */
  	protected int number;
  	/**
  	 * Second header token: true when the current batch is the final one, so next() and readAhead
  	 * fetch nothing more once it is spent.
  	 */
  	protected boolean lastIsEos = false;
  	/**
  	 * Third header token, parsed with the other two on every refill and shown by toString.
  	 */
  	protected boolean lastHasMessage = false;
  	/**
  	 * Current batch: rows[0] is the header text "count eos message" in the result set's encoding,
  	 * and the rest are raw data rows. Each fetch replaces the whole array.
  	 */
  	protected byte[][] rows = null;
  	
  	/**
  	 * Message used with SQLSTATE HY010 both by next() on a closed set and by getField when no row
  	 * is current.
  	 */
  	protected final String closeS = "attempt to use resultset in invalid state";
	
    /**
     * Snapshot taken by getAllWarnings. Once fcci is set, getWarnings returns it instead of asking
     * the statement.
     */
    private SQLWarning sqlWarning = null;
    
    /**
     * Set only by getAllWarnings to switch getWarnings to the snapshot. Because it is transient,
     * it is false again after deserialization.
     */
    protected transient boolean fcci = false;

    
	  /**
	   * Set by close and cleared by reinit; next() refuses to run while it is true.
	   */
	  protected transient boolean closed = false;
	  
    /**
     * Outcome of the last getField call: reset at its start, and set only when the column's isNull
     * test matches the decoded text.
     */
    protected transient boolean wasNull = false;
  	/**
  	 * Set when next() returns false at the end of the stream, or by nextWholeTable. After that,
  	 * next() throws HY010 until reinit clears it.
  	 */
  	protected transient boolean hitEOS = false;
  	/**
  	 * Bytes of the current row, taken from rows by next() or nextRow. It stays null until the
  	 * first successful move, so getField throws HY010 before then. Being transient, it is null
  	 * again after deserialization.
  	 */
  	protected transient byte[] rowbytes;
  	/**
  	 * Copied from eid.fTrace at construction and in reinit. It guards the verbose trace calls, so
  	 * their string building is skipped when tracing is off.
  	 */
  	private transient boolean fTrace = false;
  	/**
  	 * One answer for isCaseSensitive on every column. It comes from the statement's protocol for
  	 * non-async statements and otherwise stays false.
  	 */
  	protected transient boolean sensitive = false;
  
  	/**
  	 * Column last resolved by getField. getString and getObject read its jdbcType right after
  	 * their own getField call, so that call must come first.
  	 */
  	private EdaColumn fieldCol;
  	
  	protected boolean cactusConnection = false;
  	protected int cursorPos = 0;	  // Position.. 0 means before first
  	/**
  	 * Last value returned by next(). isLast reads ahead only while it is true, and isAfterLast
  	 * tests it.
  	 */
  	protected boolean more = false;
  	/**
  	 * Batch size requested on each refill. 0 means the statement's no-argument fetchManyInBytes is
  	 * used. It starts from stmt.rowsInRS and is changed by setFetchSize.
  	 */
  	protected int rowsInRS = 0;

  	/**
  	 * When set through setTrimSpace, getString also trims CHAR and VARCHAR values, which otherwise
  	 * keep their padding.
  	 */
  	private boolean trimSpace = false;
  
  	/**
  	 * One-slot buffer used when no rows are supplied. Its header "0 false false" means zero rows
  	 * and not end of stream, so the first next() fetches a batch from the statement.
  	 */
  	private byte[][] groundO = new byte[1][];
  	
  	/**
  	 * Charset name used to decode the header and field text, to build getBytes output, and to
  	 * re-encode alpha text in reformat.
  	 */
  	private String encoding = null;
  	/**
  	 * Index into rows of the next row to hand out. It starts at 1 to skip the header, and rowAt >
  	 * number means the batch is spent.
  	 */
  	private int rowAt = 1;
	  
	
	  /**
	   * Empty instance (protected). 
	   */
	  
	protected EdaResultSet (String encoding)
	{
	  // Only the encoding is set here; columns, rows, eid and stmt stay null until reinit supplies
	  // columns and rows. In the meantime getColumnCount answers 0.
	  this.encoding = encoding;
	}  

	
  /**
    * Copy constructor. 
    * 
    */
	protected EdaResultSet ( EdaResultSet that )
	{
	  // The copy shares the other object's statement, columns array and rows array by reference;
	  // reformat changes rows inside the shared array, so both objects see it. Cursor state such
	  // as rowAt, cursorPos, rowbytes, closed and hitEOS is not copied and starts fresh.
	  this.encoding = that.encoding;
	  this.eid = that.eid;
	  this.stmt = that.stmt;
	  this.columns = that.columns;
	
	  this.number = that.number;
  	this.lastIsEos = that.lastIsEos;
  	this.lastHasMessage = that.lastHasMessage;
  	this.rows = that.rows;
  	
	  this.fTrace = that.fTrace;
	  this.sensitive = that.sensitive;
	  this.cactusConnection = that.cactusConnection;
	  this.rowsInRS = that.rowsInRS;
	
	  // Fills the empty-batch header here too, because reinit falls back to groundO when it is
	  // given no rows.
	  this.groundO[0] = I18N.bytesOf ("0 false false", encoding );
	  
	  eid.trace( 4,
	    "EdaResultSet:EdaResultSet () encoding=" + encoding);
	}
	
	public boolean absolute( int row ) throws SQLException
	{
		// The cursor is forward-only, as getType reports. absolute, afterLast, beforeFirst, first,
		// last, previous and relative each throw S1C00; only next() moves the cursor.
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public void afterLast() throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public void beforeFirst() throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public void cancelRowUpdates() throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public void clearWarnings() throws SQLException
	{
		// Warnings belong to the statement, so clearing them here clears them there too. next()
		// also clears them when it moves within a batch.
		stmt.clearWarnings();
	}


	public void close() throws SQLException
	{ 
		// After this, next() throws HY010. isClosed reports the flag, and reinit clears it.
		closed = true;
		
		// Releases the fetched batch. next() checks closed before it touches rows, so it never
		// reaches the null.
		rows = null;
	}


	public void deleteRow() throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}

	public int findColumn (String columnName) throws SQLException
	{
		int i;
		int length = columns.length;
	
		if ( fTrace )
		{
			eid.traceEntry ("findColumn("+columnName+")" );
		}	
		
		// Linear, case-insensitive scan in which the first match wins if two columns share a name.
		// The index is raised to 1-based before it is returned: for columns ID and NAME, "name"
		// gives 2.
		for (i = 0 ; i < length ; i++)
		{
			if (columns[i].ColumnName.equalsIgnoreCase (columnName))
			{
				i++;
				if ( fTrace )
				{
					eid.traceExit ("findColumn (rtd "+i+")" );
				}	
				return i;
			}
		}
		throw new SQLException("Column '" + columnName + "' not in result set", "42S22");
	}


	public boolean first() throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public Array getArray(int i) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public Array getArray(String colName) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}


	public InputStream getAsciiStream(int columnIndex)
		throws SQLException
	{
		// The column object itself is the stream handed back: it is pointed at the current row's
		// bytes and prepared for reading. Both this method and getBinaryStream return that same
		// EdaColumn instance for a given column.
		EdaColumn col = columns[columnIndex-1];
	
		col.setStreamRow(rowbytes);
		col.setupLobStream();
		return col;
	}


	public InputStream getAsciiStream(String columnName)
	throws SQLException
	{
		return getAsciiStream(findColumn(columnName));
	}


	public BigDecimal getBigDecimal(int columnIndex)
		throws SQLException
	{
		// The trimmed field text goes to the BigDecimal constructor, and SQL NULL gives null. Text
		// that is not a number makes the constructor throw NumberFormatException.
		String ans = getField(columnIndex);
		return ans == null ? null : new BigDecimal(ans.trim());
	}


	public BigDecimal getBigDecimal(int columnIndex, int scale)
		throws SQLException
	{
		BigDecimal ans = getBigDecimal(columnIndex);
	
		if (ans == null)
		{
			return null;
		}
		else
		{
			// HALF_UP rounding: "2.345" with scale 2 gives 2.35, and "2.344" gives 2.34.
			return ans.setScale(scale, RoundingMode.HALF_UP);
		}
	}


	public BigDecimal getBigDecimal(String columnName)
		throws SQLException
	{
		return getBigDecimal(findColumn(columnName));
	}


	public BigDecimal getBigDecimal(String columnName, int scale)
		throws SQLException
	{
		return getBigDecimal(findColumn(columnName), scale);
	}


	public InputStream getBinaryStream(int columnIndex)
		throws SQLException
	{
		EdaColumn col = columns[columnIndex-1];
	
		col.setStreamRow(rowbytes);
		col.setupLobStream();
		return col;
	}


	public InputStream getBinaryStream(String columnName)
		throws SQLException
	{
		return getBinaryStream(findColumn(columnName));
	}


	public Blob getBlob(int columnIndex)
		throws SQLException
	{
		try
		{
			// Points the column at the current row before building the Blob. Only IOException is
			// turned into SQLException, and that SQLException carries no SQLSTATE.
			EdaColumn col = columns[columnIndex-1];
	
			col.setStreamRow(rowbytes);
			return col.getBlob();
		}
		catch (IOException e) 
		{
			throw new SQLException(e.getMessage());
		}
	}

	public Blob getBlob(String columnName)
		throws SQLException
	{
		return getBlob(findColumn(columnName));
	}

	public boolean getBoolean(int columnIndex)
		throws SQLException
	{
		// Only the trimmed text "T" or "1" counts as true. SQL NULL, "F", "0" and any other text,
		// such as "Y" or "true", give false.
		boolean rtd = false;
		String ans;
		wasNull = false;
	
		if ( fTrace )
		{
			eid.traceEntry("getBoolean("+
				columnIndex +")" );
		}	
	
		ans = getField(columnIndex);
		if ( ans == null )
		{
			rtd = false;
		}
		else if ( ans.trim().equals("T") || ans.trim().equals("1") )
		{
			rtd = true;
		}
		else
		{
			rtd=false;
		}
	
		if ( fTrace )
		{
			eid.traceExit("getBoolean("+
			columnIndex +") returned "+ rtd );
		}	
	
		return rtd;
	} 
	
  public boolean getBoolean(String columnName) throws SQLException
  {                                          
    return getBoolean(findColumn(columnName));
  } 
  
  public byte getByte(int columnIndex) throws SQLException
  {
    // getField runs once here for the null test and again inside getInt. The int is narrowed by a
    // plain cast, so 300 becomes 44, and "12.9" becomes 12 through getInt's decimal fallback.
    String ans = getField(columnIndex);
    if (ans == null)
      return 0;
    else
      return (byte) getInt(columnIndex);
  }

  public byte getByte(String columnName) throws SQLException
  {
    return getByte(findColumn(columnName)); 
  } 


  
  public byte[] getBytes(int columnIndex) throws SQLException
  {
    // The bytes are the field text re-encoded in the result set's encoding after getField's type
    // handling. For DATE, TIME, TIMESTAMP and V columns they are the converted text, not the raw
    // row bytes.
    String ans = getField(columnIndex);
    if (ans == null)
      return null;
    else
      return I18N.bytesOf ( ans, encoding );
  }

  public byte[] getBytes(String columnName) throws SQLException
  {
    return getBytes(findColumn(columnName)); 
  } 

  public String getCatalogName(int column) throws SQLException
  {
    // No catalog, schema or table information is kept, so these return an empty string for every
    // column.
    return "";
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  { 
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
  }

  public Reader getCharacterStream(String columnName) throws SQLException
  {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
  }

  public Clob getClob(int columnIndex) throws SQLException
  {
    try
    {
      // Same row binding as getBlob: the column reads its LOB data from the current row's bytes.
      EdaColumn col = columns[columnIndex-1];      
      col.setStreamRow(rowbytes);  
      return col.getClob();      
    }
    catch (IOException e) {
      throw new SQLException(e.getMessage());
	}
  } 

  public Clob getClob(String columnName)
				throws SQLException
	{
		return getClob(findColumn(columnName));
	}
    
	public String getColumnClassName(int column) throws SQLException
	{  
		return null;
	}

	
	public int getColumnCount() throws SQLException
	{
		// Null columns, as left by the encoding-only constructor, count as zero columns.
		return columns == null  ?   0 : columns.length;
	}

	  
	public int getColumnDisplaySize(int i) throws SQLException
	{
		// Metadata calls index the array directly, so an index outside 1..getColumnCount() throws
		// ArrayIndexOutOfBoundsException rather than SQLException.
		return columns[i-1].jdbcDisplaySize; 
	} 

	  
	public String getColumnLabel(int i) throws SQLException
	{
		// Label and name are the same value; no separate alias is kept.
		return columns[i-1].ColumnName; 
	} 

	  
	public String getColumnName(int column) throws SQLException
	{
		return columns[column-1].ColumnName;
	}
	
	
  public Vector getColumns()
  {
    // Returns a new Vector holding the same EdaColumn objects in column order, so element 0 is
    // column 1. Changing the Vector leaves columns alone, but the column objects are shared.
    Vector v = new Vector(columns.length);
    
    for (int i = 0; i < columns.length; i++)
    	v.addElement(columns[i]);
      
    return v;    
  }
  

	  
	public int getColumnType(int i) throws SQLException
	{
		return columns[i-1].jdbcType;
	}


	  
	public String getColumnTypeName(int i) throws SQLException
	{
		EdaColumn	col  = null;
		StringBuffer tmp = null;
		
	    col = columns[i-1];
	    // setLength(18) pads a short name with NUL characters or cuts a long one, and the replace
	    // turns the padding into spaces. So "INTEGER" comes back as "INTEGER" plus 11 spaces, and
	    // every result is exactly 18 characters.
	    tmp = new StringBuffer (col.getJdbcName());
	    tmp.setLength (18);
	
		return tmp.toString().replace('\0',' ');
	}


  public int getConcurrency() throws SQLException
  {
    // Concurrency is whatever the owning statement holds; this class keeps no value of its own.
    return stmt.concurrency;
  }

  public String getCursorName() throws SQLException
  {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
  }

  public Date getDate(int columnIndex)
    throws SQLException
  {
    // getField has already rewritten DATE columns through EdaDate. Date.valueOf needs
    // yyyy-[m]m-[d]d text and throws IllegalArgumentException otherwise.
    String ans = getField(columnIndex);
    if (ans == null)
      return null;
    else
      return Date.valueOf(ans.trim());
  }

  public Date getDate(int columnIndex, Calendar cal)
    throws SQLException
  {
    if (cal != null)
    {
      // Builds midnight of the same year, month and day in cal's time zone. A fresh calendar is
      // used, so the caller's cal is not modified. getYear()+1900 and the zero-based getMonth()
      // match what Calendar.set expects.
      Calendar calcopy = new GregorianCalendar(cal.getTimeZone());
      Date d = getDate(columnIndex);
      if (d == null) 
        return null;
      else
      {
        // clear() zeroes the hour, minute, second and millisecond fields. Otherwise set(y, m, d)
        // would keep the current time of day from the new calendar.
        calcopy.clear();
        calcopy.set(d.getYear() + 1900, d.getMonth(), d.getDate());
        return new Date(calcopy.getTime().getTime());
      }
    }
    else
      return getDate(columnIndex);
  }
  public Date getDate(String columnName) throws SQLException
  {
    return getDate(findColumn(columnName)); 
  } 
  public Date getDate(String columnName, Calendar cal)
    throws SQLException
  {
    return getDate(findColumn(columnName), cal);
  }

  public double getDouble(int columnIndex)
    throws SQLException
  {
    // SQL NULL gives 0.0, and wasNull() tells it apart from a stored zero. The if below has no
    // braces: only the traceEntry call depends on it, and the lines after it run every time.
    double ans = 0.0;
    if ( fTrace )
      eid.traceEntry("getDouble("+
                   columnIndex +")" );
      String s = getField(columnIndex);
      if (s != null)
        ans = Double.valueOf(s.trim()).doubleValue();
      return ans;
    }

    public double getDouble(String columnName)	throws SQLException
    {
      return getDouble(findColumn(columnName)); 
    } 
    
    public EdaStatement getEdaStatement ()
    {
      return stmt;
    }
  
    public int getFetchDirection() throws SQLException
    {
      // Only forward fetching exists; setFetchDirection accepts nothing else.
      return ResultSet.FETCH_FORWARD;
    }

    
    public int getFetchSize() throws SQLException
    {
    	// Reports the batch size used on refills; 0 means the statement's default request.
    	return rowsInRS;  
    } 
    
    public String getField ( int columnIndex )
        throws SQLException
    {            
    	String fieldValue = null;
    	wasNull = false;
    	
    	// rowbytes stays null until next() or nextRow delivers a row. A getter called before that,
    	// or after deserialization, fails here with HY010.
    	if ( rowbytes == null )
        throw new SQLException (closeS , "HY010" );
    	
        try
        {
        	// An out-of-range columnIndex throws ArrayIndexOutOfBoundsException here, which the
        	// outer catch maps to S1002. fieldCol is left on the resolved column for getString and
        	// getObject.
        	fieldCol = columns[columnIndex-1];
        	String alias = fieldCol.fAlias;
        	int offset = fieldCol.offset;
        	if ( alias.equals("HOT1") )
        	{
        		// HOT1 columns take the whole row decoded as one string, ignoring offset and
        		// lengths. They also skip the null test and the type conversions below.
        		fieldValue = I18N.stringOf(rowbytes, encoding);
        	}
        	else
        	{
        		try
        		{
        			if ( fTrace )
        			{
        				eid.traceEntry("Offset: "+fieldCol.offset);
        				eid.traceEntry("fBinarySize: "+fieldCol.fBinarySize);
        				eid.traceEntry("fLength: "+fieldCol.fLength);
        				eid.traceEntry("rowbytes: \""+ new String (rowbytes, encoding)+"\"");
        				eid.traceEntry("rowlen: "+rowbytes.length);

        			}
        			// Alpha columns read fBinarySize bytes, or only what remains if the row is
        			// shorter, and the decoded text is then cut to fLength characters. With offset
        			// 10, fBinarySize 12 and fLength 4 on a 16-byte row, 6 bytes remain, so bytes
        			// 10 to 15 are decoded and at most 4 characters are kept.
        			if ( fieldCol.getEdaType() == EdaColumn.EDA_A_TYPE_CODE )
        			{
        				if (rowbytes.length - offset > fieldCol.fBinarySize)
        					fieldValue = I18N.stringOf(rowbytes, offset, fieldCol.fBinarySize, encoding);
        				else
        					fieldValue = I18N.stringOf(rowbytes, offset,rowbytes.length - offset, encoding);
    			    if ( fieldValue.length() > fieldCol.fLength)
    			    {
    			    	fieldValue = fieldValue.substring(0,fieldCol.fLength);
    			    }	        				
        			}
        			else
        			{
    			    // Every other type takes fLength bytes starting at the column's offset.
    			    fieldValue = I18N.stringOf(rowbytes, offset, fieldCol.fLength, encoding);
        			}
        		}
        		catch (Exception e)
        		{
        			if ( fTrace )
        			{
        				eid.traceEntry("Exception: "+e.getMessage());
        			}
        			// Any decoding failure ends here with null, before the null test runs, so
        			// wasNull stays false for it.
        			return null;
        		}
        		
        		// isNull decides from the decoded text whether the field holds SQL NULL; only then
        		// is wasNull set.
        		if ( fieldCol.isNull ( fieldValue ) )
        		{
        			fieldValue = null;
        			wasNull = true;
        		}
        		
        		if ( fieldValue != null && fieldCol.fType == EdaColumn.EDA_DATE_TYPE_CODE )
        		{
        			// DATE, TIME and TIMESTAMP text is converted through EdaDate, EdaTime and
        			// EdaTimestamp and returned at once. That text is what getDate, getTime and
        			// getTimestamp later parse with valueOf.
        			return EdaDate.valueOfEda ( fieldValue ).toString();
        		}
        		else if ( fieldValue != null && fieldCol.fType == EdaColumn.EDA_TIME_TYPE_CODE )
        		{
        			return EdaTime.valueOfEda ( fieldValue ).toString();
        		}
        		else if ( fieldValue != null && fieldCol.fType == EdaColumn.EDA_TSTMP_TYPE_CODE )
        		{
        			return EdaTimestamp.valueOfEda ( fieldValue ).toString();
        		}
        		else if ( fieldValue != null && fieldCol.fType == EdaColumn.EDA_V_TYPE_CODE )
        		{
        			// the actual length is stored in the 6 bytes before the field
        			String fieldSize = I18N.stringOf(rowbytes, offset-EdaColumn.varOffset,EdaColumn.varOffset, encoding);
        			// The prefix holds the length as decimal text in the result set's encoding; a
        			// prefix decoding to "000005" keeps the first 5 characters. A non-numeric
        			// prefix throws NumberFormatException, which the catch below does not handle.
        			fieldValue = fieldValue.substring(0,Integer.parseInt(fieldSize));
        		}
        		
        	}
        } 
        catch (ArrayIndexOutOfBoundsException e) 
        {
            throw new SQLException(e.getMessage(), "S1002");
        } 

        return fieldValue;
    } 

    public float getFloat(int columnIndex)
        throws SQLException
    {
    	// SQL NULL gives 0; wasNull() separates it from a stored zero.
    	String s = getField(columnIndex);
    	float ans = 0;
    	if (s != null)
        ans = Float.valueOf(s.trim()).floatValue();
    	return ans;
    }

    public float getFloat(String columnName) throws SQLException
    {
    	return getFloat(findColumn(columnName)); 
    }

    public int getInt(int columnIndex)	throws SQLException
    {
        int ans = 0;
      
        if ( fTrace )
            eid.traceEntry("getInt("+columnIndex+")" );
  
        String s = getField(columnIndex);
      
        if (s != null) 
        {
          s = s.trim();
            
          try
          {
            ans = Integer.parseInt(s);
          }
          catch (NumberFormatException nfe)
          {
            // Fallback for fractional text: the part before the first "." is kept, so "12.7" gives
            // 12 and "-3.9" gives -3. Text with no ".", such as "abc", "1e5" or an out-of-range
            // "99999999999", fails with SQLSTATE 22005.
            int pos = s.indexOf(".");
                                                                                
            if (pos < 0)
              throw new SQLException(nfe.getMessage(),"22005");
            else
            {
              s = s.substring(0,pos);
                
              try
              {
                ans = Integer.parseInt(s);
              }
              catch (NumberFormatException nfe1)
              {
                // The integer part can itself fail: ".5" leaves an empty string, which also ends
                // in 22005.
                throw new SQLException(nfe1.getMessage()+" - a","22005");
              }
            }
          }
        }         

        if ( fTrace )
            eid.traceExit("getInt -> "+s+"="+ans );
                
        return ans;
    }


    public int getInt( String columnName ) throws SQLException
    {
        return getInt( findColumn( columnName )); 
    } 


    public long getLong(int columnIndex)	throws SQLException
    {
        // There is no decimal fallback here. Long.parseLong rejects "12.5" with
        // NumberFormatException, which reaches the caller unwrapped.
        long ans = 0;

        if ( fTrace )
        {
            eid.traceEntry("getLong("+
                           columnIndex +")" );
        }	
		
        String s = getField(columnIndex);
        if (s != null)
            ans = Long.parseLong(s.trim());

        if ( fTrace )
        {
            eid.traceExit( "getLong("+
                           columnIndex+
                           ") rtd "+ ans );
        }
        return ans;
    }


    public long getLong(String columnName) throws SQLException
    {
        return getLong(findColumn(columnName)); 
    } 


    public ResultSetMetaData getMetaData() throws SQLException
    {
        // The metadata object is this instance. Metadata obtained earlier therefore reflects any
        // columns a later reinit installs.
        return this;
    }

    public Object getObject(int columnIndex) throws SQLException
    {
        Object o = null;
        wasNull = false;
      
        String s1 = getField(columnIndex);
        String s2 = s1 == null ? null : s1.trim();
          
        if (s1 != null)
        {         
            // Switches on the column getField just resolved. VARCHAR and CHAR keep their padding,
            // numeric text is trimmed first, and DECIMAL is rescaled to fDecimalPlaces with
            // HALF_UP. Date, time and LOB types go through their own getters, which call getField
            // again. Any other JDBC type gives null.
            switch (fieldCol.jdbcType)
            {
                case Types.VARCHAR:
                case Types.CHAR:
                  o = s1;
                  break;
                  
                case Types.INTEGER:
                  o = new Integer(s2);
                  break;
                  
                case Types.FLOAT:
                  o = new Double(s2);
                  break;
                  
                case Types.REAL:
                  o = new Float(s2);
                  break;
                  
                case Types.DECIMAL:
                  o = getBigDecimal(columnIndex, fieldCol.fDecimalPlaces);
                  break;
                  
  			        case Types.DATE:
                  o = getDate(columnIndex);                     
                  break;
                  
  			        case Types.TIME:
                  o = getTime(columnIndex);
                  break;
                  
  			        case Types.TIMESTAMP:
                  o = getTimestamp(columnIndex);                     
                  break;
            
    				case Types.CLOB:
                  o = getClob(columnIndex);
                  break;
                 
		        case Types.BLOB:
                  o = getBlob(columnIndex);
		          break;

                default:
                  o = null;
            }
        }
        
        return o;
    }

    public Object getObject(int i, Map map)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public Object getObject(String columnName)
        throws SQLException
    {
        return getObject(findColumn(columnName));
    } 

    public Object getObject(String s, Map map)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public int getPrecision(int column) throws SQLException
	  {
		  // Precision is the column's declared fLength, and scale is its fDecimalPlaces.
		  return columns[column-1].fLength;
	  }

  public Ref getRef(int i) throws SQLException
  {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
  }

  public Ref getRef(String colName) throws SQLException
  {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
  }

  public int getRow() throws SQLException
  {
    // Counts calls to next() and nextRow that got past the checks; after the second row has been
    // delivered by next(), this returns 2.
    return cursorPos;
  }

  public int getScale(int column) throws SQLException
	{
		return columns[column-1].fDecimalPlaces; 
	} 

  public String getSchemaName(int column) throws SQLException
  {
    return "";
  }

  public short getShort(int columnIndex) throws SQLException
  {
    if ( fTrace )
        eid.traceEntry( "getShort("+
                       columnIndex+
                       ")" );

    // Parsed through getInt, so it shares the decimal fallback and the 22005 errors. The int is
    // then narrowed by a cast, so 70000 becomes 4464.
    int i_short = this.getInt ( columnIndex );
    
    if ( fTrace )
        eid.traceExit( "getShort -> "+
                       i_short );

    return (short) i_short;
  }

  public short getShort(String columnName) throws SQLException
  {
    return getShort(findColumn(columnName));
  } 

  public Statement getStatement() throws SQLException
  {
    // Returns the EdaStatement this set was built on, or null for the encoding-only constructor.
    return this.stmt;
  }

    public String getString(int columnIndex)
	throws SQLException
    {
        String ans;
        wasNull = false;

        if ( fTrace )
            eid.traceEntry( "getString("+
                            columnIndex+")" );

        ans = getField(columnIndex);

        // Only types other than CHAR and VARCHAR are trimmed here. A CHAR(5) holding "AB"
        // therefore comes back as "AB   " unless trimSpace is set.
        if ( ans != null && 
             ( fieldCol.jdbcType != Types.VARCHAR
               && fieldCol.jdbcType != Types.CHAR ))
          ans = ans.trim();        
                            
        if ( fTrace )
            eid.traceExit( "getString (rtd "+
                           eid.TraceString (ans) +")" );

        // A second trim pass is applied when trimSpace was set through setTrimSpace.
        if (trimSpace && ans != null)
          return ans.trim();
        else
          return ans;
    }

    public String getString(String columnName) throws SQLException
    {
        return getString(findColumn(columnName));
    } 

		public String getTableName(int column)	throws SQLException
		{
		  return "";
		}

    public Time getTime(int columnIndex)
      throws SQLException
    {
      // Time.valueOf needs hh:mm:ss text and throws IllegalArgumentException otherwise.
      String ans = getField(columnIndex);
      if (ans == null)
        return null;
      else
        return Time.valueOf(ans.trim());

    }
        
    public Time getTime(int columnIndex, Calendar cal)
        throws SQLException
    {
      if (cal != null)
      {
        Calendar calcopy = new GregorianCalendar(cal.getTimeZone());
        Time t = getTime(columnIndex);
        if (t == null) 
          return null;
        else
        {
          calcopy.clear();
          // Rebuilds the time of day on the fixed day in cal's time zone. clear() zeroes the
          // milliseconds, so any fraction is dropped.
          calcopy.set(1970, Calendar.JANUARY, 1, t.getHours(), t.getMinutes(), t.getSeconds());
          return new Time(calcopy.getTime().getTime());
        }
      }
      else
        return getTime(columnIndex);
    }

    public Time getTime(String columnName)
	throws SQLException
    {
        return getTime(findColumn(columnName)); 
    } 

    public Time getTime(String columnName, Calendar cal)
        throws SQLException
    {
      return getTime(findColumn(columnName), cal);
    }

    public Timestamp getTimestamp(int columnIndex)
        throws SQLException
    {
      // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...] text and throws
      // IllegalArgumentException otherwise.
      String ans = getField(columnIndex);
      if (ans == null)
        return null;
      else
        return Timestamp.valueOf(ans.trim());

    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
        throws SQLException
    {
      if (cal != null)
      {
        Calendar calcopy = new GregorianCalendar(cal.getTimeZone());
        Timestamp t = getTimestamp(columnIndex);
        if (t == null) 
          return null;
        else
        {
          calcopy.clear();
          // Calendar carries no nanoseconds, so the fraction is put back with setNanos after the
          // millisecond value is built. clear() first makes sure the milliseconds start at zero.
          calcopy.set(t.getYear() + 1900, t.getMonth(), t.getDate(), t.getHours(), t.getMinutes(), t.getSeconds());
          Timestamp ts = new Timestamp(calcopy.getTime().getTime());
          ts.setNanos(t.getNanos());
          return ts;
        }
      }
      else
        return getTimestamp(columnIndex);
    }

    
    public Timestamp getTimestamp(String columnName)
	throws SQLException
    {
        return getTimestamp(findColumn(columnName)); 
    } 

    public Timestamp getTimestamp(String columnName, Calendar cal)
        throws SQLException
    {
      return getTimestamp(findColumn(columnName), cal);
    }


		public int getType()	throws SQLException
		{
			return ResultSet.TYPE_FORWARD_ONLY;
		}

    public InputStream getUnicodeStream(int columnIndex)
        throws SQLException
    {
        return null;
    }


     public InputStream getUnicodeStream(String columnName)
         throws SQLException
     {
         return getUnicodeStream(findColumn(columnName));
     }


    public SQLWarning getWarnings() throws SQLException
    {
    	
    	// After getAllWarnings, returns the snapshot it took, even if the statement's warnings
    	// have changed since.
    	if ( fcci )	
    	{
    		return sqlWarning;
    	}
    	return stmt.getWarnings();
    }


		public void insertRow() throws SQLException
		{
			throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
		}

       public boolean isAfterLast() throws SQLException
       {
         // True once next() has returned false after at least one row. With one row, the first
         // next() sets cursorPos to 1 and the next call, which returns false, sets it to 2, so
         // this reports true. An empty result stops at cursorPos 1 and reports false.
         return !more && cursorPos > 1;
       }


       public boolean isAutoIncrement(int column) throws SQLException
       {
          return false;
       }


        public boolean isBeforeFirst() throws SQLException
        {
          // Before the first next(), reads ahead so that an empty first batch that is not yet end
          // of stream does not hide later rows. The answer is true only if the buffer then holds
          // at least one row.
          if (cursorPos == 0)
            readAhead();
          return cursorPos == 0 && number != 0;
        }


        public boolean isCaseSensitive(int column)      throws SQLException
        {
            return this.sensitive;
        }

        
        public boolean isCurrency(int column) throws SQLException
        {
       	  return false;
        }     

        
	public boolean isDefinitelyWritable(int column) throws SQLException
	{
   	  return true;
	}
    
    
        public boolean isFirst() throws SQLException
        {
          // True only between the first and second successful moves; it does not look at the data.
          return cursorPos == 1;
        }


        public boolean isLast() throws SQLException
        {
          // While rows remain, reads ahead so that a spent batch with more pending is refilled
          // first. With number 3, rowAt 4 and lastIsEos true, the answer is true. With lastIsEos
          // false, the read-ahead fetches, rowAt drops to 1, and the answer is false unless that
          // batch is empty and final.
          if (more)
            readAhead();
          return more && rowAt > number && lastIsEos;
        }

        /*
         * When the rows at hand are used up and more may follow, fetches the next
         * ones now; next() delivers them.
         */
        private void readAhead() throws SQLException
        {
          // Uses the same refill test and header parsing as next(), but does not advance: rowAt
          // resets to 1, so the next call to next() hands out rows[1] of the new batch. It does
          // nothing while the batch still has rows.
          if (rowAt > number && !lastIsEos)
          {
            // The batch size follows the same rule as next(): rowsInRS if it is positive,
            // otherwise the statement's default.
            rows = rowsInRS > 0 ? stmt.fetchManyInBytes(rowsInRS) : stmt.fetchManyInBytes();
            StringTokenizer toker = new StringTokenizer( I18N.stringOf(rows[0], encoding) ," ", false);
            number = Integer.parseInt(toker.nextToken());
            lastIsEos = new Boolean(toker.nextToken()).booleanValue();
            lastHasMessage = new Boolean(toker.nextToken()).booleanValue();
            rowAt = 1;
          }
        }
        

        public int isNullable(int column)	throws SQLException
        {
          // Uses only the column's isNullable flag; the unknown state is never reported.
          return columns[column-1].isNullable ? 
                    ResultSetMetaData.columnNullable : 
                    ResultSetMetaData.columnNoNulls;
        }


        public boolean isReadOnly(int column)	throws SQLException
        {
            return false;
        }


        public boolean isSearchable(int column)	throws SQLException
        {
          // Uses the EDA type code fType, not jdbcType, so the cut-off below compares EDA codes.
          int ctype = columns[column-1].fType;
    	  if (ctype > 7)
    		  return false;
    	  else
    		  return true;
        }


       public boolean isSigned(int column)	throws SQLException
       {
         // Only the four EDA type codes tested here count as signed; every other code reports
         // unsigned.
         int ctype = columns[column-1].fType;
         if (ctype == EdaColumn.EDA_I_TYPE_CODE || ctype == EdaColumn.EDA_F_TYPE_CODE ||
             ctype == EdaColumn.EDA_D_TYPE_CODE || ctype == EdaColumn.EDA_P_TYPE_CODE)
            return true;
          else
            return false;
        }


        public boolean isWritable(int column)	throws SQLException
        {
            return true;
        }


    
    public boolean last()
	throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void moveToCurrentRow() throws SQLException
    {
        throw new SQLException("ResulltSet is not updatable");
    }

    public void moveToInsertRow() throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}

    public boolean next() throws SQLException
    {
      boolean rtd = true;
      // return type
     
      if (closed)
        throw new SQLException (closeS , "HY010" );
     
      // Once next() has returned false at end of stream, any further call throws HY010 instead of
      // returning false again. reinit clears the flag.
      if (hitEOS)
        throw new SQLException("attempted to next() after eos", "HY010");
      else
      {
        if ( fTrace )
        {
          eid.traceEntry("rowAt: "+rowAt);
          eid.traceEntry("lastIsEos: "+lastIsEos);
          eid.traceEntry("rowsInRS: "+rowsInRS);
          eid.traceEntry("number: "+number);
        }

        if (rowAt > number && ! lastIsEos)
        {
          // current buffer is exhausted and more rows are pending: fetch the next batch
          rowAt = 1;
          // A rowsInRS of 0 passes no count. After setFetchSize(50), each refill asks for 50 rows.
          if (rowsInRS > 0)
          { 
            rows = stmt.fetchManyInBytes(rowsInRS);
          }
          else
          { 
            rows = stmt.fetchManyInBytes();
          }
          
          eid.trace( 4 , "EdaResultSet:next () encoding=" + encoding );
          eid.trace( 4 , "EdaResultSet:next () " + I18N.stringOf (rows[0], encoding ) );
          
          // The new batch's header is parsed here. "25 true false" gives number 25, lastIsEos true
          // and lastHasMessage false: a final batch of 25 rows. Boolean parsing ignores case, and
          // any word other than "true" reads as false.
          StringTokenizer toker = new StringTokenizer( I18N.stringOf(rows[0], encoding) ," ", false);
          number = Integer.parseInt(toker.nextToken());
          lastIsEos = new Boolean(toker.nextToken()).booleanValue();
          lastHasMessage = new Boolean(toker.nextToken()).booleanValue();
          
          String s = "rs.next() replenishing ("+rowsInRS+") count="+number+" lastIsEos="+lastIsEos;
          eid.trace(4, s);
        }
        
        if ( fTrace )
        {
          eid.traceEntry("rowAt: "+rowAt);
          eid.traceEntry("lastIsEos: "+lastIsEos);
          eid.traceEntry("rowsInRS: "+rowsInRS);
          eid.traceEntry("number: "+number);
        }

        // A spent batch ends the result only if it was the final one. hitEOS then makes the next
        // call throw.
        if (rowAt > number)
        {
          if (lastIsEos)
          {
            hitEOS = true;
            rtd = false;
          }
        }
        else
        {
          // there is still some data for the current rows buffer
          // Reset warnings data 
          if (rowAt != 1)
            stmt.clearWarnings();
            
          // rowAt is read before it is incremented, so rows[1] is the first data row, since
          // rows[0] is the header. The clearWarnings above skips only the first row of each batch.
          rowbytes = rows[rowAt++];
        }
      }
      // Both the flag and the counter are updated for every call that got past the checks,
      // including one that returns false.
      more = rtd;
      cursorPos++;
      return rtd;
    }

    public boolean previous()	throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

		public void refreshRow() throws SQLException
		{
			throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
		}

	public boolean relative(int r)	throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
	}

		public boolean rowDeleted() throws SQLException
		{
			return false;
		}

		public boolean rowInserted() throws SQLException
		{
			return false;
		}

		public boolean rowUpdated() throws SQLException
		{
			return false;
		}

  public void setFetchDirection(int dir) throws SQLException
  {
    // FETCH_FORWARD is accepted and changes nothing; any other direction throws S1C00.
    if (dir != ResultSet.FETCH_FORWARD)
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }
  }

   public void setFetchSize(int fetchSize) throws SQLException
   {
    // The size must be at least 0 and, when the statement has a row limit, below it. With
    // getMaxRows() 100, 99 is accepted and 100 is rejected; 0 switches refills to the statement's
    // default request.
    if (fetchSize < 0 || (stmt.getMaxRows() > 0 && fetchSize >= stmt.getMaxRows()))
      throw new SQLException("Invalid fetch size");
    else
    {
      this.rowsInRS = fetchSize;
    }
   }

	void setTrimSpace(boolean b)
	{
		// Package-private switch read only by getString.
		this.trimSpace = b;
	}

    public String toString()
    {
        // columns and rows print as Java's default array form, type and identity hash, not their
        // contents; only the header values appear in readable form.
        return new StringBuffer().append("ibi.jlink.EdaResultSet" +
                " == > col(" + columns + ") fetched(" + Integer.toString( number, 10 ) + " " + String.valueOf(lastIsEos)+" "+
															 String.valueOf(lastHasMessage) + ")) rows(" + rows + ")") .toString();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBigDecimal(String columnName, BigDecimal x)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateByte(int columnIndex, byte x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateByte(String columnName, byte x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateCharacterStream(String columnName, Reader x, int length)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateDate(int columnIndex, Date x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateDate(String columnName, Date x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateDouble(int columnIndex, double x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateDouble(String columnName, double x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateFloat(int columnIndex, float x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateFloat(String columnName, float x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateInt(int columnIndex, int x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateInt(String columnName, int x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateLong(int columnIndex, long x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateLong(String columnName, long x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateNull(int columnIndex) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateNull(String columnName) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateObject(int columnIndex, Object x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateObject(int columnIndex, Object x, int scale)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateObject(String columnName, Object x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateObject(String columnName, Object x, int scale)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateRow() throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateShort(int columnIndex, short x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateShort(String columnName, short x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateString(int columnIndex, String x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateString(String columnName, String x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateTime(int columnIndex, Time x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateTime(String columnName, Time x) throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }

    public void updateTimestamp(String columnName, Timestamp x)
        throws SQLException
    {
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION );
    }
    
    public boolean wasNull()
        throws SQLException
    {
        // Reports the flag left by the most recent getField, including one made inside another
        // getter.
        return wasNull;
    }
    
  
    /**
     * Builds the result set from a header row followed by data rows. <BR> 
     */

    protected EdaResultSet 
  	( 
  			EdaEid eid,
        String encoding,
  			EdaStatement stmt, 
  			EdaColumn[] columns, 
  			byte[][] rows 
  	) 
    {  
        // The arrays are taken by reference, not copied, so reformat and later fetches work on the
        // caller's rows array.
        this.stmt = stmt;
        this.eid = eid;
        this.encoding = encoding;
        this.columns = columns;
        
        if ( rows == null )
        {
            // With no rows, the one-slot groundO batch holding header "0 false false" is used, so
            // the first next() fetches from the statement.
            groundO[0] = I18N.bytesOf ("0 false false", encoding );
            this.rows = groundO;
        }
        else
        {
            this.rows = rows;
        }

        String header = null;
                
        // Header is parsed like every refill: count, end-of-stream flag, message flag, separated
        // by single spaces.
        header = I18N.stringOf(this.rows[0] , encoding);                

        StringTokenizer toker = new StringTokenizer( header ," ", false);
        number = Integer.parseInt(toker.nextToken());
        lastIsEos = new Boolean(toker.nextToken()).booleanValue();
        lastHasMessage = new Boolean(toker.nextToken()).booleanValue();
        
        fTrace = eid.fTrace;
        // Case sensitivity comes from the statement's protocol only for non-async statements;
        // otherwise it stays false.
        if (stmt != null && !stmt.isAsync())
        {
          sensitive = stmt.pcb.protocol.getCase_sensitive();
        }
        // The starting batch size comes from the statement; setFetchSize can change it later.
        rowsInRS = stmt.rowsInRS;
    }

  
  /** 
   * Rebuilds each data row so that alpha columns, received with three 
   * bytes per character, occupy only their declared length. <BR>
   */
     
  public void reformat()
  {
  	int c;
  	int r;
      
  	byte brec[] ;
  	byte bans[] ;
    
  	int offset;
  	int newOffset;
  	int len;
  	int length;
    
  	boolean needReformat = false;

  	if ( fTrace )
  	{     
  		eid.traceEntry ("Enter reformat" );
  	}     

  	// The output row width is the sum of all declared column lengths, computed once and used for
  	// every row.
  	length = 0;
  	for ( c = 0 ; c < columns.length ; c++ )
      {
  		if ( columns[ c ].getEdaType() == EdaColumn.EDA_A_TYPE_CODE )
  		{
  			needReformat = true;
  		}
  		length = length + columns[ c ].getLength();
      }
  	// Rows with no alpha column are left exactly as received.
  	if (needReformat==false)
  	{
  		return;
  	}
  	// Starts at 1 so the header row is untouched. The loop stops at the first null slot, so rows
  	// after a gap are not reformatted.
  	for ( r = 1 ; r < rows.length ; r++ )
      {
  		brec = rows[ r ];
  		if (rows[ r ] == null )
  		{
  			break;
  		}
        
  		// A new, zero-filled array of the summed width. Bytes an alpha column does not fill, or a
  		// column whose copy fails, stay zero.
  		bans = new byte[ length ];
  		offset=0;
  		newOffset=0;
  		if ( fTrace )
  		{
  			eid.traceEntry("Row: "+r );
  		}
  		if ( fTrace )
  		{
  			eid.traceEntry("Row length: "+brec.length );
  		}
  		if ( fTrace )
  		{
  			eid.traceEntry("Row string:  "+ "0123456789"+
  					                          "0123456789"+ "0123456789"+
  					                         "0123456789" );	   					                         
  		}
  		if ( fTrace )
  		{
  			try
  			{
  				eid.traceEntry("Row string: \""+ new String (brec, encoding)+"\"");
  			}
  			catch (Exception e)
  			{
  				eid.traceEntry("Exception generating row string: "+e.getMessage());
  			}
  		}
       
  		// With an alpha column of length 4 followed by an integer of length 4, the incoming row
  		// has 4*3 + 4 = 16 bytes. Bytes 0 to 11 are decoded and cut to 4 characters, bytes 12 to
  		// 15 are copied, and the new row has 8 bytes.
  		for ( c = 0 ; c < columns.length ; c++ )
  		{
  			len = columns[ c ].getLength();
  			if ( columns[ c ].getEdaType() == EdaColumn.EDA_A_TYPE_CODE )
  			{
  				String alphas;
  				if ( fTrace )
  				{
  					eid.traceEntry("Column: "+c);
  				}
  				if ( fTrace )
  				{
  					eid.traceEntry("Column: "+columns[ c ].toString());
  				}
  				try
  				{
  					// Decodes the full three-bytes-per-character slot. If the decoded text is
  					// shorter than len characters, the substring below throws, and the column's
  					// slot is left zero-filled by the catch.
  					alphas = new String( brec, offset, len*3, encoding );
  					if ( fTrace )
  					{
  						eid.traceEntry("String 1: \""+alphas+"\"");
  					}
  					alphas = alphas.substring(0, len);
  					if ( fTrace )
  					{
  						eid.traceEntry("String 2: \""+alphas+"\"");
  					}
  					byte[] alphaSpace = alphas.getBytes(encoding);
  					// If encoding the kept characters needs more than len bytes, the copy stops at
  					// len bytes. Fewer bytes leave trailing zero bytes in the slot.
  					System.arraycopy( alphaSpace, 0, bans, newOffset, Math.min(alphaSpace.length, len));
  				}
  				catch (Exception e)
  				{
  					if ( fTrace )
  					{
  						eid.traceEntry("Exception: "+
  								e.getMessage());
  					}
  				}
  				// each column keeps its slot, so the ones that follow stay in place
  				newOffset += len;
  				offset +=len*3;
  			}
  			else
  			{
  				try
  				{
  					// Non-alpha columns are copied byte for byte at their declared length, and
  					// both offsets move by len.
  					System.arraycopy( brec, offset, bans, newOffset, len);
  					offset +=len;
  					newOffset +=len;
  				}
  				catch (Exception e)
  				{
  					eid.traceEntry("Exception: "+
  							e.getMessage());
  					eid.traceEntry("Offset: "+offset);
  					eid.traceEntry("New offset: "+newOffset);
  				}
  			}
  			// The same bans array is stored after every column, so the row is replaced once its
  			// first column is done.
  			rows[ r ] = bans;
  		}
  	}
  }

  /** 
   * Re-initializes the result set with new columns and rows. <BR>
   */
     
     protected void reinit (EdaColumn[] columns, byte[][] rows)
     {
       String header = null;
       // A null columns argument keeps the current descriptors, so the rows can be replaced under
       // the same layout.
       if ( columns != null )
         this.columns = columns;
       if ( rows == null )
       {
         // With no rows, the shared groundO batch is installed, so the next next() fetches from
         // the statement.
         this.rows = groundO;
       }
       else
       {
         this.rows = rows;
       }
        
       // The new header is parsed exactly as in the constructor and next().
       header= I18N.stringOf (this.rows[0], encoding);
       
       StringTokenizer toker = new StringTokenizer( header ," ", false);
       number = Integer.parseInt(toker.nextToken());
       lastIsEos = new Boolean(toker.nextToken()).booleanValue();
       lastHasMessage = new Boolean(toker.nextToken()).booleanValue();
       
       if (eid != null)  
           fTrace = eid.fTrace;
       // Reopens the set: next() can run again after close or after end of stream.
       closed = false;
       hitEOS = false;
     }

     public boolean nextRow() throws SQLException
     {
       // Takes one row from the current batch only. It does not fetch, skips the closed and hitEOS
       // checks, and leaves more untouched. It returns false once the batch is spent, even when
       // lastIsEos is false; it pairs with nextWholeTable.
       if ( rowAt <= number )
       {
         rowbytes = rows[rowAt++];
         cursorPos++;
         return true;
       }
       return false;
     }
     
     public boolean nextWholeTable() throws SQLException
     {
    	 // Asks for up to 10000 rows in one fetch. If the header does not report end of stream,
    	 // the call fails with HY010 and reads no further.
    	 rows = stmt.fetchManyInBytes(10000);
         StringTokenizer toker = new StringTokenizer( I18N.stringOf(rows[0], encoding) ," ", false);
         number = Integer.parseInt(toker.nextToken());
         lastIsEos = new Boolean(toker.nextToken()).booleanValue();
         lastHasMessage = new Boolean(toker.nextToken()).booleanValue();
         
         if (!lastIsEos)
        	 throw new SQLException("failed to get the whole table.", "HY010");
         
       // Marks end of stream, so next() throws from here on. The reset rowAt lets nextRow walk
       // rows[1] to rows[number].
       hitEOS = true;
       rowAt = 1;
       
       return true;
     }

	public URL getURL(int columnIndex) {
		return null;
	}
	   
	public URL getURL(String columnName){
		return null;
	}

	public void updateRef(int columnIndex, Ref x) {		
	}

	public void updateRef(String columnName, Ref x) {
		
	}

	public void updateBlob(int columnIndex, Blob x) {
	}

	public void updateBlob(String columnName, Blob x) {
	}

	public void updateClob(int columnIndex, Clob x) {
	}

	public void updateClob(String columnName, Clob x) {
	}

	public void updateArray(int columnIndex, Array x) {		
	}

	public void updateArray(String columnName, Array x) {
	}

          
public void getAllWarnings() throws SQLException
{
   // Takes the statement's warnings once and switches getWarnings to that snapshot.
   sqlWarning = stmt.getWarnings();
   fcci = true;
}

	public boolean isClosed() throws SQLException
	{
		// Reflects close and reinit only; it does not look at the statement.
		return closed;
	}

	/*
	 * The rows arrive with the answer, before any commit.
	 */
	public int getHoldability() throws SQLException
	{
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public String getNString(int columnIndex) throws SQLException
	{
		// Same path as getString, including its trimming rules.
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException
	{
		return getString(columnLabel);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Unwraps only to types this class itself implements: unwrap(ResultSetMetaData.class)
		// returns this, and anything else throws S1C00.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	public RowId getRowId(int columnIndex) throws SQLException
	{
		// The row id, N-type, SQLXML, typed getObject and stream or LOB update methods from here
		// to the end each throw S1C00.
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNString(int columnIndex, String nString) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public RowId getRowId(String columnLabel) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNString(String columnLabel, String nString) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public NClob getNClob(String columnLabel) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException
	{
		throw new SQLException("Not supported by Eda driver", "S1C00", Eda.UNAVAILABLE_FUNCTION);
	}

}
