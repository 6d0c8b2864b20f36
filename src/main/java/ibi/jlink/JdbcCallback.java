package ibi.jlink;

import ibi.trace.ibtrace;

/**
 EdaCallback that passes all trace messages to ibtrace.
 */
public final class JdbcCallback extends EdaCallback
    {

    // Override parent class trace() method to write through ibtrace
    public void trace(int level, String message)
	{
	ibtrace.println("[IBI]Trace: "+" level "+level+":  "+message);
	}

    }
