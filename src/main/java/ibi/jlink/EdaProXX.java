package ibi.jlink;

import ibi.edautil.I18N;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Base implementation of the 32 protocol.
 */
abstract class EdaProXX implements EdaProtocol
{
  int	serverMajor = 0;
  int	serverMinor = 0;
  int	protocolVersion = 0;

  protected final EdaPcb pcb;	// encapsulate the physical connection
  protected final EdaEid eid;
  protected EdaCmIO oODIN = null;
  protected ODIN	odin = null;

  protected boolean fProtocolNeedsExpand;
  protected final StringBuffer sbWork = new StringBuffer(100);
  protected EdaStatement currentStatement = null;
  private EdaScb scb;


  boolean bPrepare;
  boolean parm_prepare;
  boolean multiline_rpc;
  boolean case_sensitive = true;
  int rpcLength = 80;
  boolean outputlimit = false;
  boolean can_hquit = false;
  /**
   * Access level per index, filled from SYS01 codes 6000 to 6029: 1 for read only, 2 for read
   * write, 0 when not reported; only the first 30 slots are ever written.
   */
  int [] read_write = new int[39];

  
  String iAm="EdaProXX.";
  int promoteCount=0;
  boolean stopAtHB = false;
  protected String bTable="TABLE ";
  protected String bPrintAster="PRINT *";
  protected String bCommitWork="COMMIT WORK;";

  BufferedInputStream in;

 /** for performance reasons, don't do the trace call unless necessary. */
  boolean fApi=false;

  protected EdaProXX(EdaEid eid, EdaPcb p) {
    pcb=p;
    this.eid=eid;
    fApi = eid.tracelevel[1];

    eid.trace(3,pcb.iAm+" Instantiate 32 protocol");
  }

  /**
   * Consume and discard the answer sets of the statement.
   * Loop until an end-of-transaction turnaround is seen.
   */
  public final void DrainAll(EdaStatement current)
	throws EdaException
  {
    synchronized(current){
      for(;;){
	DrainOneAnswerSet(current);
    	// anything in the spooler is replacing TC, RC, etc.
        RT rt=ReadRcSpool(current);
        if (rt == null) {
  	  // nothing spooled, so read from the server
	  rt=Receive(current);
	}
	if(rt.sigtype== SIGCL)
	  return;
      }
    }
  }

  /**
   * Consume and discard the rest of the current answer set.
   */
  public abstract boolean DrainOneAnswerSet(EdaStatement current) throws EdaException;
  
  /**
   * Receive the next item for the current statement from the server.
   * @return RT of what was received.
   */
  abstract public RT Receive(EdaStatement current) throws EdaException;


  /**
   * Wait for and receive data until the turnaround of the current answer set.
   * Place it in RcSpooler of the current Statement.
   * Use when onCL==false.
   */
   final void SpoolToTurnaround() throws EdaException
  {
    // if TC already received, then we are at (CL)
    if (currentStatement.onCL) return;
    eid.trace(3,iAm+pcb.iAm+currentStatement.name+" Spool to turnaround: 32");
    RT rt;
    do { 
      rt=Receive(currentStatement);
      SpooltoRC(currentStatement,rt);
    } while (rt.sigtype!=SIGCL);
  }

  /**
   * Validate a signal from the server.
   * @param rt Received item.
   * @return The kind of signal received.
   */
  public abstract int ValidateSignalState(EdaStatement current, RT rt) throws EdaException;


