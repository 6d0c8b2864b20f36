package ibi.jlink;

import java.io.InputStream;

/**
 * Maintains information about input parameters
 */
final class EdaUsing
{
	/** The data type of the parameter */
	int type;
	/** The EDA representation of 'type' */
	int edatype;
	/** The text representation of the data */
	String s;
	/** Length of the data; counted in bytes for types 5 and 15 */
	int precision;
	/** Only relevant for certain types */
	int scale;
	/** True when the value was supplied by the caller */
	boolean setByUser = false;
	/** When piping, use this as the source */
	InputStream stream = null;
	/** When piping, this is the length */
	int streamLength;

	EdaUsing ()
	{}

	EdaUsing (int datatype, String data)
	{
		type = datatype;
		edatype = getEdaType(datatype);
		s = data;
		setByUser = true;
		if (data == null) {
			precision = 0;
		}
		else if (datatype == Eda.CHAR || datatype == Eda.VARCHAR)
			precision = data.getBytes().length;
		else
			precision = data.length();
	}

	/**
	 * Maps a parameter type to its EDA type code; unknown types give 0.
	 */
	private static int getEdaType (int type) 
	{
		int edatype = 0;
		if (type == Eda.CHAR)
			edatype = EdaColumn.EDA_A_TYPE_CODE;
		else if (type == Eda.INTEGER)
			edatype = EdaColumn.EDA_I_TYPE_CODE;
		else if (type == Eda.FLOAT)
			edatype = EdaColumn.EDA_F_TYPE_CODE;
		else if (type == Eda.PACKED)
			edatype = EdaColumn.EDA_P_TYPE_CODE;
		else if (type == Eda.BINARY)
			edatype = EdaColumn.EDA_B_TYPE_CODE;
		else if (type == Eda.KANJI)
			edatype = EdaColumn.EDA_K_TYPE_CODE;
		else if (type == Eda.BLOB)
			edatype = EdaColumn.EDA_BLOB_TYPE_CODE;
		else if (type == Eda.CLOB)
			edatype = EdaColumn.EDA_CLOB_TYPE_CODE;
		else if (type == Eda.DATE)
			edatype = EdaColumn.EDA_DATE_TYPE_CODE;
		else if (type == Eda.TIME)
			edatype = EdaColumn.EDA_TIME_TYPE_CODE;
		else if (type == Eda.TIMESTAMP)
			edatype = EdaColumn.EDA_TSTMP_TYPE_CODE;
		else if (type == Eda.DOUBLE)
			edatype = EdaColumn.EDA_D_TYPE_CODE;
		else if (type == Eda.VARCHAR)
			edatype = EdaColumn.EDA_V_TYPE_CODE;
		return edatype;
	}

	public String toString ()
	{
		if (s == null)
			return type+" <NULL>";
		return type+" '"+s+"'";
	}

	EdaUsing (int datatype, String data, InputStream stream, int length)
	{
		this (datatype, data);
		this.stream = stream;
		this.streamLength = length;
	}
}
