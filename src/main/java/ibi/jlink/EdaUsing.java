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
		else if (datatype == 5 || datatype == 15)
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
		if (type == 5)
			edatype = 5;
		else if (type == 1)
			edatype = 1;
		else if (type == 2)
			edatype = 2;
		else if (type == 4)
			edatype = 4;
		else if (type == 6)
			edatype = 6;
		else if (type == 9)
			edatype = 9;
		else if (type == 10)
			edatype = 90;
		else if (type == 11)
			edatype = 91;
		else if (type == 7)
			edatype = 7;
		else if (type == 13)
			edatype = 13;
		else if (type == 14)
			edatype = 14;
		else if (type == 3)
			edatype = 3;
		else if (type == 15)
			edatype = 15;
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