  /**
   * Receive a row, handle formats, messages, etc.
   * Handles multi answer sets.
   *
   * <p>Throws if the statement is not in a state to receive a row.
   * </p>
   */
  protected void anitem(EdaStatement current)
	throws EdaException
  {
    eid.trace(4,iAm+pcb.iAm+current.name+" anitem() in " + EdaStatement.stringState[current.state]);
    String zs;
    if (current.hasMessages) {
      current.messages.removeAllElements();
      current.sqlWarning=null;
      current.hasMessages = false;
    }
    if (current.state==EdaStatement.NIL) {
      clear(current);
      return;
    }

    current.sqlWarning=null;
    boolean cancelSeen = false;	// not cancelled yet
    while (EdaStatement.keepReading[current.state]) {
     readRow: {
      // synchronize just long enough to see if there is something in
      // the spooler. If so, we can use it without intervening calls to
      // receive() or receive() threads which lead to deadly embrace. 
      synchronized (this) {
	clear(current);
	// first look for something in the spooler
	current.currentRow=ReadRcSpool(current);
	if (current.currentRow == null) {
  	  // spooler is empty, so we need to go to the server
	  if(current.cancelRequested) {
	    eid.trace(4,iAm+pcb.iAm+current.name+" cancel detected in " + EdaStatement.stringState[current.state]);
            current.cancelRequested=false;
     	    cancelSeen=true;
            break readRow;
          }

	  try {
	    current.currentRow=Receive(current);
	  } catch(EdaException e) {
	    current.state=EdaStatement.ERR;
	    zs = iAm+pcb.iAm+current.name+" Anitem error Line("+current.RcSpool.size()+"):"+e;
	    EdaEid.addStackTrace(zs, e);
	    eid.trace(4,zs);
 	    throw e;
	  }
	  eid.trace(4,iAm+pcb.iAm+current.name+" Anitem from Line("+current.RcSpool.size()+"):"+current.currentRow);
	}
      } // sync on spooler
       
      // now process whatever is at currentRow
 
      if(!current.currentRow.isSignal && current.currentRow.eventtype != RT.COMMMSG) {
	current.countFetches++;
	postprocessAnitem(current);
      } else {
	switch(ValidateSignalState(current,current.currentRow)) {
	case ACT_POSTMSG:
	  zs=I18N.stringOf(current.currentRow.data,pcb.encoding).substring(2);
	  if (zs.trim().length()==0) 
	    continue;
	  else {
  	    EdaMsg msg = new EdaMsg(current, zs);
	    if (current.filterMessages) {
	      if (msg.FilterMessage( current )) {
		eid.trace(4,iAm+"Filtered '"+msg+"'");
		continue;
	      }		
	    } 
	    else {
	      eid.trace(4,iAm+pcb.iAm+current.name+" Posted '"+msg+"'");
	    }
	    current.messages.addElement(msg);
	    current.hasMessages = true;
	  }
	  continue;
	case ACT_SETEOS:
	  eid.trace(3,iAm+pcb.iAm+current.name+"Set EOS");
	  current.state = EdaStatement.EOS;
	  clear(current);
	  // if server is keeping slim tag open, get rid of it
	  if (current.currentSlim>0) {
  	    eid.trace(3,iAm+pcb.iAm+current.name+" Closing "+ current.stmtName );
	    Send80(current, current.scb.MakeSqlPrefix(current), true);
	    Send80(current,"CLOSE "+current.slimTag, true);
	    SendEOT(current,3);
	  }
	  else {
	    // not slim, so make sure we have (CL) on current statement
	    DrainOneAnswerSet(current);
	  }
	  if (current.isJDBC)  // create warning objects, make 'em available in SQLSTATE
	      current.sqlWarning = EdaWarn.createChain(current,current.messages, true);

	  if (current.currentRow==null) {
  	    eid.trace(3,iAm+pcb.iAm+current.name+"currentRow is still null in SETEOS");
	  }
	  break;
	case ACT_PARSEMAS:
	  eid.trace(3,iAm+pcb.iAm+current.name+" Parse mas file");
	  current.state=EdaStatement.MAS;
	  current.fMoreSets = false;
	  parseMF(current);
	  if (current.isJDBC)  // create warning objects, make 'em available in SQLSTATE
	      current.sqlWarning = EdaWarn.createChain(current,current.messages, true);
	  return;
	case ACT_STARTANS:
	  current.state = EdaStatement.ROW;
	  continue;
	case ACT_FETCH:
	  if (current.currentSlim>0) {
	    eid.trace(4,iAm+pcb.iAm+current.name+" Rcvd CL for SLIM tag "+current.slimTag);
	    if (protocolVersion < 40 && current.countFetches < current.currentSlim) {
	      eid.trace(4,iAm+pcb.iAm+current.name+" Set EOS, SLIM protocol "+protocolVersion);
	      current.state = EdaStatement.EOS;
	    }
	    // ask the server for the next slim block
	    SendSlimMore(current);
	    current.countFetches = 0;
	    continue;
	  }
	  eid.trace(4,iAm+pcb.iAm+current.name+" Set EOS "+current.slimTag+", std protocol "+protocolVersion);
	  current.state = EdaStatement.EOS;
	  continue;
	case ACT_MASDONE:
	    if(current.indexTPXlob >= 0) {
		EdaColumn ec = (EdaColumn)
		    current.columns.elementAt(current.indexTPXlob);
		if(ec.fType==90 ||
		    ec.fType==91) {
		    current.columns.removeElementAt(current.indexTPXlob);
		    // so we dont walk thru list more than once
		    current.columns.addElement(ec);
		    current.indexTPXlob = current.columns.size()-1;
		}
	    }
	    EdaColumn.projectOffsets(current.columns);
	    current.colarray = new EdaColumn[current.columns.size()];
	    current.columns.copyInto(current.colarray);
	    current.state = EdaStatement.INF;
	    if(current.isJDBC) { // create warning objects
		current.sqlWarning =
		EdaWarn.createChain(current,current.messages, true);
	    }
            eid.trace(4,  iAm+pcb.iAm+
		current.name+" MASDONE reached");
	    return;
	case ACT_SETEOT:
	  eid.trace(4,iAm+pcb.iAm+current.name+" Set EOT for tag " + currentStatement.slimTag);
	  clear(current);
	  if (current.currentSlim>0) {
	    Send80(current, current.scb.MakeSqlPrefix(current), true);
	    Send80(current,"CLOSE "+current.slimTag, true);
	    SendEOT( current, 4 );
	    sendPurgeSequence(current);
	  }
	  current.state=EdaStatement.NIL;
	  if (current.isJDBC)  // create warning objects, make 'em available in SQLSTATE
	      current.sqlWarning = EdaWarn.createChain(current,current.messages, true);
	  break;
	case ACT_PARSEMAS2:
	  eid.trace(3,iAm+pcb.iAm+current.name+" Set EOS, this answer set");
	  current.fMoreSets = true;
	  current.state = EdaStatement.EOS;
	  clear(current);
	  if (current.isJDBC) {  // create warning objects, make 'em available in SQLSTATE
	    current.sqlWarning = EdaWarn.createChain( currentStatement, currentStatement.messages, true);
	  }
	  return;
	case ACT_HBMAS:
	  current.fMoreSets=false;	// disable synthetic getMoreResults()
	  
	  // keep separate, as many programming patterns need to get RAWMODE
	  // values, then blindly do getMoreResults to see what else
	  // comes back
	   
	  String testString="FIELDNAME=RAWMODE,HOT1,A32000,A32000,$";
	  current.columns.removeAllElements();
	  EdaColumn column=EdaColumn.parseColumn(eid, 1, testString,pcb.encoding);
	  current.columns.addElement(column);
          EdaColumn.projectOffsets(current.columns);
	  current.colarray=new EdaColumn[current.columns.size()];
	  current.columns.copyInto(current.colarray);
	  current.state=EdaStatement.INF;
	  if (stopAtHB) {
             if (current.isJDBC)  // create warning objects, make 'em available in SQLSTATE
              current.sqlWarning = EdaWarn.createChain(current,current.messages, true);
  	   return;
	  }
	  continue;
	case ACT_PARSEHOT:
	  eid.trace(3,iAm+pcb.iAm+current.name+" Set EOS, hotscreen answer set");
	  current.fMoreSets = true;
	  current.state = EdaStatement.EOS;
	  clear(current);
	  if (current.isJDBC)  // create warning objects, make 'em available in SQLSTATE
	      current.sqlWarning = EdaWarn.createChain(current,current.messages, true);
	  return;
	default:
	  continue;
	}
      }
     }
      // a cancel was requested while nothing was spooled: end at the CL, with the server's error
      if (cancelSeen) {
	current.state = EdaStatement.NIL;
	current.needDrainToCL = 0;
	DrainOneAnswerSet(current);
	break;
      }
      return;
    } // while keepReading...
    throw new EdaException(Eda.INVALID_OPERATION, 3, scb, "HZ160","not in state to rcv row :" + EdaStatement.stringState[currentStatement.state]);
  }

  /**
   * Hook for protocol-specific processing of a received data row.
   */
   void postprocessAnitem(EdaStatement current) throws EdaException
  {
    // nothing here
  }

  /**
   * Get next line of the master file from current answer set.
   * Analogous to anitem(), but only for use with MASDONE.
   */
   public final String getOneMFLine(EdaStatement current) throws EdaException
  {
    synchronized(this){
      RTFactory.returnRT(current.currentRow);
      current.currentRow=null;
      current.currentRow=ReadRcSpool(current);
      if (current.currentRow==null) {
	try {
	  current.currentRow=Receive(current);
	} catch(EdaException e) {
	  current.state=EdaStatement.ERR;
	  throw e;
	}
      } //receive
    }// synccurrent
    if(current.currentRow.eventtype==RT.COMMMFD) 
      return I18N.stringOf(current.currentRow.data,pcb.encoding);
    else {
      if (eid.fTrace)
        eid.trace(4,iAm+pcb.iAm+current.name+" bad line: type " + current.currentRow.eventtype+"'"+ current.currentRow.data +"'");
      throw new EdaException(Eda.INVALID_PROTOCOL,"HZ160","incomplete mas file");
    }
  }

