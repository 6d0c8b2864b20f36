/*
 * Holds the link to one node. The constructor builds a communication handler class name from the
 * protocol, loads it, initialises it with eid and pcb, and connects with the stored node and
 * credentials. isReady blocks on this object's monitor until doTheConnect sets readyFlag and
 * notifies. disconnect sends a disconnect unless state is 4, then stops the handler's reading.
 */
package ibi.jlink;

import java.io.IOException;

/**
 * Opcode for JAVA development
 */
final class ODIN
{
  final static byte HX50= 0x50;
  final static byte OPFCONNECT = 1;
  final static byte OPFDISCONNECT = 2;
  final static byte OPFMESSAGE = 3;
  final static byte OPFSIGNAL = 4;
  final static byte OPFALERT = 5;
  final static byte OPFRESERVED = 6;
  final static byte OPFNODE = 7;
  final static byte OPFDEFERRSP = 11;
  final static byte OPFDEFERREQ = 12;
  final static byte OPFEOT = 16;
  final static byte OPFENCR = ((byte) 32);
  final static int   LLIDF_SIZE = 4;
  /**
   * Opcode names are indexed by opcode value, 32 entries, and RT uses them to label packets in
   * trace text.
   */
  final static String stODINf[] ={"0x00", "OPFCONNECT","OPFDISCONNECT","OPFMESSAGE",
                                   "OPFSIGNAL","OPFALERT", "OPFRESERVED","OPFNODE", "0x08",
				  "0x09", "0x0A", "OPFDEFERRSP", "OPFDEFERREQ", "0x0D", "0x0E", "0x0F",
				  "OPFEOT","0x11", "0x12","0x13", "0x14", "0x15", "0x16", "0x17", "0x18",
				  "0x19", "0x1A", "0x1B", "0x1C", "0x1D", "0x1E", "0x1F"};


  private EdaCmIO oODIN = null;
  private String nodeName;
  private String userId=null;
  private String password=null;
  private boolean readyFlag=false;
  
  // Add the eid class
  private EdaEid eid = null;
  private EdaPcb pcb;

    private String oName = "ibi.jlink.EdaCm";
   
    
	 
  protected  ODIN(EdaEid eid, EdaPcb pcb,
		  String node, String user, String pwd, EdaStatement st)
      throws IOException, EdaException
      {
      nodeName=node;
      userId=user;
      password=pwd;
      this.eid = eid;
      this.pcb=pcb;

      eid.trace(4, pcb.iAm+" codePage: "+pcb.codePage);
      eid.trace(4, pcb.iAm+" encoding: "+pcb.encoding);

      // The constructor completes only if loading and connecting succeed; otherwise the exception
      // propagates.
      doTheConnect(st,  pcb.codePage, pcb.encoding, pcb.trusted);
      }

  protected final void disconnect(EdaPcb pcb, int state)
      {
      eid.trace(4, pcb.iAm+" state: "+state);
      try
	  {
	  // State 4 skips the disconnect request but still stops reading. An IOException from either
	  // call is swallowed.
	  if (state != 4)
	      oODIN.disconnect(pcb);
	  oODIN.StopReading();
	  }
      catch (IOException e) {};// ignore IO exception
      }

    /**
     * Loads the communication handler for the protocol and connects to the node
     *
     * @param codePage the client Java HashTable character set code page
     * @param encoding the client Java HashTable character set encoding name
     * @param trusted passed on to the communication handler's connect
     * @exception	IOException	if any
     */
  protected final synchronized void doTheConnect(EdaStatement st, int codePage, 
						 String encoding, boolean trusted)
      throws IOException, EdaException
      {
	  // These detail traces are built only when level 4 tracing is on, and the password is left
	  // out of them.
	  if (eid.tracelevel[4])
	      {
	      String gName = this.getClass().getName()+":doTheConnect () ";
	      eid.trace (4, gName + "codePage=" + codePage);
	      eid.trace (4, gName + "encoding=" + encoding);
	      eid.trace (4, gName + "nodeName=" + nodeName);
	      eid.trace (4, gName + "userId=" + userId);
	      }

	  // Appending changes the field itself, so the handler class is ibi.jlink.EdaCm plus the
	  // protocol name, and a further call would look up a longer name.
	  oName+=pcb.protocolName;
	  if (st==null)
	      eid.trace(3, "Statement = null");
	  try {
	      eid.trace(3, "Load comm handler "+oName);
	      // Reflection failures are mapped to EdaException with INVALID_PROTOCOL and subcodes 1 to
	      // 4, so callers see one error type.
	      oODIN = (EdaCmIO) Class.forName(oName).newInstance();
	      oODIN.SetHQServer(st);
	  } catch (ClassNotFoundException e) {
	      throw new EdaException(
				     Eda.INVALID_PROTOCOL, 
				     1, 
				     null, 
				     "00000", 
				     "Can't Load comm handler "+e.getMessage());
	      
	  } catch (IllegalAccessException e) {
	      throw new EdaException(
				     Eda.INVALID_PROTOCOL, 
				     2, 
				     null, 
				     "00000", 
				     "Can't Access comm handler "+e.getMessage());
	  } catch (InstantiationException e) {
	      throw new EdaException(
				     Eda.INVALID_PROTOCOL, 
				     3, 
				     null, 
				     "00000", 
				     "Can't Instantiate comm handler "+e.getMessage());	  
	  } catch (NoSuchMethodError e) {
	      String msg ="Can't call comm method "+e.getMessage();
	      eid.trace(-1,msg);
	      throw new EdaException(
				     Eda.INVALID_PROTOCOL, 
				     4, 
				     null, 
				     "00000", 
				     msg);
	  }
	  
	  // The handler receives eid and pcb before connect is called on it.
	  oODIN.init(eid,pcb);

	  try
	      {
	      oODIN.connect("JAVA", nodeName, userId, password, 
			    codePage, encoding, trusted); 
	      }
	  catch (IOException e)
	      {
	      // The IO failure is traced and rethrown unchanged, leaving readyFlag false, so threads
	      // in isReady keep waiting.
	      eid.trace(-1,"Error connecting to host"+e.toString());
	      throw e;
	      }
	 readyFlag=true;

	 // readyFlag is set before notify because waiters recheck it in their loop; notify wakes one
	 // waiting thread.
	 notify();
      }
   protected final EdaCmIO getCommSys () 
       throws java.lang.InterruptedException
       {
       while (!readyFlag) wait();
       return oODIN;
       }

  public synchronized void isReady()
      throws java.lang.InterruptedException
      {
      while (!readyFlag) wait();
      }

}
