/*
 * Parses one line of a node body and writes it back out. A line starting with ';' after trimming
 * is an inactive comment, kept verbatim. Any other line is split on '=' into a trimmed, uppercased
 * keyword and a trimmed value; text after a ';' in the value part is kept apart from the value.
 */
package ibi.ngxxj;

import java.io.BufferedWriter;

public class NGNodeElement 
{
	
	private String elemCmt;
	String keyWord;
	String value;
	private boolean isActive;


	public NGNodeElement (String line)
	{
		if ( line.trim().startsWith(";"))
		{
			isActive = false;
			elemCmt = line;
		}
		else
		{
			isActive = true;
			String parsed[];
			
			parsed = NGUtil.split(line, "=");
			
			// A blank keyword stays null, so lookups by keyword never match this line.
			if (parsed[0].trim().length() != 0)
				keyWord = parsed[0].trim().toUpperCase();

			if (parsed.length > 1 && parsed[1].trim().length() != 0 )
			{
				if ( parsed[1].indexOf(';') != -1 )
				{
					String tmp[];
					tmp = NGUtil.split( parsed[1], ";");
					value = tmp[0].trim();
					elemCmt= tmp[1].trim();
				}
				else value = parsed[1].trim();
			}
		}
	}

	/**
	 * Returns null if the element is a comment
	 */
	public String getValue()
	{
		if (!isActive)
			return null;
		else return value;	
	}

	/**
	 * Returns null if the element is a comment
	 */
	public String getKeyWord()
	{
		if (!isActive)
			return null;
		else return keyWord;	
	}


	public void write( BufferedWriter out) throws NGException 
	{
			try {
				// Comment lines are written exactly as stored. Active lines are indented two
				// spaces and rebuilt from keyword and value.
				if (!isActive)

					out.write(elemCmt);

				else if (keyWord != null && value != null)

					out.write( "  " + keyWord + " = " + value );

				else if (keyWord != null && value == null)

					out.write( "  " + keyWord );

				else out.write( "  ");

				out.newLine();
			} 
			catch ( Exception e ) { throw new NGException( e.getMessage() ); }


	}


}