  /**
   * Ensure that this statement has data available for reading.
   */
   public void isReady(EdaStatement current) throws EdaException
  {
    boolean traceOn=eid.tracelevel[3];
    
    if (traceOn) 
      eid.trace(3,iAm+pcb.iAm+current.name+"isReady() in " + EdaStatement.stringState[current.state] );
    
    if (current.state==EdaStatement.INF
      || current.state ==EdaStatement.ROW)
	 ;
    else {
      stopAtHB = true;
      do {
	 anitem(current);
      } while (current.state != EdaStatement.INF && current.state != EdaStatement.NIL );
      stopAtHB = false;
    }
    if (traceOn)
      eid.trace(3,"Exit "+iAm+pcb.iAm+current.name+" isReady()->" +EdaStatement.stringState[current.state] );
  }

  /**
   * Save rt in RcSpool of current statement.
   */
   synchronized void SpooltoRC(EdaStatement current,RT rt)
  {
    if (current.RcSpool == null) {
      // Statement is gone, dont bother adding to spooler
      return;
    }
    current.RcSpool.addElement(rt);
    if (eid.fTrace)
	eid.trace(4,iAm+pcb.iAm+current.name
	  + " RcSpooling to statement " + current.name+", rt "+rt+", spool size = " +current.RcSpool.size());
  }

  /**
   * Take the first rt from current statement's RcSpool.
   * @return Element of RcSpool if there is one, else null.
   */
   RT ReadRcSpool(EdaStatement current)
  {
    RT rt=null;
    if (current.RcSpool.size()>0) {
      rt=(RT)(current.RcSpool.firstElement());
      eid.trace(4, iAm+pcb.iAm+current.name+"Read RcSpool("+current.RcSpool.size()+") from statement "+current.name+" :"+rt);
      current.RcSpool.removeElementAt(0);
    }
    return rt;
  }

  /**
   * Position at next answer set of current Statement.
   *
   * <p>Looks at the next signal: if another answer set follows, the signal
   * is put back into the spooler, the statement is made ready and true is
   * returned; otherwise false is returned.
   * </p>
   *
   * <p>This must be synchronized to avoid corrupting access to the
   * spooler if another thread is running on same Statement or a
   * related Statement.
   * </p>
   *
   * @return true if another answer set follows, else false.
   */
   public final boolean getMoreResults(EdaStatement current)
	throws SQLException,EdaException
  {
    if(eid.fTrace){
      eid.traceEntry(iAm+pcb.iAm+current.name+" getMoreResults()");
      eid.trace(4,iAm+pcb.iAm+current.name+" getMoreResults in state " + EdaStatement.stringState[current.state] );
    }

    synchronized (this) {
      // if the spooler has something, use it.
      // else, go after a new answer set.
      RT rt=ReadRcSpool(current);
      eid.trace(4,iAm+pcb.iAm+current.name+" getMoreResults - rt from spool: "+rt);
      if (rt == null) {
        rt=Receive(current);
      }
      if (rt.sigtype== SIGMB) {
        current.fMoreSets=true;
        // put it back for later handling
        current.RcSpool.insertElementAt(rt,0);
        isReady(current);
        current.fMoreSets=true;
      }
      else if (rt.sigtype== SIGHB) {
        // put it back for later handling
        current.RcSpool.insertElementAt(rt,0);
        isReady(current);
        current.fMoreSets=true;
      }
      else {
         current.fMoreSets=false;	// rt is consumed, whether it came from the spooler or the server
      }
    } // synch sequence
    if (eid.fTrace) eid.traceExit(iAm+pcb.iAm+current.name+"getMoreResults() -> "+current.fMoreSets);
    return current.fMoreSets;
  }

  /**
   * Give the current row back to the factory and drop it.
   */
  public void clear( EdaStatement current ) {
     
     if (eid.fTrace)  eid.traceEntry(iAm+pcb.iAm+current.name+"clear() state "+ EdaStatement.stringState[current.state] );				

    
      if (current.currentRow != null) {
          RTFactory.returnRT( current.currentRow );
          current.currentRow = null;
      }

      if (eid.fTrace) eid.traceExit(iAm+pcb.iAm+current.name+"clear() ");

  }
  
  /**
   * Queue a line for sending, padded to 80 characters when the protocol
   * needs it and slashAllowed is set.
   */
  
  protected final void Send80(EdaStatement ci, String data, boolean slashAllowed) {
    if(slashAllowed) {
      if(fProtocolNeedsExpand)   {
          data = MakeSend80(data);
      }
    }
    ci.RxSpool.addElement(data);
  }
  
  /**
  * Parse a master file and create EdaColumn objects.
  *
  * <p>Call in response to receiving MASDONE signal.
  *
  * @see EdaColumn#parseColumn
  */
 protected void parseMF(EdaStatement current)
	throws EdaException
  {
      current.columns.removeAllElements();
      current.hasMessages = false;
      EdaColumn column;
      String hrData;
      int i=1; // field number
      while(true) {
	  anitem(current);
	  if(current.state== EdaStatement.INF) {
	      current.hasMessages = current.messages.size()!=0;
	      return;
	  }
	  hrData = I18N.stringOf(current.currentRow.data,pcb.encoding);
	  column=EdaColumn.parseColumn(current,i,hrData,pcb.encoding);
	  if(column != null) {
	      current.columns.addElement(column);
	      if(column.fType == 90
	      || column.fType == 91) {
		  current.pushSlim = current.currentSlim;
		  current.currentSlim = 1;
	      }
	      i++; // increment field number
	  }
      }// while
  }

  /**
   * Make ds the current statement.
   * Assumes any necessary promotion has happened.
   */
   final void setStatement(EdaStatement ds)
  {
    currentStatement=ds;
    scb = currentStatement.scb;
  }

  /**
   * Send the queued lines of the statement, followed by EOT.
   *
   * @param current Use EOT framing for this statement
   * @param special - passed on to SendBlock; a positive value is recorded
   * 		as the statement's pending drain to (CL).
   */
   public void SendEOT(EdaStatement current, int special) throws EdaException
  {
    eid.trace(3,iAm+pcb.iAm+current.name +" Enter SendEOT()");
    SendBlock(current,current.RxSpool, special);
    eid.trace(3,iAm+pcb.iAm+current.name +" Exit SendEOT()");
   
  }
  
  void SendEOT(int special) throws EdaException { SendEOT(currentStatement,special); }
  
