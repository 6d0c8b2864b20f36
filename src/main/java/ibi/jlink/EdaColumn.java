package ibi.jlink;

import ibi.edautil.I18N;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

public class EdaColumn extends InputStream implements Serializable {

  public static final int EDA_NO_TYPE_CODE    = 0;
  public static final int EDA_I_TYPE_CODE     = 1;
  public static final int EDA_F_TYPE_CODE     = 2;
  public static final int EDA_D_TYPE_CODE     = 3;
  public static final int EDA_P_TYPE_CODE     = 4;
  public static final int EDA_A_TYPE_CODE     = 5;
  public static final int EDA_B_TYPE_CODE     = 6;
  public static final int EDA_DATE_TYPE_CODE  = 7;
  public static final int EDA_T_TYPE_CODE     = 8; // text
  public static final int EDA_K_TYPE_CODE     = 9; // Kanji
  // 10..12 are unused
  public static final int EDA_TIME_TYPE_CODE  = 13;
  public static final int EDA_TSTMP_TYPE_CODE = 14;
  public static final int EDA_V_TYPE_CODE     = 15; // varchar
  public static final int EDA_BLOB_TYPE_CODE  = 90;
  public static final int EDA_CLOB_TYPE_CODE  = 91;
  static final int EDA_ULOB_TYPE_CODE = 92;

  protected String ColumnName;
  protected String fAlias;
  protected int    fType;
  protected int    jdbcType;
  protected String jdbcName;
  protected int    jdbcDisplaySize;
  protected int    fLength;
  protected int    fDecimalPlaces;
  String fEditOptions;
  protected int  offset;
  protected boolean isNullable;

  protected EdaStatement stmt=null; // parent Statement

  int    fBinarySize;
  protected int fieldno;

  protected boolean streamRowSet=false; // are we set to stream from a buffer?

  // fields for this column used as reader from a buffer...
  protected byte[]  presetCurrentRow = null;
  protected int     streamPos        = 0;  // running pos within current buffer contents when streaming from buffer.

  protected int blim;    // block size; a LOB section shorter than this is the last one
  protected byte[] streamLob = null; // to read lob sections as needed from presetCurrentRow

  // to pass to Blob, Clob classes, caching xLob until next row (if not already streaming):
  protected byte[] xLob = null;

  EdaPcb pcb;

  protected static final int varOffset = 6;

  // Names for type codes 0..15; LOB codes are named in getEdaName()
  private static final String[] nameTable = {
                "Unknown","Integer","Float","Decimal","Packed","Alpha","Binary","Date",
                "Text", "Kanji", "", "", "", "Time", "Timestamp", "Varchar"};

  public EdaColumn( EdaColumn old ) {
    ColumnName = old.ColumnName;
    fAlias = old.fAlias;
    fType = old.fType;
    jdbcType = old.jdbcType;
    jdbcName = old.jdbcName;
    jdbcDisplaySize  = old.jdbcDisplaySize;
    fLength = old.fLength;
    fDecimalPlaces = old.fDecimalPlaces;
    fEditOptions = old.fEditOptions;
    offset = old.offset;
    isNullable = old.isNullable;
    stmt = old.stmt;
    pcb = old.pcb;
    fBinarySize = old.fBinarySize;
    fieldno = old.fieldno;
    blim = old.blim;
  }

  protected EdaColumn(EdaStatement inStatement) {
    stmt = inStatement;
    if ( stmt != null ) {
      blim = stmt.getBlim();
      pcb  = stmt.pcb;
    }
    // the statement may be null when the column is built without one
  }

  protected EdaColumn(String in_ColumnName,String in_Alias,int in_fType,int in_jdbcType,String in_jdbcName,
                      int in_jdbcDisplaySize,int in_fLength,int in_fDecimalPlaces,
                      int in_offset,boolean in_isNullable) {
    ColumnName = in_ColumnName;
    fAlias = in_Alias;
    fType = in_fType;
    jdbcType = in_jdbcType;
    jdbcName = in_jdbcName;
    jdbcDisplaySize = in_jdbcDisplaySize;
    fLength = in_fLength;
    fDecimalPlaces = in_fDecimalPlaces;
    offset = in_offset;
    isNullable = in_isNullable;
  }

