/*
 * Models one named section of a configuration file: a header line "name = value", then BEGIN, the
 * section's lines, then END. The lines are NGNodeElement objects kept in the inherited elements
 * list. They can be added as keyword/value pairs, as raw lines or as comments. Lookup and removal
 * match keywords without regard to case. When a value starts with CLIENT and contains both
 * parentheses, the text between them is recorded as the node's service, which hasService and
 * getNodeService report.
 */
package ibi.ngxxj;

import ibi.trace.ibtrace;

import java.io.BufferedWriter;

/**
 * Node class of the Generic navigator custom..xx file.
 * 
 */	

public class NGNode extends NGAbstractNode	
{
	private String nodeName;
	private String nodeValue;
    private String nodeService;
	public byte cthoptions;

	public NGNode( )
	{
	}
	
	public NGNode(String nodeName )
	{
		this.nodeName  = nodeName;
	}
	
	public NGNode(String nodeName, String nodeValue)
	{
		this.nodeName  = nodeName;
		this.nodeValue = nodeValue;
	}

	public void addComment( String s )
	{
		// A leading ';' is what makes NGNodeElement treat the line as an inactive comment. So
		// "note" is stored as ";note", while "  ;note" is kept unchanged.
		if (s.trim().startsWith(";"))
			elements.add( new NGNodeElement( s));
		else
			elements.add( new NGNodeElement( ";" + s));
	}

	public void addElement( String keyWord, String value)
	{
		// Only values that contain both '(' and ')' reach setService. For example, "CLIENT(abc)"
		// sets the service to "abc".
		if (value.trim().startsWith("CLIENT") && value.indexOf('(') != -1 && value.indexOf(')') != -1)
			setService(value);

		elements.add( new NGNodeElement( keyWord + " = " + value));
	}
	
	public void addElement( String line)
	{
		elements.add( new NGNodeElement( line));
	}
	
	public void updateElement( String keyWord, String value)
	{
		// Every existing element with this keyword is dropped first, so the updated element ends
		// up as the last line of the node, not in its old position.
		this.remove( keyWord);

		elements.add( new NGNodeElement( keyWord + " = " + value ));
	}
	
	public void setNodeTag( String nodeName )
	{
		this.nodeName  = nodeName;
	}

	public void setNodeValue( String value )
	{
		{
			if (ibtrace.traceon)
			{
				String trace_h = getClass().getName() + ": setNodeValue () ";
				
				ibtrace.println( trace_h + "nodeValue="+value );
			}                	


		}
		this.nodeValue = value;
	}

	public String getNodeTag( )
	{
		{
			if (ibtrace.traceon)
			{
				String trace_h = getClass().getName() + ": getNodeTag () ";
				
				ibtrace.println( trace_h + "nodeName="+nodeName );
			}                	


		}
		return nodeName;
	}

	public String getNodeValue( )
	{
		{
			if (ibtrace.traceon)
			{
				String trace_h = getClass().getName() + ": getNodeValue () ";
				
				ibtrace.println( trace_h + "nodeValue="+nodeValue );
			}                	


		}

		return nodeValue;
	}
 
	 public String getNodeService( )
     {
          return nodeService;
     }

	/**
	 * Returns null only when the lookup throws NullPointerException; other exceptions pass to the
	 * caller.
	 */
	public NGNodeElement getElement(int i) throws NullPointerException
	{
		try
		{
			return (NGNodeElement)elements.get(i) ;
		}
		catch (NullPointerException n )
		{
			return null;
		}
	}

	public int getSize( )
	{
		return elements.size();
	}

	public void remove( String keyWord )
	{
		int i =0;
		NGNodeElement ne;


		for( i = 0; i<elements.size();i++)
		{
			ne = getElement(i); 
			// Keywords are stored uppercased by NGNodeElement, so any casing of the argument
			// matches. Comment lines and lines with a blank keyword have a null keyword and are
			// skipped.
			if( ne != null && ne.keyWord != null && ne.keyWord.equalsIgnoreCase(keyWord))
			{
				if (ibtrace.traceon)
					ibtrace.println("Element for key=" + keyWord + " is found: "+ne.value+ "... removing" );
				elements.remove(i);
				// stay on the same index, the next element has shifted into it
				i--;
			}
		}

		if (ibtrace.traceon)
			ibtrace.println("Nothing to remove for key=" + keyWord  );
	}


	public String find( String keyWord )
	{
		int i =0;
		NGNodeElement ne;


		for( i = 0; i<elements.size();i++)
		{
			ne = getElement(i); 
			if( ne != null && ne.keyWord != null && ne.keyWord.equalsIgnoreCase(keyWord))
			{
				if (ibtrace.traceon)
					ibtrace.println("Element for key=" + keyWord + " is found: "+ne.value );
				// Only the first match is returned. Its value can be null for a keyword-only line,
				// which looks the same as no match.
				return ne.value;
			}
		}

		if (ibtrace.traceon)
			ibtrace.println("Nothing is found for key=" + keyWord  );
		return null;
	}


	public void write( BufferedWriter out)  throws NGException {

		int i =0;
		NGNodeElement ne;

		try {
			// Failures at any stage are rethrown as NGException carrying only the original
			// message, so whatever was written before the failure stays in the writer.
			out.write( nodeName +  " = " + nodeValue ) ; 
			out.newLine();
			out.write( "BEGIN") ; 
			out.newLine();
		}
		catch( Exception e ) 
			{ throw new NGException( e.getMessage());}

		for( i = 0; i<elements.size();i++)
		{
			ne = (NGNodeElement) elements.get(i); 

			try {
				ne.write( out);
			}
			catch( Exception e ) 
				{ throw new NGException( e.getMessage());}
		}

		try {
			out.write( "END") ; 
			out.newLine();
		}
		catch( Exception e ) 
			{ throw new NGException( e.getMessage());}
	}

	 public boolean hasService( )
     {
          if(nodeService != null) {return true;}

          return false;
     }

     private void setService( String service )
     {
          // Takes the text between the first '(' and the first ')', with both excluded.
          nodeService = service.substring(service.indexOf("(")+1,
					  service.indexOf(")") );
     }
}