  protected final void SendAs80(EdaStatement current,String data) {
  	// long queries must arrive as separate 80-byte tokens
      // skip parsing for char constants, assume blank after comma means new token
	  // also break on ( and )
	  boolean insideQuote=false;
      if(data.length()  > 80 && !pcb.fNaturalSends) {
          StringBuffer  sbParse = new  StringBuffer(100);
          StringBuffer  sbSend = new  StringBuffer(80);
          char  cNextChar;
          sbSend.setLength(0);
          sbParse.setLength(0);
          for(int i=0; i < data.length(); i++)  {
              cNextChar = data.charAt(i);
              if (insideQuote) {
            	  if (cNextChar=='\'') insideQuote=false;
              } else {
	              if(cNextChar== '\'') {
	            	  insideQuote=true;
	              }  else if(cNextChar== ','
	                      || cNextChar== ' '
		                  || cNextChar== '('
		                  || cNextChar== ')')  {
	                  if((sbSend.length()  + sbParse.length()) > 80)  {
	                      Send80(current,sbSend.toString(), true);
	                      sbSend.setLength(0);
	                  }
	                  sbSend.append(sbParse.toString());
	                  sbParse.setLength(0);
	              }
              }
              sbParse.append(cNextChar);
          }
          if(sbSend.length() > 0)
              Send80(current,sbSend.toString(), true);
          if(sbParse.length() > 0)
              Send80(current,sbParse.toString(), true);
      }  else  {
          Send80(current,data, true);
      }

  }
  protected final String MakeSend80(String data) {
      StringBuffer sb;
      if (!pcb.fNaturalSends) {
          sb = new StringBuffer(data);
          sb.setLength(80);
          String sLine=sb.toString();
          sLine=sLine.replace((char)0,' ');
          return sLine;
      }
      else
          return data;
  }

  public final void sendPurgeSequence(EdaStatement current)
	throws EdaException
  {
    Send80(current,current.scb.MakeSqlPrefix(current), true);
    Send80(current,"PURGE " +current.stmtName, false);
    SendEOT(current,0);
    DrainOneAnswerSet(current);
  }

  /**
    * Send COMMIT WORK sequence.
    */
  public final void sendCommitSequence(EdaStatement f)
  throws EdaException
  {
      if (protocolVersion >= 51) {
          // new SQL commit command
          if (f!=null) {
              sendLine(f,"SQL COMMIT WORK;");
              sendLine(f,"END                                                                             ");                               
          } else {
              Send(null,"SQL COMMIT WORK;");
              Send(null,"END                                                                             ");
          }
      } else {
          // older protocols: COMMIT WORK after the SQL prefix
          if (f!=null) {
              sendLine(f,f.scb.MakeSqlPrefix(null));
              sendLine(f,bCommitWork);
              sendLine(f,"END                                                                             ");
          } else {
              Send(null,currentStatement!=null ? currentStatement.scb.MakeSqlPrefix(null) : "SQL");
              Send(null,bCommitWork);
              Send(null,"END                                                                             ");
          }
      }
}
    /**
     * Send ROLLBACK WORK sequence.
     */
  public final void sendRollbackSequence(EdaStatement f)
  throws EdaException
  {
      if (protocolVersion >= 51) {
          // new SQL rollback command
          if (f!=null) {
              sendLine(f,"SQL ROLLBACK WORK;");
              sendLine(f,"END                                                                             ");                               
          } else {
              Send(null,"SQL ROLLBACK WORK;");
              Send(null,"END                                                                             ");
          }
      } else {
          // older protocols: ROLLBACK WORK after the SQL prefix
          if (f!=null) {
              sendLine(f,f.scb.MakeSqlPrefix(null));
              sendLine(f,"ROLLBACK WORK;");
              sendLine(f,"END                                                                             ");
          } else {
              Send(null,currentStatement!=null ? currentStatement.scb.MakeSqlPrefix(null) : "SQL");
              Send(null,"ROLLBACK WORK;");
              Send(null,"END                                                                             ");
          }
      }
}
  
  
  
  /**
   * Queue up a line of text to be sent to Server.
   * Unless natural sends are used, the line is split into 80-character blocks.
   * 
   * @param  data   A String to be sent.
   */
  
  public void sendLine(EdaStatement current, String data)
  {
    if (!pcb.fNaturalSends) {
      SendAs80(current,data);
    } else {
      current.RxSpool.addElement(data);
    }
  }
  
  public byte[] getLob(EdaStatement which, int col) throws EdaException {
	  return null;
  }  

  /**
   * Position to next row of the current statement.
   */
  public final boolean next(EdaStatement f) throws EdaException {
    boolean fStatus=false;
    if (fApi) eid.traceEntry(iAm+pcb.iAm+f.name+"next()");
    anitem(f);
    if (f.currentRow!=null) {
      fStatus=true;
    }
    if(fApi) eid.traceExit(iAm+pcb.iAm+f.name+"next() -> "+fStatus);
    return fStatus;
  }
  
  /**
   * Standard sequence for non-SQL requests like "BEGIN COMMAND".
   */
public final void sendRequestSequence(EdaStatement f, String request)
	throws EdaException
  {
    Send80(f,scb.MakeSqlPrefix(f), true);
    SendAs80(f,request);
    Send80(f,"END                                                                             ", false);
    SendEOT(f,0);
  }
  
 /**
  * Used to provide the raw data of the current row.
  */
  public final byte[] getCurrentRowData(EdaStatement current)
  {
    return (current.currentRow.data);
  }

 protected synchronized void Send(EdaStatement statement, String data) throws EdaException
  {
    Send(statement,data,0);
  }
 /**
   * Actually send text to server.
   *
   * @param eot 3 sends the EOT frame, anything else a data line.
   */
  protected void Send(EdaStatement statement, String data,int eot)
	throws EdaException
  {
    int frameType;
    String statementIam=pcb.name+"[";
    if (statement!=null) statementIam+=statement.iAm;
    else statementIam+="NULL";

    pcb.fServerIsCommitted=false;
    if(pcb.state == 7) {
      throw new EdaException(Eda.DATA_SEND_ERROR, 0, this,
			     "08S01",
			     "[pcb100] comm link in error state");
    }

    if (eot==3) {
      frameType=0x14;
      eid.trace(2,  iAm+pcb.iAm+statementIam+"] ----> (EOT)");
    } else {
      frameType=0x3;
      eid.trace(2,  iAm+pcb.iAm+statementIam+"] ----> '"+hidePassword(data.trim())+"'");
    }
    
    try {
      String showit=data;
      if (data.length() > 30)
        showit = data.substring(0,28);
      showit = hidePassword(showit);

      if (!pcb.fNaturalSends && data.length() > 80)
        data = data + "0000JAVALINK          ";

      byte[] bytes=I18N.bytesOf(data,pcb.encoding);

      if (pcb.encrypt) {
        oODIN.write((byte)(frameType|32),bytes,"PROXX Send enc "+showit+":");
      }
      else {
        oODIN.write((byte)(frameType),bytes,"PROXX Send std"+showit+":");
      }
      
    } catch(IOException e) {
      pcb.state = 7;
      throw new EdaException(Eda.DATA_SEND_ERROR, 0, pcb.currentScb,
			     "08S01", "[pcb101] " + statementIam+ "]: "+e.toString() );
    }
  }

