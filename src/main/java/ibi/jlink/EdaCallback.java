package ibi.jlink;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.Serializable;

public class EdaCallback implements Serializable, ObjectInputValidation
{
    public static final int TRACE_API       = 1;
    public static final int TRACE_IO        = 2;
    public static final int TRACE_LOGIC     = 3;
    public static final int TRACE_DEBUG     = 4;
    public static final int TRACE_ERROR     = -1;

    protected static final long serialVersionUID = 1L;
    
    private static final int CURRENT_VERSION = 1;
    private int version = CURRENT_VERSION;	// not final: a constant would be compared with itself

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        in.registerValidation(this, 0); /* DO IT LAST !!!!!!!!!!! */
    }

    public void validateObject() throws InvalidObjectException {
	    /* Forward compatability, throw exception if milestone missmatch found */
	    /* Class compatability issues (i.e. missing data members) are handled lower down */
	    if ( version != CURRENT_VERSION )
		    throw new InvalidObjectException( "EdaCallback object version (" + version + ") does not match current version (" + CURRENT_VERSION + ")" );
    }

    public EdaCallback() { return; }

    public void trace(int traceModule, String traceLog) { }
}