  public String getAlias() {
    return  fAlias;
  }

  public int getBinarySize() {
    return fBinarySize;
  }

  Blob getBlob() throws IOException {
    if ( readLob()>0 ) {
      return  new EdaBlob(xLob);
    }
    return null;
  }

  Clob getClob() throws IOException {
    if ( readLob()>0 )
      return  new EdaClob(I18N.stringOf(xLob,pcb.encoding));
    return null;
  }

  public String getColumnName() {
    return ColumnName;
  }

  /** get the number of decimal places for a numeric type column
   */

  public int getDecimalPlaces() {
    return fDecimalPlaces;
  }

  /**
   * parse at most one integer from the passed in string,
   * beginning at index start; return that integer.
   * This should only be used on an edit option or recognized picture string.
   */
  private static int getDecimalVal(String in, int start) {
    int len = in.length() - start;
    int i = start;
    while (len-- > 0) {
      if (Character.isDigit(in.charAt(i))) {
        i++;
      } else {
        break;
      }
    }
    if (len < 0) {
      i--;
    }
    // last digit is either last digit, or just beyond last.
    if (Character.isDigit(in.charAt(i))) {
      i++;
    }
    return Integer.parseInt(in.substring(start, i));
  }


  public String getEdaName() {
    switch ( fType ) {
    case EDA_BLOB_TYPE_CODE: return "blob";
    case EDA_CLOB_TYPE_CODE: return "clob";
    case EDA_ULOB_TYPE_CODE: return "ulob";
    default: return nameTable[fType];
    }
  }

  public int getEdaType() {
    return  fType;
  }
  // Returns the raw field type code, like EDA_I_TYPE_CODE

  public String getEditOptions() {
    return fEditOptions;
  }

  public String getJdbcName() {
    return  jdbcName;
  }

  public int getJdbcType() {
    return jdbcType;
  }

  public int getLength() {
    return fLength ;
  }

  public int getOffset() {
    return offset ;
  }

  // New methods which can be used in place of getXXX() methods
  // to return all fields as Strings

  public String getString() {
    byte[] bldata = stmt.protocol.getCurrentRowData(stmt);
    if ( bldata==null )
      return null;
    String cf = I18N.stringOf(bldata, offset, fLength,pcb.encoding);
    if ( isNull(cf) )
      cf = null;
    if ( cf!=null && fType==EDA_DATE_TYPE_CODE) {
      return EdaDate.valueOfEda(cf).toString();
    }
    if ( cf!=null && fType==EDA_TIME_TYPE_CODE) {
      return EdaTime.valueOfEda(cf).toString();
    }
    if ( cf!=null && fType==EDA_TSTMP_TYPE_CODE) {
      return EdaTimestamp.valueOfEda(cf).toString();
    }
    if ( cf!=null && fType==EDA_V_TYPE_CODE ) {
      return cf.substring(0, Integer.parseInt(I18N.stringOf(bldata,offset-varOffset,varOffset,pcb.encoding)));
    }
    return  cf;
  }

  public String getString(String row) {
    if ( row==null )
      return null;
    String cr = row.substring(offset, offset + fLength);
    if ( isNull(cr) )
      cr = null;
    if ( cr!=null && fType==EDA_DATE_TYPE_CODE) {
      return EdaDate.valueOfEda(cr).toString();
    }
    if ( cr!=null && fType==EDA_TIME_TYPE_CODE) {
      return EdaTime.valueOfEda(cr).toString();
    }
    if ( cr!=null && fType==EDA_TSTMP_TYPE_CODE) {
      return EdaTimestamp.valueOfEda(cr).toString();
    }
    if ( cr!=null && fType==EDA_V_TYPE_CODE ) {
      return cr.substring(0, Integer.parseInt(row.substring(offset-varOffset,offset)));
    }
    return  cr;
  }

  public boolean isNull() {
    return isNull(I18N.stringOf(stmt.protocol.getCurrentRowData(stmt),offset,fLength,pcb.encoding));
  }

