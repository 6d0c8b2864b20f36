/*
 * Closed set of thirteen data type constants, each a distinct instance compared by reference.
 * getEdaType maps each constant to its type code held in EdaColumn, and toString names the
 * constant after the class name.
 */
package ibi.jlink;

public final class EdaDataType 
{
  public static final EdaDataType INTEGER 	= new EdaDataType();
  public static final EdaDataType CHAR 		= new EdaDataType();
  public static final EdaDataType FLOAT 	= new EdaDataType();
  public static final EdaDataType PACKED 	= new EdaDataType();
  public static final EdaDataType BINARY 	= new EdaDataType();
  public static final EdaDataType KANJI 	= new EdaDataType();
  public static final EdaDataType BLOB 		= new EdaDataType();
  public static final EdaDataType CLOB 		= new EdaDataType();
  public static final EdaDataType DATE 		= new EdaDataType();
  public static final EdaDataType TIME 		= new EdaDataType();
  public static final EdaDataType TIMESTAMP = new EdaDataType();
  public static final EdaDataType DOUBLE 	= new EdaDataType();
  public static final EdaDataType VARCHAR 	= new EdaDataType();
  
  /**
   * With the constructor private, no other instances exist, so the == tests below are enough to
   * tell constants apart.
   */
  private EdaDataType(){}

  //
  //Get the Eda type code for a given EdaDataType constant.
  //
  public static final int getEdaType(EdaDataType inType)
  {
    int td;

    // Any argument that matches no constant, such as null, yields 0.
    if(inType ==CHAR)
       td =EdaColumn.EDA_A_TYPE_CODE;
    else if(inType ==INTEGER)
     td = EdaColumn.EDA_I_TYPE_CODE;
    else if(inType ==FLOAT)
      td = EdaColumn.EDA_F_TYPE_CODE;
    else if(inType ==PACKED)
      td = EdaColumn.EDA_P_TYPE_CODE;
    else if(inType ==BINARY)
      td = EdaColumn.EDA_B_TYPE_CODE;
    else if(inType ==KANJI)
      td = EdaColumn.EDA_K_TYPE_CODE;
    else if(inType == BLOB)
      td = EdaColumn.EDA_BLOB_TYPE_CODE;
    else if(inType == CLOB)
      td = EdaColumn.EDA_CLOB_TYPE_CODE;
    else if(inType ==DATE)
      td = EdaColumn.EDA_DATE_TYPE_CODE;
    else if(inType ==TIME)
      td = EdaColumn.EDA_TIME_TYPE_CODE;
    else if(inType ==TIMESTAMP)
      td = EdaColumn.EDA_TSTMP_TYPE_CODE;
    else if(inType ==DOUBLE)
      td = EdaColumn.EDA_D_TYPE_CODE;
    else if(inType ==VARCHAR)
      td = EdaColumn.EDA_V_TYPE_CODE;  
    else
      td = 0;

    return td;
  }
  
  public final String toString()
  {
  	// For example, DATE gives "ibi.jlink.EdaDataType:DATE"; the class is final, so the prefix is
  	// always that name.
  	if(this ==INTEGER)
  	  return getClass().getName() + ":INTEGER";
  	else if(this ==CHAR)
  	  return getClass().getName() + ":CHAR";
  	else if(this ==FLOAT)
  	  return getClass().getName() + ":FLOAT";
  	else if(this ==PACKED)
  	  return getClass().getName() + ":PACKED";
  	else if(this ==BINARY)
  	  return getClass().getName() + ":BINARY";
  	else if(this ==KANJI)
  	  return getClass().getName() + ":KANJI";
  	else if(this == BLOB)
  	  return getClass().getName() + ":BLOB";
  	else if(this == CLOB)
  	  return getClass().getName() + ":CLOB";
  	else if(this ==DATE)
  	  return getClass().getName() + ":DATE";
  	else if(this ==TIME)
  	  return getClass().getName() + ":TIME";
  	else if(this ==TIMESTAMP)
  	  return getClass().getName() + ":TIMESTAMP";
  	else if(this ==DOUBLE)
  	  return getClass().getName() + ":DOUBLE";
  	else if (this == VARCHAR)
  	  return getClass().getName() + ":VARCHAR";
  	else
  	  return null;
  }
}
