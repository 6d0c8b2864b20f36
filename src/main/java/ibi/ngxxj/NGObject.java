package ibi.ngxxj;

import ibi.trace.ibtrace;

/**
 * Tracing control class
 * 
 */	
public class NGObject
{
	
	protected String traceTag="";   
	
	/**
	 * Writes a trace line prefixed with the class name and the trace tag when tracing is on.
	 * 
	 * @param message String
	 */
	public void ngtrace(String message )
	{
	    if (ibtrace.traceon)
	    {
	    	ibtrace.println( getClass().getName()  +  " " + traceTag + message );
	    }
	}
}