  public boolean isNull( String xrec ) {
    int k;
    boolean xReturn = true;

    if ( !isNullable ) {
      return false;
    }

    switch ( fType ) {
    case EDA_I_TYPE_CODE:
    case EDA_F_TYPE_CODE:
    case EDA_D_TYPE_CODE:
    case EDA_P_TYPE_CODE:
      if ( xrec.charAt(fLength - 1)!= '.' ) {
        xReturn = false;
      } else if ( 1 < fLength && xrec.charAt(fLength - 2) != ' ') {
        xReturn = false;
      }
      break;
    case EDA_A_TYPE_CODE:
    case EDA_B_TYPE_CODE:
    case EDA_DATE_TYPE_CODE:
    case EDA_K_TYPE_CODE:
    case EDA_TIME_TYPE_CODE:
    case EDA_TSTMP_TYPE_CODE:
    case EDA_V_TYPE_CODE:
      if ( xrec.charAt(0)!= '.' ) {
        xReturn = false;
      } else if ( 1 < fLength && xrec.charAt(1) != ' ' ) {
        xReturn = false;
      }
      // if date, time, or Timestamp is otherwise null but all blanks, also be null.
      if ( ((fType==EDA_DATE_TYPE_CODE)||(fType==EDA_TIME_TYPE_CODE)||(fType==EDA_TSTMP_TYPE_CODE)) && !xReturn ) {
        for (k=0; k<fLength && (xrec.charAt(k)==' ' || xrec.charAt(k)=='\0'); k++);
        if (k==fLength)
          xReturn=true;
      }
      break;
    case EDA_BLOB_TYPE_CODE:
    case EDA_CLOB_TYPE_CODE:
      if ( xrec.charAt(4)!= '.' ) {
        xReturn = false;
      } else if ( xrec.charAt(5) != ' ' ) {
        xReturn = false;
      }
      break;
    default:
      break;
    }
    return xReturn;
  }

  public boolean isNullable() {
    return isNullable;
  }

  public static final EdaColumn parseColumn(EdaEid eid, int fieldno, String ftype_part, String dbencoding) throws EdaException {
    // no statement here, so no further FTYPE lines can be fetched
    return parseColumn(null, eid, fieldno, ftype_part, dbencoding);
  }

  public static final EdaColumn parseColumn(EdaStatement stmt, int fieldno, String ftype_part, String dbencoding) throws EdaException {
    return parseColumn(stmt, stmt.eid, fieldno, ftype_part, dbencoding);
  }

  public static final EdaColumn parseColumn(EdaStatement stmt, EdaEid eid, int fieldno, String ftype_part, String dbencoding) throws EdaException {

    EdaColumn thisColumn = null;
    ftype_part = ftype_part.trim();
    if ( eid!=null ) {
      eid.trace(4,"parser started on '" + ftype_part + "'");
    }
    if ( ftype_part.length()<5 || !ftype_part.startsWith("FIELD") )
      return null;

    int idx = ftype_part.indexOf('=', 5);
    if ( idx<0 ) {
      return null;
    }
    StringTokenizer fieldRec = new StringTokenizer(ftype_part.substring(idx + 1), ",");

    thisColumn = new EdaColumn(stmt);
    thisColumn.fieldno = fieldno;

    // whenever the current line runs out of tokens, read the next FTYPE line
    while ( !fieldRec.hasMoreTokens() ) {
      fieldRec = new StringTokenizer(stmt.getOneMFLine(), ", ");
    }
    thisColumn.ColumnName = (fieldRec.nextToken()).trim();

    while ( !fieldRec.hasMoreTokens() ) {
      fieldRec = new StringTokenizer(stmt.getOneMFLine(), ", ");
    }
    thisColumn.fAlias = (fieldRec.nextToken().trim());

    while ( !fieldRec.hasMoreTokens() ) {
      fieldRec = new StringTokenizer(stmt.getOneMFLine(), ", ");
    }
    String ef = (fieldRec.nextToken()).trim(); // edit format
    String efFlen;

    while ( !fieldRec.hasMoreTokens() ) {
      fieldRec = new StringTokenizer(stmt.getOneMFLine(), ", ");
      // reads in another line and tokenises...
    }
    efFlen = (fieldRec.nextToken()).trim(); // length specification

    if ( ef!=null ) {
      if ( ef.length()<8 )
        thisColumn.fEditOptions = ef;
      else
        thisColumn.fEditOptions = ef.substring(0,8);
      thisColumn.setFieldTypeAndLength(ef, efFlen, dbencoding);
      if ( thisColumn.fType==EDA_NO_TYPE_CODE ) {
        throw new EdaException(Eda.INVALID_METADATA,"inf-91");
      }
    }

    while ( !fieldRec.hasMoreTokens() ) {
      fieldRec = new StringTokenizer(stmt.getOneMFLine(), ", ");
    }
    String missingText = fieldRec.nextToken(",").trim(); // we require next nonblank to be missingvalue.
    if (!missingText.startsWith("$") && missingText.length() != 0) {
      StringTokenizer missing = new StringTokenizer( missingText, "=, ");
      if ( ((missing.nextToken()).trim()).equalsIgnoreCase("MISSING") ) {
        thisColumn.isNullable = ((missing.nextToken()).trim()).equalsIgnoreCase("ON");
      }
    } else {
      thisColumn.isNullable = false;
    }
    return  thisColumn;
  }

