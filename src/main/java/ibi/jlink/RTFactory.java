/*
 * Recycles RT work packets through one shared stack, capped at MAXSIZE_RT entries.
 */
package ibi.jlink;

import java.util.Stack;

/**
 *  Pool that recycles RT work packet objects.
 */

class RTFactory 
{
    static Stack rts = new Stack();
    final static int MAXSIZE_RT	= 50;

    public RTFactory()	{}

    static synchronized RT nextRT (String code)
   {
	RT result;
	
	// A reused packet keeps the encoding it was built with; code reaches only newly created
	// packets.
	if (rts.empty() ) {
	    result = new RT (code);
	}
	else
	    result = (RT) rts.pop();

	return result;
    }

    static synchronized void returnRT (RT r)
   {
	if (r != null && !r.isSignal)
	{
	    if (rts.size() < MAXSIZE_RT) {
		rts.push (r);
	    }
	    else {
		r.data = null;
	    }
	}
    }
}
