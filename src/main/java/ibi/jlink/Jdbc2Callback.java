package ibi.jlink;

import java.io.PrintWriter;

/**
 EdaCallback that writes trace messages to a PrintWriter.
 */
public final class Jdbc2Callback extends EdaCallback
    {
    PrintWriter log = null;

    /**
     * @param log destination of the trace output; nothing is written when null
     */
    public Jdbc2Callback(PrintWriter log)
	{
	this.log = log;
	}

    /**
	 * Writes one trace message to the log.
	 *
	 * @param level	  trace level
	 * @param message the debug message
	 */
    public void trace(int level, String message)
	{
	if (log != null)
	    {
	    log.println("[IBI]Trace: "+" level "+level+":  "+message);
	    log.flush();
	    }
	}

    }