  public static final int projectOffsets(Vector repeat) {
    int running = 0;
    int c=repeat.size();
    EdaColumn cl;
    for ( int i=0; i<c; i++ ) {
      cl = (EdaColumn)repeat.elementAt(i);
      cl.offset = running;
      if ( cl.fType==EDA_K_TYPE_CODE || cl.fType==EDA_A_TYPE_CODE) {
        running += cl.fBinarySize;
      } else if ( cl.fType==EDA_V_TYPE_CODE ) {
        running += cl.fBinarySize + varOffset;
        cl.offset += varOffset;
      } else {
        running += cl.fLength;
      }
    }
    return running;
  }

  // Raw type read from preset row buffer...
  public int read() throws IOException {
    if ( fType < EDA_BLOB_TYPE_CODE ) {
      if ( presetCurrentRow==null ) {
        streamRowSet = false;
        return  -1;
      } else {
        if ( streamPos>=fLength ) {
          streamRowSet = false;
          return -1;
        }
        return presetCurrentRow[offset + (streamPos++)] & 0xFF;
      }
    } else {
      try {
        if ( streamLob==null ) {
          return -1; // null LOB case
        } else {
          if ( streamPos>=streamLob.length ) {
            // read in the next sequential section if it exists.
            if ( streamLob.length < blim ) {
              return  -1; // reached EOB for LOB and stream
            }
            streamLob = stmt.protocol.getLobSection(stmt,fieldno).data; // throws
            streamPos = 0;
            return read();
          }
          return streamLob[streamPos++] & 0xFF;
        }
      } catch (EdaException e) {
        throw  new IOException("read() in EdaColumn:Error reading next byte of Lob from Eda stream col reader");
      }
    }
  }

  // method intended only as a way for EdaBlob and EdaClob to get a first section of lob out,
  //  to use iff user does NOT use openStream.
  private int readLob() throws IOException {
    // do nothing then on anything that is not blob or clob:
    if ( fType < EDA_BLOB_TYPE_CODE ) {
      return  -1;
    }
    // test the bytes to see if the lob is null:
    if ( new String(presetCurrentRow).substring(offset + 4).startsWith(".") ) {
      xLob = null;
      return 0;
    }

    // Otherwise it is not null, do/force read of first lob part.
    try {
      xLob = stmt.protocol.getLob(stmt,fieldno);
      return xLob.length;
    } catch (EdaException e) {
      throw  new IOException("readLob() in EdaColumn:From Eda stream col reader");
    }
  }

  /* set type code, length, and decimalPlaces from FTYPE field essentials */