  /**
   * Keep the password of a SET PASS line out of trace output.
   */
  private static String hidePassword(String line) {
    return line.startsWith("SET PASS=") ? "SET PASS=XXXXXXXX" : line;
  }

  protected synchronized void SendBlock(EdaStatement current, Vector block, int special)
  throws EdaException
  {
    eid.trace(3,iAm+pcb.iAm+current.name+" Enter SendBlock()");
    int blockSize = block.size();
    if (blockSize > 0) {
       if (current!=null) {
         PromoteStatement(current);
         if (current.needDrainToCL>0) {
           eid.trace(4,iAm+pcb.iAm+current.name+" Draining on behalf of "+current.needDrainToCL);
           DrainOneAnswerSet(current);
           current.needDrainToCL=0;
         }
       }
       for (int i=0; i < blockSize; i++)
	 Send(current,(String)block.elementAt(i), 0);
      SendEOT(current);
      block.removeAllElements();
      if (special>0) current.needDrainToCL=special;
      current.onCL=false;
    }
  }

  public synchronized void SendEOT(EdaStatement current)
  throws EdaException {
    Send(current,"",3);
    pcb.state=3;
  }

  public void stopReading() {
    oODIN.StopReading();
  }
  
  public void init(EdaScb scb)  throws EdaException {}
  
  public Object connect(EdaEid eid,
                        EdaPcb pcb,
                        String serverName,
                        String user,
                        String password,
                        EdaStatement statement)
                        throws EdaException 
  {return null;}
  
  public void disconnect(Object systemstate) {}
  public void disconnect() {}
  
  public String sql(EdaStatement current,  String csql, String cpass) throws EdaException  {
    
    if (eid.fTrace)
      eid.traceEntry(iAm+pcb.iAm+current.name+"sql("+eid.TraceString(csql)+","+ eid.TraceString(cpass) + ")");

    if(current.pushSlim!=-2)
        current.currentSlim=current.pushSlim;

    if (current.sqlCategory == EdaStatement.SQL_CALL) {
      MakeCallStatement(current, csql);
      current.quitStrategy=1;
      return null;
    }

    /* statements must end with a semicolon */
    if( !csql.endsWith(";")) {
      csql = csql.concat(";");
    }
    
    MakeHQPrefix( current );
    
    if(cpass.length() > 0) {
      sendLine(current, "SET PASS=" + cpass);
    }

    if (current.var_format > 0 && current.scb.engineNumber == 0) {
      sendLine(current,"SET SQLTOPTTF=OFF");
    }
        
      if(current.scb.lastEngine != current.scb.engineNumber && pcb.begin_end)  {
          sendRequestSequence(current,"BEGIN COMMAND");
          current.scb.lastEngine = current.scb.engineNumber;
      }

      sendLine(current,current.scb.MakeSqlPrefix(current));

      if(current.sqlCategory != 4 && current.currentSlim > 0) {
          sendLine(current, "DECLARE " + current.stmtName + " FOR");
      }
      sendLine(current, csql);		// send sql text
      if(current.sqlCategory != 4 && current.currentSlim > 0) {
          sendLine(current,bTable);
          sendLine(current,"ON TABLE PCHOLD FORMAT "
            +current.getFormatName(current.var_format));
          sendLine(current,"END                                                                             ");
          sendLine(current, current.scb.MakeSqlPrefix(current));
          sendLine(current, "OPEN " + current.stmtName+";");
      }
      
      if(current.sqlCategory == EdaStatement.SQL_SELECT) {
          if(current.scb.engineNumber > 0 &&  current.var_format == 0) {
              sendLine(current,"TABLEF FILE SQLOUT");
              sendLine(current,bPrintAster);
          } else
              sendLine(current,bTable);
          SendCommonSelectClose(current);
      }
      sendLine(current,"END                                                                             ");
      if (cpass.length() > 0) sendLine(current,"SET PASS=XXXXXXXX");
      AutoCommit(current);
      if (current.var_format > 0 && current.scb.engineNumber == 0) {
          sendLine(current,"SET SQLTOPTTF=ON");
      }
      
      SendEOT(current,0);

    if (eid.fTrace)
      eid.traceExit(iAm+pcb.iAm+current.name+"sql");
    return null;
  }

  public  String rpc(EdaStatement current,  String cmd) throws EdaException {
    
    if (eid.fTrace)
      eid.traceEntry(iAm+pcb.iAm+current.name+"rpc("+ eid.TraceString(cmd) + ")");
    
    // an rpc never uses slim, so always turn it off
    current.currentSlim=0;
    
    sendLine(current,"EX " + cmd);
    SendEOT(current,0);
    
    if (eid.fTrace)
      eid.traceExit(iAm+pcb.iAm+current.name+"rpc");
    return null;
  }

  public  String rpc(EdaStatement current,  String cmd, String params) throws EdaException {
    
    if (eid.fTrace)
      eid.traceEntry(iAm+pcb.iAm+current.name+"rpc("+cmd+","+ eid.TraceString(params) + ")");
    
    // an rpc never uses slim, so always turn it off
    current.currentSlim=0;
    
    eid.trace(4,iAm+pcb.iAm+current.name+" rpcLen="+rpcLength+" parmlen=" +params.length() );
    if ((params.length() + cmd.length() + 4) > 80 && ! pcb.fNaturalSends) {
        // loop params thru and send as needed
        int segs = (params.length()/80) +
                   (params.length()%80>0 ? 1 : 0);
        int start = 0;
        int maxSeg=80; 
        
        StringBuffer sbl = new StringBuffer(8);
        sbl.append(segs+1);
        while (sbl.length() < 8) sbl.append(' ');
        String  slines = sbl.toString();
        sendLine(current, "EX -LINES " + slines + " " + cmd);
        for (int i=0; i < segs-(params.length()%80>0 ? 1 : 0); i++) {
            sendLine(current, params.substring(start, start+maxSeg));
            start += maxSeg;
        }
        if (params.length()%80>0)
            sendLine(current, params.substring(start));
        
    } else
        sendLine(current,"EX " + cmd + " " + params);
    
    SendEOT(current,0);
    
    if (eid.fTrace)
      eid.traceExit(iAm+pcb.iAm+current.name+"rpc");
    return null;
  }
  
  protected final void SendCommonSelectClose(EdaStatement current)
      throws EdaException {
        if (current.var_smartmode) sendLine(current,"ON TABLE SET HOLDSTAT EDA");
        
        if(current.var_all == 1)
            sendLine(current,"ON TABLE SET ALL ON");
        else if(current.var_all == 2)
            sendLine(current,"ON TABLE SET ALL PASS");
            
        if(current.var_maxRows > 0) {
            sendLine(current,"IF READLIMIT IS " + current.var_maxRows);
            sbWork.setLength(0);
            sbWork.append("IF ");
            if(outputlimit)
                sbWork.append("OUTPUT");
            else
                sbWork.append("RECORD");
            sbWork.append( "LIMIT IS " + current.var_maxRows);
            sendLine(current,sbWork.toString());
        }
        sendLine(current,"ON TABLE PCHOLD FORMAT " + current.getFormatName(current.var_format));
    }
  
    protected void SendSlimMore(EdaStatement current)
    throws EdaException
    {
        sbWork.setLength(0);
        sbWork.append("FETCH ");
        sbWork.append(current.currentSlim);
        sbWork.append(" ");
        sbWork.append(current.slimTag);
        sendRequestSequence(current,sbWork.toString());
        return;
    }
  
    /**
     * Execute FOCUS syntax, one line per element of f2cmd.
     */
  public String focus(EdaStatement current,  String[] f2cmd) throws EdaException {
    if (eid.fTrace)
      eid.traceEntry(iAm+pcb.iAm+current.name+"focus()");

    current.currentSlim=0;
   for( String line : f2cmd) {
        sendLine( current, line);
    }
    SendEOT(current,0);
    if (eid.fTrace)
      eid.traceExit(iAm+pcb.iAm+current.name+"focus()");
    return null;
  }
  
  public void HeavyQuit(EdaStatement current) {
      String  data[]= new String[1];
      
      if (eid.fTrace)  {
          sbWork.setLength(0);
          sbWork.append(iAm);
          sbWork.append("HeavyQuit(), slim=");
          sbWork.append(current.currentSlim);
          sbWork.append(" state=");
          sbWork.append(EdaStatement.stringState[current.state]);
          eid.trace(4,iAm+pcb.iAm+current.name+" "+sbWork.toString());
      }
      if (current.sqlCategory == EdaStatement.SQL_DROP)
          return;
      data[0] = "CNS QUIT TSCOMID " + pcb.tscomid + " SCB SID " + current.myId;
      try {
          // our hquit will necessarily be synchronous, give us a fresh statement
          // based on SCB of caller's
          EdaScb localScb = new EdaScb(eid);
            
          localScb.uniqueConnect(current.scb, current);
          localScb.createStatement().focus(data);
          localScb.xconnect();
      } catch(EdaException e) {
          eid.trace(4,iAm+pcb.iAm+current.name+" Exception on hq: "+e);
      }
  }

  /**
   * Honor AUTOCOMMIT setting while NOSLIM.
   *
   * @param current the statement being sent.
   */

  void AutoCommit(EdaStatement current) throws EdaException
  {
    if (current.scb.fAutoCommit && pcb.serverCanCommit && current.currentSlim == 0)  {
      sendCommitSequence(current);
    }
  }

  /**
   * Build and send an RPC from a call escape such as {CALL proc(1,2,3)}.
   */

protected final void MakeCallStatement(EdaStatement current, String sql)
	throws EdaException
{
    char cxt='\0';
    int i, e;
    if (sql.startsWith("{") && sql.substring(1).trim().startsWith("CALL"))
	sql = "{" + sql.substring(1).trim();

    i = sql.indexOf(' ', 5);
    // get procedure name
    while(Character.isSpaceChar(sql.charAt(i++)));
    i--;
    e = i+1;
    while(true) {
	cxt = sql.charAt(e);
	if(Character.isSpaceChar(cxt) || cxt=='(' || cxt=='}')
	    break;
	e++;
    }
    String procname = sql.substring(i, e);
    i=e;
    while(Character.isSpaceChar(sql.charAt(i++)));
    i--;
    

    cxt = sql.charAt(i);
    if(cxt == '}') {
	rpc(current,procname);
    } else if(cxt == '(') {
	// where is the close bracket?
	e = sql.lastIndexOf(')');
	if(e < i)
	    throw new EdaException(Eda.BAD_PARM_VAL, "00000", 
		"Bad call stmt syntax '" + sql + "'");
	rpc(current,procname, sql.substring(i+1, e));
    } else
	throw new EdaException(Eda.BAD_PARM_VAL, "00000", "Bad call stmt syntax(1)");
}

  protected final void MakeHQPrefix(EdaStatement current)  throws EdaException  {
      if (can_hquit)
          sendLine( current,"CNS SET SCB SID " + current.myId);
  }
  