  private void setFieldTypeAndLength(String edit, String lengthspec, String dbencoding) {
    int decPlace = -1;
    int len = edit.length() - 1;
    int idx = 1;
    while ((len > 0) && !Character.isDigit(edit.charAt(idx))) {
      len--;
      idx++;
    }
    if (len > 0) {
      fLength = getDecimalVal(edit, idx);
      fBinarySize = fLength;
      decPlace = edit.indexOf('.', idx);
      if (decPlace != -1) {
        fDecimalPlaces = getDecimalVal(edit, decPlace + 1);
      }
    }

    // temporal cases first:
    if ( fEditOptions.toUpperCase().startsWith("YYMD") ) {
      fType = EDA_DATE_TYPE_CODE;
      jdbcType = Types.DATE;
      jdbcName = "DATE";
      if ( lengthspec!=null ) {
        int lenLength  = lengthspec.length()-1;
        int lenIdx = 1;   //one beyond Date char.
        while ( lenLength>0 && Character.isLetter(lengthspec.charAt(lenIdx)) ){
          lenLength--;
          lenIdx++;
        }
        if ( lenLength>0 ) {
          fLength = getDecimalVal(lengthspec, lenIdx);
        }
      }
      fBinarySize = 4;
      jdbcDisplaySize = 10; // display: yyyy-mm-dd
    } else if ( fEditOptions.toUpperCase().startsWith("HYYMD") || fEditOptions.toUpperCase().startsWith("AUTODATE")) {
      fType = EDA_TSTMP_TYPE_CODE;
      jdbcType = Types.TIMESTAMP;
      jdbcName = "TIMESTAMP";
      if ( lengthspec!=null ) {
        int lenLength = lengthspec.length()-1;
        int lenIdx = 1;   //one beyond char.
        while ( lenLength>0 && Character.isLetter(lengthspec.charAt(lenIdx)) ){
          lenLength--;
          lenIdx++;
        }
        if ( lenLength>0 ) {
          fLength = getDecimalVal(lengthspec, lenIdx);
        }
      }
      fBinarySize = 4;
      jdbcDisplaySize = 29; //Timestamp string: yyyy-mm-dd hh:mm:ss
    } else if ( fEditOptions.startsWith("H") ) {
      fType = EDA_TIME_TYPE_CODE;
      jdbcType = Types.TIME;
      jdbcName = "TIME";
      if ( lengthspec!=null ) {
        int lenLength = lengthspec.length()-1;
        int lenIdx = 1;   //one beyond char.
        while ( lenLength>0 && Character.isLetter(lengthspec.charAt(lenIdx)) ){
          lenLength--;
          lenIdx++;
        }
        if ( lenLength>0 ) {
          fLength = getDecimalVal(lengthspec, lenIdx);
        }
      }
      fBinarySize = 4;
      jdbcDisplaySize = 8; //time string: hh:mm:ss
    } else if ( fEditOptions.toUpperCase().endsWith("V")) {
      fType = EDA_V_TYPE_CODE;
      jdbcType = Types.VARCHAR;
      jdbcName = "VARCHAR";
      if ( lengthspec!=null ) {
        int lenLength = lengthspec.length()-1;
        int lenIdx = 1;   //one beyond char.
        while ( lenLength>0 && Character.isLetter(lengthspec.charAt(lenIdx)) ){
          lenLength--;
          lenIdx++;
        }
        if ( lenLength>0 ) {
          fLength = getDecimalVal(lengthspec, lenIdx);
          if ( dbencoding.compareToIgnoreCase("UTF8")==0 ) {
            fBinarySize = 3*fLength;
            // 3 bytes at a time is the maximum multibyte expansion in UTF8.
          }
        }
      }
      jdbcDisplaySize = fLength;
    } else {
      switch ( edit.charAt(0) ) {

      case 'I':      // always true INTEGER
        jdbcType = Types.INTEGER;
        jdbcName = "INTEGER";
        fType = EDA_I_TYPE_CODE;
        fBinarySize = 4;
        break;

      case 'F':      // always REAL
        jdbcType = Types.REAL;
        jdbcName = "REAL";
        fType = EDA_F_TYPE_CODE;
        break;

      case 'P':      // always DECIMAL
        fType = EDA_P_TYPE_CODE;
        jdbcType = Types.DECIMAL;
        jdbcName = "DECIMAL";
        if ( (fLength<16 && decPlace== -1) || (fLength<17 && decPlace!= -1) ) {
          fBinarySize = 8;
        } else {
          fBinarySize = 16;
        }
        break;

      case 'T': // Text type code covers FOC TX and EDA TX
        jdbcType = Types.CHAR;
        jdbcName = "CHAR";
        if ( edit.startsWith("TX") ) {
          fType = EDA_T_TYPE_CODE;
        }
        break;

      case 'B':
        if (edit.startsWith("BLOB")) {
          jdbcType = Types.BLOB;
          jdbcName = "BLOB";
          fType    = EDA_BLOB_TYPE_CODE;
          fBinarySize = 16;
          fLength=16;
        }
        break;

      case 'C':
        if (edit.startsWith("CLOB")) {
          jdbcType = Types.CLOB;
          jdbcName = "CLOB";
          fType    = EDA_CLOB_TYPE_CODE;
          fBinarySize = 16;
          fLength=16;
        }
        break;

      case 'D':
        if ( !Character.isLetter(edit.charAt(1)) ) {
          jdbcType = Types.FLOAT;
          jdbcName = "FLOAT";
          fType    = EDA_D_TYPE_CODE;
          break;
        }

        // a letter after D: treated as an alpha
        jdbcType = Types.CHAR;
        jdbcName = "CHAR";
        if ( lengthspec!=null ) {
          int lenLength = lengthspec.length() - 1;
          int lenIdx = 1;   //one beyond first char.
          while ( lenLength>0 && Character.isLetter(lengthspec.charAt(lenIdx)) ) {
            lenLength--;
            lenIdx++;
          }
          if ( lenLength>0 ) {
            fLength = getDecimalVal(lengthspec, lenIdx);
            fType = EDA_A_TYPE_CODE;
          }
        }
        break;

      case 'A':      // alpha case: always CHAR
      default:
        jdbcType = Types.CHAR;
        jdbcName = "CHAR";
        if ( lengthspec!=null ) {
          int lenLength = lengthspec.length() - 1;
          int lenIdx = 1;   //one beyond A char.
          while ( lenLength>0 && Character.isLetter(lengthspec.charAt(lenIdx)) ) {
            lenLength--;
            lenIdx++;
          }
          if ( lenLength>0 ) {
            fLength = getDecimalVal(lengthspec, lenIdx);
            if ( lengthspec.charAt(0)=='K') {
              fType = EDA_K_TYPE_CODE;
              fLength = 2 * fLength;
              // two bytes per Kanji character.
            } else {
              fType = EDA_A_TYPE_CODE;
              if ( dbencoding.compareToIgnoreCase("UTF8")==0 ) {
                fBinarySize = 3*fLength;
                // 3 bytes at a time is the maximum multibyte expansion in UTF8.
              }
            }
          }
        }
        break;

      case 'U':      // always BINARY
        if (edit.startsWith("ULOB")) { // user defined LOB
          jdbcType = Types.OTHER;
          fType = EDA_ULOB_TYPE_CODE;
          fBinarySize = 16;
          fLength = 16;
          break;
        }
        jdbcType = Types.BINARY;
        jdbcName = "BINARY";
        fType = EDA_B_TYPE_CODE;
        fLength  = (fLength)*2;
        fBinarySize = fLength;
        break;
      }
      jdbcDisplaySize = fLength;
    }
  }

  // called by open() in EdaBlob, EdaClob to prepare a stream for the user
  // When opening from an external stream, we really don't want to prefetch anything.
  // But for reading from the preset current row, that's what we need to do.
  protected void setupLobStream() throws EdaException {
    streamPos = 0;
    if ( fType >= EDA_BLOB_TYPE_CODE ) {
      if ( I18N.stringOf(presetCurrentRow, pcb.encoding).substring(offset+4).startsWith(".") ) {
        // LOB was NULL:
        streamLob = null;
      } else { // otherwise LOB was not null (but was unread for this row), prefetch first section:
        streamLob = stmt.protocol.getLobSection( stmt, fieldno ).data;
      }
    }
  }

  // Turns column data into a String. (For debugging).

  public String toString() {
    return
      "Name(" + ColumnName + ")" + " Type(" + fType + ":" + getEdaName() + ") " + "Length(" + fLength + ") " + "Dcml(" + fDecimalPlaces + ") " + "Offset(" + offset + ") " + "CanBeNull(" + isNullable + ")";
  }

  // lets an EdaColumn be streamed from/fed a external row.
  void setStreamRow( byte[] rowBytes ) {
    presetCurrentRow = rowBytes;
    streamRowSet = true;
    return;
  }
}