  public void executePrepared(EdaStatement current,  String sql, String cpass) throws EdaException {
    StringBuffer parm=new StringBuffer(30);
    StringBuffer sbWork=new StringBuffer(100);
    int iFirst  = 0;
    int iQMark = 0;
    int lobSent = 0;	// 1 after a BLOB parameter, 2 after a CLOB parameter

    if (eid.fTrace)
      eid.traceEntry(iAm+pcb.iAm+current.name+"executePrepared("+eid.TraceString(cpass)+")");

   int lastUsing = current.usings.size()-1;
   for(int i=1; i <= lastUsing; i++)  {
       EdaUsing using = (EdaUsing)current.usings.elementAt(i);
       if(using.edatype == 90) {
	    sendBlobParameter(current, using);
	    lobSent = 1;
	}
       if(using.edatype == 91) {
	    sendClobParameter(current, using);
	    lobSent = 2;
	}
   }	

   if(current.sqlCategory == EdaStatement.SQL_CALL) {
       if(lastUsing >= 1)  {
           // put all parms together, replacing '?'
           for(int i=1; i <= lastUsing; i++)  {
               parm.setLength(0);
               EdaUsing using = (EdaUsing)current.usings.elementAt(i);
               if(using.s == null)
                   parm.append("NULL");
               else
                   parm.append(using.s);
               iQMark = sql.indexOf('?', iFirst);
               if(iQMark < 0)
                   break;
               sbWork.append(sql.substring(iFirst, iQMark));
               sbWork.append(parm);
               iFirst = iQMark;
               iFirst++;
           }
	   sbWork.append(sql.substring(iFirst));
	   sql= sbWork.toString();
       }
       MakeCallStatement(current, sql);
       current.quitStrategy =1;
       return;
   }

    // begin dealing with standard statement
   
    MakeHQPrefix( current );
    
    if(  cpass != null && cpass.length() > 0) {
      sendLine(current,"SET PASS=" + cpass);
    }

    if (current.var_format > 0 && current.scb.engineNumber == 0) {
	    sendLine(current,"SET SQLTOPTTF=OFF");
    }
        
    sendLine(current,current.scb.MakeSqlPrefix(currentStatement));

   if(lastUsing >= 1) {
       sendLine(current,"BIND " + current.stmtName + " USING ");
       for(int i=1; i <= lastUsing; i++) {
	   EdaUsing using=(EdaUsing) current.usings.elementAt(i);
	   sbWork.setLength(0);
	   switch ( using.edatype ) {
	       case Eda.INTEGER:
		   sbWork.append("INT");
		   break;

	       case Eda.FLOAT:
		   sbWork.append("FLOAT");
		   break;

	       case Eda.DOUBLE:
		   sbWork.append("DOUBLE PRECISION");
		   break;

	       case Eda.PACKED:
		   sbWork.append("DEC("+using.precision + "," + using.scale + ")");
		   break;

	       case Eda.CHAR:
		   sbWork.append("CHAR(" + using.precision + ")");
		   break;

	       case Eda.BINARY:
		   sbWork.append("U(" + using.precision + ")");
		   break;

	       case Eda.DATE:
		   sbWork.append("DATE");
		   break;

	       case Eda.KANJI:
		   sbWork.append("GRAPHIC(" + using.precision + ")");
		   break;

	       case Eda.TIME:
		   sbWork.append("TIME("+using.precision+")");
		   break;

	       case Eda.TIMESTAMP:
		   sbWork.append("TIMESTAMP("+ using.precision + ")");
		   break;

	       case Eda.VARCHAR:
		   sbWork.append("VARCHAR(" + using.precision + ")");
		   break;

	       case 90:
	       case 91:
		   sbWork.append( "CHAR(16)" );
		   break;

	       default:
		   break;
	   }
	   if(i < lastUsing)
	       sbWork.append(",");
	   else
	       sbWork.append(";");
	   sendLine(current,sbWork.toString());
       }
       sendLine(current,"END                                                                             ");
   } else {
       if (current.currentSlim==0) {
	   sendLine(current,"EXECUTE " + current.stmtName+";");
       } else {
	   sendLine(current,"OPEN " + current.stmtName+";");
       }

       if(current.sqlCategory == EdaStatement.SQL_SELECT) {
	   if(current.scb.engineNumber > 0 &&  current.var_format == 0)  {
	       sendLine(current,"TABLEF FILE " + current.stmtName);
	       sendLine(current,bPrintAster);
	   }else  {
	       sendLine(current,bTable);
	   }
	   SendCommonSelectClose(current);
       }
       sendLine(current,"END                                                                             ");
   }
   
   if (lastUsing >= 1) {
      sendLine(current,current.scb.MakeSqlPrefix(current));
      if (current.currentSlim==0) {
        sendLine(current,"EXECUTE " + current.stmtName + " USING ");
      } else {
        sendLine(current,"OPEN " + current.stmtName + " USING ");
      }
      for (int i=1; i <= lastUsing; i++) {
        sbWork.setLength(0);
        EdaUsing element=(EdaUsing) current.usings.elementAt(i);
        if (element.s == null) sbWork.append("NULL");
            else {
              switch ( element.edatype ) {
                case Eda.CHAR:
                case Eda.DATE:
                case Eda.KANJI:
                case Eda.TIME:
                case Eda.TIMESTAMP:
                case Eda.VARCHAR:
                case 90:
                case 91:
                    // quote the value, doubling its quotes
                    sbWork.append('\'');
                    sbWork.append(element.s.replace("'", "''"));
                    sbWork.append('\'');
                    break;
                default:
                    sbWork.append(element.s);
              }
            }
        
        if (i < lastUsing)
		sbWork.append(",");
	 else
		sbWork.append(";");
		sendLine(current,sbWork.toString());
      }
	
      if(current.sqlCategory == EdaStatement.SQL_SELECT) {
          if(current.scb.engineNumber > 0 &&  current.var_format == 0)  {
              sendLine(current,"TABLEF FILE " + current.stmtName);
              sendLine(current,bPrintAster);
          }else  {
              sendLine(current,bTable);
          }
          SendCommonSelectClose(current);
      }
      sendLine(current,"END                                                                             ");
    }
    if (cpass != null) sendLine(current,"SET PASS=XXXXXXXX");
    
    if (current.var_format > 0 && current.scb.engineNumber == 0) {
       sendLine(current,"SET SQLTOPTTF=ON");
    }
    AutoCommit(current);
    SendEOT(current,0);

    if(lobSent == 1) {
	DrainOneAnswerSet(current);
	rpc(current,"EDABK", "");
    } else if(lobSent == 2) {
	DrainOneAnswerSet(current);
	rpc(current,"EDACK", "");
    }
    if(current.pushSlim!=-2)
      current.currentSlim=current.pushSlim;
    if (eid.fTrace)
      eid.traceExit(iAm+pcb.iAm+current.name+"executePrepared");

  }

  public void prepare( EdaStatement current,  String sql) throws EdaException  {
    if (eid.fTrace)
      eid.traceEntry(iAm+pcb.iAm+current.name+"prepare("+ eid.TraceString(sql) + ")");

    // PREPARE
    if (current.scb.lastEngine != current.scb.engineNumber && pcb.begin_end)  {
      sendLine(current,current.scb.MakeSqlPrefix(current));
      sendLine(current,"BEGIN COMMAND");
      sendLine(current,"END                                                                             ");
      current.scb.lastEngine = current.scb.engineNumber;
    }
    sendLine(current,current.scb.MakeSqlPrefix(current));

    sendLine( current, "PREPARE "+ current.stmtName + " FROM " );
    sendLine( current, sql );
    if (current.sqlCategory == EdaStatement.SQL_SELECT ) {
        if (current.scb.engineNumber != 0 ) {
            sendLine(current,"TABLEF FILE " + current.stmtName);
            sendLine(current,bPrintAster);
            sendLine(current,"ON TABLE SET XRETRIEVAL OFF");
        } else {
            sendLine(current,bTable);
        }
        if (current.var_smartmode) sendLine(current,"ON TABLE SET HOLDSTAT EDA");
        sendLine(current,"ON TABLE PCHOLD");
        sendLine(current,"END                                                                             ");
    }
    SendEOT(current,0);

    if (eid.fTrace)
      eid.traceExit(iAm+pcb.iAm+current.name+"prepare");
   
  }

  public EdaCmIO getCommSys(){
      return oODIN;
  }   

  public int getServerMajor() { return serverMajor;}

  public int getServerMinor() { return serverMinor;}

  public boolean getCase_sensitive() {return case_sensitive;}
  
  
  public synchronized void PromoteStatement(EdaStatement newCurrent)
	throws EdaException
   {
    if (newCurrent==null) {
	EdaException e;
      e=new EdaException(Eda.INTERNAL_API_ERROR,scb,"null promote count="+promoteCount);
      e.printStackTrace();
      throw e;
    }
    if(currentStatement!=newCurrent) {
	String zsIam="<null>";
	if(currentStatement != null)
	    zsIam=currentStatement.name;
      String s=iAm+"promoting "+zsIam+" to change to "+newCurrent.name+" state="+EdaPcb.stringPcbState[pcb.state];
      eid.trace(4,s);


      if (currentStatement!=null) {
        synchronized(currentStatement){
          if (pcb.state==3) {
            if (currentStatement.needDrainToCL>0) {
              eid.trace(4,iAm+pcb.iAm+currentStatement.name+" Promote draining on behalf of "+currentStatement.needDrainToCL);
              DrainOneAnswerSet(currentStatement);
              currentStatement.needDrainToCL=0;
            } else if (currentStatement.state!=EdaStatement.NIL) {
              SpoolToTurnaround();
            }
          }
          pcb.state=2;
        }
      } else {
        pcb.state=2;
      }

      promoteCount++;
      setStatement( newCurrent);
    } else {
      String zsIam="<null>";
      if(currentStatement != null)
	  zsIam=currentStatement.name;
      eid.trace(4,iAm+pcb.iAm+currentStatement.name+"no promote needed for "+zsIam+", pcb.state="+EdaPcb.stringPcbState[pcb.state]);
    }
  }  

  /**
   * Obtain and return the data of the next row.
   *
   * @return The row data; an empty array when a non-JDBC statement reached
   * the end after its rows; otherwise null at end of data.
   **/

  public final byte[] fetch(EdaStatement current)    throws EdaException  {
        int previousState=0;
        boolean fETok=false;
        
        if (fApi) eid.traceEntry(iAm+"fetch()");
        stopAtHB=true;
        for(;;)  {
            anitem(current);
            if (!current.isJDBC) {
            // remember that a previous was set and check for end of set
                if(previousState==EdaStatement.INF && current.state ==EdaStatement.NIL) fETok=true;
                previousState=current.state;
            }
            if (current.currentRow==null || current.currentRow.f == ODIN.OPFMESSAGE) break;
            current.hasMessages=false;
        }

        current.hasMessages=(current.messages.size()!=0);
        stopAtHB=false;

        byte[] bs;
        if(current.currentRow != null) {
                    bs=current.currentRow.data;
                } else if (!current.isJDBC && fETok) {
                    bs= new byte[0];
                } else bs=null;
                if(fApi) eid.traceExit(iAm+"fetch() ->"+I18N.stringOf(bs,pcb.encoding));
                return bs;
       }

  public RT getLobSection(EdaStatement current, int fieldno) throws EdaException {
      return null;
  }

  /**
   * Send a BLOB parameter as hex text in EDABS sections, closed by EDABE.
   */
  void sendBlobParameter(EdaStatement current, EdaUsing p)
    throws EdaException  {

    int maxSection = 32480;
    byte bSection[];
    int iFile = 0;
    if((p.streamLength * 2 + 1) > maxSection) {
	bSection = new byte[maxSection];
    } else {
	// dont over create. there can be too many tiny lobs
	bSection = new byte[(p.streamLength * 2 + 1)];
    }
    int c;
    while(iFile < p.streamLength) {
	int nibble;
	int iSection = 0;
	while(iSection < bSection.length && iFile < p.streamLength) {
	    try  {
		c = p.stream.read();
	    }catch(java.io.IOException ioe) {
		throw new EdaException(Eda.DATA_SEND_ERROR, ioe.getMessage());
	    }
	    nibble = (c >>> 4) & 0xF;
	    bSection[iSection++] = (byte)( nibble < 10 ? 0x30 + nibble : 0x37 + nibble );

	    nibble = c & 0xF;
	    bSection[iSection++] = (byte)( nibble < 10 ? 0x30 + nibble : 0x37 + nibble );
	    iFile++;
	}
	rpc(current, "EDABS", new String(bSection, 0, iSection) );
	DrainOneAnswerSet(current);
	current.quitStrategy=1;
    } //while more
    rpc(current, "EDABE", "");
    DrainOneAnswerSet(current);
    p.stream = null;		// give it back to the gc
    return;
  }


  /**
   * Send a CLOB parameter in sections, closed by EDACE.
   * With natural sends each section is framed by 'A' and sent as EDACL,
   * otherwise it is sent as EDACS.
   */
  void sendClobParameter(EdaStatement current, EdaUsing p)
    throws EdaException {

    int maxSection = (p.streamLength + 2) > 32480 ? 32480 : p.streamLength + 2;
    byte bSection[] = new byte[maxSection];
    int iFile = 0;
    String encoding = pcb.encoding;
    if (pcb.fNaturalSends) {
	bSection[0] = 'A';
	while(iFile < p.streamLength) {
	    int read;
	    try {
		read = p.stream.read(bSection, 1, maxSection - 2);
	    } catch(java.io.IOException ioe) {
		throw new EdaException(Eda.DATA_SEND_ERROR, ioe.getMessage());
	    }
	    if (read < 0)
		break;	// stream ended early
	    bSection[read + 1] = 'A';
	    rpc(current, "EDACL", I18N.stringOf(bSection, 0, read + 2, encoding));
	    DrainOneAnswerSet(current);
	    iFile += read;
	    current.quitStrategy=1;
	}
    } else {
	while(iFile < p.streamLength) {
	    int read;
	    try {
		read = p.stream.read(bSection, 0, maxSection);
	    } catch(java.io.IOException ioe) {
		throw new EdaException(Eda.DATA_SEND_ERROR, ioe.getMessage());
	    }
	    if (read < 0)
		break;	// stream ended early
	    rpc(current, "EDACS", I18N.stringOf(bSection, 0, read, encoding));
	    DrainOneAnswerSet(current);
	    iFile += read;
	    current.quitStrategy=1;
	}
    }
    rpc(current, "EDACE", "");
    DrainOneAnswerSet(current);
    p.stream = null;		// give it back to the gc
  }

  
  public final void sendXASequence(EdaStatement f, String request)
	throws EdaException  {
    Send(null,"SQL IWAY_TRANSACTION " + request);
  }

  public boolean getCanHQ() {
	return can_hquit;
  }

  } //class
