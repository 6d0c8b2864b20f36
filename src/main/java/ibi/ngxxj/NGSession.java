package ibi.ngxxj;

import ibi.nlslt.NlsLcl;
import ibi.nlslt.NlsLt;
import ibi.trace.ibtrace;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Object which implements a low level Application Interface, consists of only the critical
 * methods needed to start a communication session between an application and its directly-connected server.
 */
public class NGSession extends NGObject implements NGTrace {
	static final int 	NO_PROTOCOL		= -1;
	static final int 	TCP_PROTOCOL	=  0;
	static final int 	LU62_PROTOCOL	=  1;
	static final int 	PIPE_PROTOCOL	=  2;
	static final int 	HTTP_PROTOCOL	=  3;
	static final int 	SBS_PROTOCOL	=  4;
	static final int 	SMTP_PROTOCOL	=  5;
	static final int 	EXCI_PROTOCOL	=  6;
	static final int 	MAX_PROTOCOL	=  7;
	
	public cth 			pcth;
	public int 			timelq;
	public NGCrypt 		crypt;
	private NGNode 		selectedNode;
	private LinkedList 	sndBuf;
	ngh 				lngh;
	boolean 			isCalled;
	boolean 			doAlternate;
	byte 				protocol;
	int 				maxwait;
	NGConf 				clientLst;
	NGConf 				ngconf;
	String 				initNodeName;
	private StringBuffer triedClientNodes;
	private HashMap 	triedLclNodes;
	private String		enc;
	
	/**
	 * Informational public variable: identifies the NLS conversion tables.
	 */
	public NlsLt 		nlslt 			= null;
/* Private Variables ===================================================================== */
	private NGNode 		localCLM 		= null;
	private LinkedList 	remoteclmhosts;
	private LinkedList 	remoteclmservices;
/* 
 * Creates a session context for the given connection header and
 * selects the client node to connect to.
 * 
 * @params pcth	connection object
 * @params ngconf	configuration object
 * @params	nls translation tables
 * @returns		new session context object
 * @exception		NGException 
 */
public NGSession(cth pcth, NGConf ngconf, NlsLt nlslt) 
  throws NGException {
	if(pcth == null)
		throw new NGException("ngxxj.NGSession()"+
							   " Object pcth is null.");
	this.pcth = pcth;
	this.ngconf = ngconf;
	initNodeName = pcth.getNodeName();

	if (nlslt == null)
		enc = NlsLcl.getDefaultEncoding(); 
	else {
		this.nlslt = nlslt;		 
		enc = nlslt.getEncoding();
	}

	triedClientNodes = new StringBuffer();
	triedLclNodes = new HashMap();

	sndBuf = new LinkedList();
	doAlternate = true;
	
	/*Pick up the optional reference to configured Cluster Manager*/
	if( ngconf.find("LICENSE", "0318") != null){
		localCLM =  ngconf.find("CLASS", "CLM",
							 "CLASS", "CLM");  
	}
	
	/*Do not select alternate node when HEAVY quit or RESUME*/			
	if(pcth.sesid != 0){			
		if(ibtrace.traceon)
			ibtrace.println("ngxxj.NGSession()"+
							" disable alternate node selection for RESUME");
		doAlternate = false;
	}else if(pcth.getReqType() == NGClient.HEAVYQUIT_REQ){
		if(ibtrace.traceon)
			ibtrace.println("ngxxj.NGSEssion()"+
							" disable alternate node selection for HEAVYQUIT");
		doAlternate = false;
	}else if(pcth.getReqType() != NGClient.PERSISTENT_REQ){
		sndBuf.clear();
	}

	clientLst = ngconf.cltLst();
	selectedNode = doAlternateSearch();
	
	try{
		initCommLayer();
	}catch(NGException ngex){
		throw new NGException("ngxxj.NGSession()"+
							   " can't find appropriate comm class for"+	
							   " specified protocol");
	}
}

/*
 * Finds the valid node.
 * 
 * @return - node or the exception
 * @exception - NGException
 * 
 * @access private
 */
private NGNode doAlternateSearch() throws NGException{
	boolean hasCLM = false;
	boolean hasAlternate = false;
	boolean hasCluster = false;
	NGNode resultNode = null;
	
	resultNode = clientLst.find("NODE", initNodeName); 
	if(resultNode==null)			
		throw new NGException(
				"ngxxj.NGSession.doAlternateSearch()"+
				" client not found with given nodename "+initNodeName);
	if(ibtrace.traceon){
		if(initNodeName==null)
			ibtrace.println("ngxxj.NGSession.doAlternateSearch()"+
							" selected first available node "+
							resultNode.getNodeValue());
	}		

	if(resultNode.find("ALTERNATE") != null)			
		hasAlternate =true;		
	if(resultNode.find("CLASS").equalsIgnoreCase("CLUSTER"))
		hasCluster = true;		
	if( ! (hasAlternate || hasCluster) )			
		return resultNode;
		
	if(localCLM != null)			
		hasCLM = true;
	
	if(ibtrace.traceon){
		ibtrace.println("hasCLM="+hasCLM);
		ibtrace.println("hasCluster="+hasCluster);
		ibtrace.println("hasAlternate="+hasAlternate);
	}
	
	/*This will be executed only for regular alternative node.*/
	if( ! hasCluster ){			
		if(ibtrace.traceon){				
			ibtrace.println("doAlternateSearch: Regular alternative node");				 
		}
		
		if(triedLclNodes.containsKey(resultNode.getNodeValue())){				
			resultNode = getAlternateNode(resultNode);				
		}else{				
			triedLclNodes.put(resultNode.getNodeValue(), 
					 		   resultNode.getNodeValue());	
		}
		
		if(resultNode != null)			
		if(resultNode.find("CLASS").equalsIgnoreCase("CLUSTER"))	
			hasCluster = true;		
	}	/*Regular alternative node end*/
		
	/*Following will be executed if following condition is met:
	 * 1) Initial node from tries list is cluster node		
	 * 2) Node returned by getAlternateNode is cluster node
	 * that in both cases can be previous node cluster or alternative.*/				
	if(hasCluster){		  /*Get cluster node*/			
		if(hasCLM){			
			resultNode = getLocalClusterNode(resultNode);		
		}else if(resultNode.find("REMOTE_CLM_HOST")!=null){
			resultNode = getRemoteClusterNode(resultNode);			
		}else{			
			resultNode = getAlternateNode(resultNode);			
		}
	}
		
	/*Check if previous actions in the logic group 
	 * didn't result to null value		 */ 		
	if(resultNode == null){			
		throw new NGException("Attempt to use alternative node failed."+
							  " No valid ALTERNATE client node found.");			
	}
	
	if(ibtrace.traceon)		
		ibtrace.println("ngxxj.NGSession.doAlternateSearch()"+
						" selected node "+resultNode.getNodeValue());		
	return resultNode;
}
	
/**
 *
 * Connect to the host via selected protocol
 *
 *@access public 
 *
 */
public int connect() throws NGException{
	int rc = 0;
	traceTag = "connect () ";
	if(ibtrace.traceon)
		ibtrace.println("ngsession connect called");
	while(rc==0){	
		ibtrace.println("Saving " + selectedNode + " in cth");
		if(selectedNode.getNodeValue().length() > 8)
			pcth.setNodeName(selectedNode.getNodeValue().substring(0,8));
		else
			pcth.setNodeName(selectedNode.getNodeValue());
		ibtrace.println("Setting pcth.nodeName="+pcth.getNodeName());
		
		NGParsed p = new NGParsed(selectedNode, true);
		pcth.updateSec(p);		
		crypt = new NGCrypt(p.encryption);
		pcth.options = selectedNode.cthoptions;
		
		rc = lngh.connect(this);
	
		if(rc == 0 && pcth.isIWA()){
			ngtrace("Calling IWARsp");
			rc = IWARsp();			
		}
	
		if(rc == 0 && pcth.getReqType()== NGClient.PERSISTENT_REQ){
			ngtrace("Calling persistentRsp");
			rc = persistentRsp();			
		}
		if(rc == 0){
			ngtrace("Connected successfully");
			return rc;
		} // rc = NO_ERR
		
		if(ibtrace.traceon)
			ngtrace("Connect failed, rc="+rc);
		if((rc==32007 || rc==32071)&&doAlternate){
			//if no other node is available, give up
			String prevNode = selectedNode.getNodeValue();
			selectedNode = doAlternateSearch();
			if(selectedNode.getNodeValue().equals(prevNode)){
				StringBuffer errMsg = new StringBuffer("Attempt to connect to "
					   +prevNode+" node failed. ");
				errMsg.append("Attempt to use alternative node failed. "+
							  "No valid ALTERNATE client node found.");
				
				if(ibtrace.traceon)
					ibtrace.println(errMsg.toString());
				throw new NGException(errMsg.toString());
			}else{
				rc = 0;
			}
		}// check if exit with alternate node enabled			
	} //while loop 
	return rc;
}// connect()
	
/**
 * 
 * Returns an event value indicating reception status of the 
 * expected data. If the server reports no available agents before
 * the first response, another node is tried.
 *	
 */
public int get(){
	int rc = lngh.get(this);
	if( doAlternate && !isCalled ){
		if((rc & NGPacket.NG_DISC) != 0 &&
		    lngh.getDisconnectRC() == 32071){		
			if(ibtrace.traceon)			
				ibtrace.println("ngxxj.NGSession.get()"+
								" server returned no available agents,"+
								" try another one");
			try{
				rc=reConnect();
			}catch(NGException ngex){
				if(ibtrace.traceon)
					ibtrace.println(ngex);	
				rc = NGPacket.NG_DISC;
			}	
		}
	}
	if((rc & 0x200) != 0)
		return rc;
	isCalled = true;
	sndBuf.clear();
	return rc;	
}
	
/**
 *Sends a message through the communication layer. Until the first
 *response arrives, the message is kept so it can be resent to
 *another node.
 *
 *@return 0 if successful, 1 on error
 *@param type of data sent
 */
public int put(byte[] buffer, int type){
	if( !isCalled && 
		 pcth.getReqType() != NGClient.PERSISTENT_REQ &&
		 doAlternate ){		
			sndBuf.add(new NGMessage(buffer,type));		
	}
	try{	
		return 	lngh.put(this, buffer, type);	
	}
	catch (NGException ngex) {
		return 1;
		}	
	}

/**
 * 
 * Terminate the connection.
 * This method tells the underlying protocol to shutdown.
 *
 *@param rc return code passed to the communication layer
 *@param options disconnect options
 */
public void disconnect(int rc, byte options) throws NGException{
	lngh.disconnect(this, rc, options);
}
	
/**
 *
 * Suspend a session for resuming later
 *
 *@access public
 *
 */
public void suspend() throws NGException{
	lngh.suspend(this);
}
	
/**
 *Reconnect to next available node if original connection failed.
 *After initial reconnect this method resends the buffered messages
 *and reads the first response.
 *
 *@return the event of the first response, or 8 if reconnecting failed.
 *@access private
 */
private int reConnect() throws NGException{
	int rc = NGPacket.NG_DISC;
	retry:
	while(true){	
		lngh.disconnect(this, 0, (byte)0x00);
		int connectRc;
		do{
			String prevNode = selectedNode.getNodeValue();
			try{
				selectedNode = doAlternateSearch();
			}catch(NGException ngex){
				return rc;
			}
			if( selectedNode.getNodeValue().equals(prevNode) ){
				return rc;
			}

			initCommLayer();
			if(lngh==null) {return rc;}
			
			if(selectedNode.getNodeValue().length() > 8)
				pcth.setNodeName(selectedNode.getNodeValue().substring(0,8));
			else
				pcth.setNodeName(selectedNode.getNodeValue());	
			NGParsed p = new NGParsed(selectedNode, true);
			pcth.updateSec(p);		
			crypt = new NGCrypt(p.encryption);
			pcth.options = selectedNode.cthoptions;		
			if((connectRc=lngh.connect(this)) == 0){		
				/*Don't resend msg for IWA authentication*/
				if(pcth.crp!= null)
					return rc;		
				if(ibtrace.traceon)			
					ibtrace.println("resend " + sndBuf.size() +
								" messages");			
				for(int i=0; i<sndBuf.size(); i++){				
					NGMessage msg = (NGMessage)sndBuf.get(i);
		    	  	int putRc = lngh.put(this,
											    msg.getBuffer(),
											    msg.getType());
					/*Give up if a buffered message can't be resent*/
					if(putRc!= 0)								   
					  return rc;				  	
				}				
				rc = lngh.get(this);
				if((rc & NGPacket.NG_DISC) != 0 &&
					lngh.getDisconnectRC() == 32071){ 		
					continue retry;			
				}
				return rc;
			}// connect()_status				
		}while( connectRc == 32007 || connectRc == 32071);
		return rc;
	}
}
	
	public NGParsed getParsedNode(){
		return new NGParsed(selectedNode, true);
	}
	
	public String getEncoding(){
		return enc;
	}
	
/* 
 * getLocalClusterNode - Asks the locally configured cluster manager
 * 			 over UDP which client node to use.
 *
 * @return			NGNode selected node or null 
 * @exception			NGException 
 *
 * @access			private 
 */
private NGNode getLocalClusterNode(NGNode node)
throws NGException {
	
	DatagramSocket 	client = null;
	DatagramPacket 	udpOut = null;
	DatagramPacket 	udpIn  = null;
	InetAddress 	iaHost = null;
	int 			rc = 0;
	int 			port = 0;
	String 			svcnam, hostname, privPort;
	Integer 		pno, ppno;
	
	if(selectedNode != null){	
		if(triedClientNodes.length()==0){
			//first entry needs no separator
			triedClientNodes.append(selectedNode.getNodeValue());
		}else{		
			triedClientNodes.append(",");	
			triedClientNodes.append(selectedNode.getNodeValue());	
		}
	}
	
	byte[] dgbuffer = new byte[20 + triedClientNodes.length()];

	if(ibtrace.traceon)
		ibtrace.println("ngxxj.NGSession.getLocalClmNode() "+
						"search for appropriate node.");

	dgbuffer[0] = 1;
	if ( (hostname=localCLM.find("HOST")) == null)
		hostname = "localhost";
	if ( (svcnam=localCLM.find("PORT")) == null 
	     && ( svcnam=localCLM.find("SERVICE")) == null){
		throw new NGException("can't find PORT field.");
	}
	dgbuffer[1] = 1;
	pno = new Integer(svcnam);
	privPort = System.getProperty("EDAPRIV_PORT");
	if(privPort != null){
		ppno = new Integer(privPort);
		port = pno.intValue() + ppno.intValue() ;
	}else
		port = pno.intValue();
	if(ibtrace.traceon)
		ibtrace.println("ngxxj.NGSession.getLocalClmNode() "+
						"finally going to use port : " + port);
	
	if(lngh != null)
		rc = lngh.getDisconnectRC();
	
	String crc = new String("" + rc);
	String cid = new String("0000000000");
	NlsLcl.arraycopy(node.getNodeValue(),0,
					 dgbuffer,2,node.getNodeValue().length(),enc);
	NlsLcl.arraycopy(cid,
					 0,
					 dgbuffer,
					 10,
					 cid.length(),
					 enc);
	NlsLcl.arraycopy(crc,
					 0,
					 dgbuffer,
					 20-crc.length(),
					 crc.length(),
					 enc);
	if(triedClientNodes.length()>0)		
		NlsLcl.arraycopy(
						 triedClientNodes.toString(),
						 0,
				 		 dgbuffer,
				 	 	 20,
						 triedClientNodes.length(),
						 enc);

	try{
		iaHost = InetAddress.getByName(hostname);
	}catch(java.net.UnknownHostException e){
	}
	try{
		client = new DatagramSocket();
	}catch(java.net.SocketException e){
		ibtrace.println(e);
	}
	
	if(ibtrace.traceon)
		ibtrace.println("ngxxj.NGSession.getLocalClmNode() "+
						"trying to connect: " + hostname + ":" +port);
	client.connect(iaHost, port);
	try{
		udpOut = new DatagramPacket(dgbuffer,dgbuffer.length,iaHost,port);
		client.send(udpOut);
	}catch(java.io.IOException e){
		ibtrace.println(e);
		client.close();
		return null;
	}	
	try{
		client.setSoTimeout(10000);
	}catch(java.net.SocketException e){
		ibtrace.println(e);
		client.close();
		return null;
	}
	try{
		udpIn = new DatagramPacket(new byte[4098],4098);
		client.receive(udpIn);
		if(ibtrace.traceon){
			ibtrace.println("Datagram response received " + 
							udpIn.getLength() + " bytes");
			ibtrace.printbytes(udpIn.getData(), enc, 0, udpIn.getLength());
		}
	}catch(java.io.IOException e){
		ibtrace.println(e);
		client.close();
		return null;
	}
	client.close();

	if(udpIn.getLength()!=0){
		/* The following length counts on 8 byte node */
		byte name[] = new byte[8];
		System.arraycopy(udpIn.getData(),2,name,0,8);

		String serverNode = NlsLcl.newString(name, enc).trim(); 

		if(ibtrace.traceon)
			ibtrace.println("remoteNode=" + serverNode);
		/* Only the node name is taken from the response; the node is looked up locally */
		if(serverNode != null){
			NGNode remoteNode = clientLst.find("NODE", serverNode); 
			/*Retrieve cth options and set in node*/
			if(remoteNode != null){
				if(udpIn.getData()[10] > 0)
					remoteNode.cthoptions = 1;
				else
					remoteNode.cthoptions = 0;			
			}				   			   
			return remoteNode;
		}
	}
	return null;
}
	
/* 
 * getAlternateNode - return a random choice among the 
 * ALTERNATE nodes that were not tried yet.
 *
 * @return			NGNode selected node, or null if no 
 *                  untried node is left
 * @exception		NGException 
 *
 * @access			private
 */
private NGNode getAlternateNode(NGNode node) throws NGException{				
	int nodeNo,i;		
	if(ibtrace.traceon)			
		ibtrace.println("ngxxj.NGSession.getAlternateNode() "+
						"search for appropriate node.");					
	String nodeString = node.find("ALTERNATE");		
	String[] alternateList = NGUtil.split(nodeString, ",");
	LinkedList alternateNodes = new LinkedList();
	
	for(i=0;i<alternateList.length;i++)	
		alternateNodes.add(alternateList[i]);
				

	if(triedLclNodes.size()!= 0){		
		for(i=0;i<alternateNodes.size();){		
		    Object altNodeId = alternateNodes.get(i);
		    if(null != triedLclNodes.get(altNodeId.toString())){		
		         alternateNodes.remove(i);
		         i=0;
		     }else{i++;}	
		}
	}
	
	/*If there're not nodes left,this ends the list*/	
	if(alternateNodes.size()!= 0){			
		nodeNo = (int)Math.floor(Math.random()*alternateNodes.size());				
				
		if(ibtrace.traceon)			
		ibtrace.println("selected node "+		
		nodeNo + " from " + alternateNodes.size());

		String nodeValue = alternateNodes.get(nodeNo).toString().trim();			
		triedLclNodes.put(nodeValue,nodeValue);	
		return clientLst.find("NODE", nodeValue);			
	}else{				
		if(ibtrace.traceon)
			ibtrace.println("no available ALTERNATE node");				
		return null;		
	}
} /* getAlternateNode( .. ) end */
	
	
/* 
 * getRemoteClusterNode - Asks one of the remote cluster managers
 * 			 (REMOTE_CLM_HOST/REMOTE_CLM_PORT) over UDP for a client node
 * 			 and builds the node from its response. On failure the next
 * 			 remote cluster manager is tried.
 *
 * @return			NGNode selected node or null 
 * @exception		NGException 
 *
 * @access			private
 */
private NGNode getRemoteClusterNode(NGNode node) 
throws NGException {
	
	DatagramSocket 	client = null;
	DatagramPacket 	udpOut = null;
	DatagramPacket 	udpIn  = null;
	InetAddress 	iaHost = null;
	int 			rc = 0;
	int 			port = 0;
	String 			svcnam, hostnam;
	String 			privPort;
	Integer 		pno, ppno;
	
	if(ibtrace.traceon){		
		ibtrace.println("ask remote CLM for client node");
	}

	if(remoteclmhosts == null){	  
	  if ( (hostnam=node.find("REMOTE_CLM_HOST")) == null)
	  	  hostnam = "localhost";
	  
	  if ( (svcnam=node.find("REMOTE_CLM_PORT")) == null){
		  throw new NGException("No REMOTE_CLM_PORT specified");		  
	  }
	  
	  String[] hostlist= NGUtil.split(hostnam, ",");
	  String[] servlist= NGUtil.split(svcnam, ",");
	  
	  if(hostlist.length != servlist.length)
		  throw new NGException("number of host doesn't match number of port");
	  
	  remoteclmhosts = new LinkedList();
	  remoteclmservices = new LinkedList();
	  
	  for(int i=0; i<hostlist.length; i++ ){
		  remoteclmhosts.add(hostlist[i]);
		  remoteclmservices.add(servlist[i]);
	  }
	}
	  
	int clmCount = remoteclmhosts.size();
	if(clmCount == 0)
		throw new NGException("No remote cluster manager left to ask");
	
	if(clmCount >1){				
		int nodeNo = (int)Math.floor(Math.random()*clmCount);				
		if(ibtrace.traceon)			
			ibtrace.println("selected clm "+ nodeNo + " from " + clmCount);		
		hostnam = (String)remoteclmhosts.get(nodeNo);
		svcnam = (String)remoteclmservices.get(nodeNo);
		remoteclmhosts.remove(nodeNo);
		remoteclmservices.remove(nodeNo);				
	}else{
		  hostnam = (String)remoteclmhosts.get(0);
		  svcnam = (String)remoteclmservices.get(0);
		  remoteclmhosts.remove(0);
		  remoteclmservices.remove(0);
	}		
	  
	  
	pno = new Integer(svcnam);
	privPort = System.getProperty("EDAPRIV_PORT");
	if(privPort != null){
		ppno = new Integer(privPort);
		port = pno.intValue() + ppno.intValue() ;
	}else
		port = pno.intValue();
	if(ibtrace.traceon)
		ibtrace.println("finally going to use port : " + port);
	try{
		iaHost = InetAddress.getByName(hostnam);
	}catch(java.net.UnknownHostException e){
		if(ibtrace.traceon)
			ibtrace.println(e);
		throw new NGException("Error accesing host "+hostnam+
							  	": "+e.getMessage());
	}
	
	if(selectedNode != null){	
		if(triedClientNodes.length()!=0){
			//find if its already in triedClientNodes
			boolean isNodeNew = true;
			String nodeValue = selectedNode.getNodeValue();
			String[] tmpNodes = NGUtil.split(triedClientNodes.toString(),",");
			for(int i=0; i<tmpNodes.length; i++)
				if(tmpNodes[i].equals(nodeValue))
					isNodeNew = false;
			if(isNodeNew){
				triedClientNodes.append(",");	
				triedClientNodes.append(nodeValue);									
			}
		}else{		
			triedClientNodes.append(selectedNode.getNodeValue());	
		}
	}
	byte[] dgbuffer = new byte[20 + triedClientNodes.length()];

	dgbuffer[0] = 1;
	dgbuffer[1] = 3;
	
	if(lngh != null)
		rc = lngh.getDisconnectRC();
	
	String crc = "" + rc;
	String cid = "0000000000";
	NlsLcl.arraycopy(node.getNodeValue(),0,
					 dgbuffer,2,node.getNodeValue().length(),enc);
	NlsLcl.arraycopy(cid,
					 0,
					 dgbuffer,
					 10,
					 cid.length(),
					 enc);
	NlsLcl.arraycopy(crc,
					 0,
					 dgbuffer,
					 20-crc.length(),
					 crc.length(),
					 enc);
	if(triedClientNodes.length()>0)		
		NlsLcl.arraycopy(
						 triedClientNodes.toString(),
						 0,
				 		 dgbuffer,
				 	 	 20,
						 triedClientNodes.length(),
						 enc);

	try{
		client = new DatagramSocket();
	}catch(java.net.SocketException e){
		if(ibtrace.traceon)
			ibtrace.println(e);
		throw new NGException("Error creating socket: "+e.getMessage());
	}
	client.connect(iaHost, port);
	try{
		if(ibtrace.traceon){
			ibtrace.println("Sending datagram request");
			ibtrace.println("addres="+iaHost.toString());
			ibtrace.println("port="+port);
			ibtrace.printbytes(dgbuffer, enc, 0, dgbuffer.length);
		}
		udpOut = new DatagramPacket(dgbuffer,dgbuffer.length);
		client.send(udpOut);
	}catch(java.io.IOException e){
		String msg = "Error sending datagram (addres="+iaHost.toString()
					  	+" port=" + port + "): "+ e.getMessage();		
		if(ibtrace.traceon)
			ibtrace.println(msg);
		client.close();
		if(remoteclmhosts.size() ==0)
			throw new NGException(msg);		
		else 
			return getRemoteClusterNode(node);
	}	
	try{
		if(ibtrace.traceon)
			ibtrace.println("Setting timeout 10000");
		client.setSoTimeout(10000);
	}catch(java.net.SocketException e){
		String msg = "Error while setting timeout: "+e.getMessage();
		if(ibtrace.traceon)
			ibtrace.println(msg);
		client.close();
		if(remoteclmhosts.size() ==0)
			throw new NGException(msg);
		else
			return getRemoteClusterNode(node);
	}
	try{
		udpIn = new DatagramPacket(new byte[4098],4098);
		client.receive(udpIn);
	}catch(java.io.IOException e){
		String msg = "Error receiving datagram (addres="+iaHost.toString()
					 	+" port=" + port + "): "+ e.getMessage();		
		if(ibtrace.traceon)
			ibtrace.println(msg);
		client.close();
		if(remoteclmhosts.size() ==0)
			throw new NGException(msg);
		else
			return getRemoteClusterNode(node);
	}
	client.close();

	if(udpIn.getLength() < 11){
		String msg = "client node is not received from CLM";
		if(ibtrace.traceon)
			ibtrace.println(msg);
		if(remoteclmhosts.size() ==0)
			throw new NGException(msg);
		else
			return getRemoteClusterNode(node);
	}

	byte[] name 	= new byte[8];
	byte[] rawnode 	= new byte[udpIn.getLength() - 11];
	if(ibtrace.traceon){
		ibtrace.println("Datagram response received");
		ibtrace.printbytes(udpIn.getData(), enc, 0, udpIn.getData().length);
	}
	System.arraycopy(udpIn.getData(),2,name,0,8);
	String serverNode = NlsLcl.newString(name, enc).trim(); 
	if(serverNode.length() == 0)
		return null;
	if(ibtrace.traceon){
		ibtrace.println("Name buffer:");
		ibtrace.printbytes(name, enc, 0, name.length);
	}
	NGNode remoteNode = new NGNode("NODE");
	remoteNode.setNodeValue(serverNode);
	if(udpIn.getData()[10] > 0){			
	   remoteNode.cthoptions = 1;
	}else{
	   remoteNode.cthoptions = 0;			
	}
	System.arraycopy(udpIn.getData(),11,rawnode,0,rawnode.length);
	if(ibtrace.traceon){
		ibtrace.println("rawNode buffer:");
		ibtrace.printbytes(rawnode, enc, 0, rawnode.length);
	}
	String lines[] = NGUtil.split(NlsLcl.newString(rawnode, enc).trim(), "\n");
	for(int i=0; i<lines.length; i++){		   
	   remoteNode.addElement(lines[i]);
	}
	if(ibtrace.traceon)
		ibtrace.println("Returning remoteNode="+remoteNode);
	return remoteNode;
}
	
/**
 *
 * Determine type of protocol communication and create a comm class instance
 * If protocol not found or not supported, throws NGException.
 *
 *@access private 
 */
private void initCommLayer() throws NGException
{
	String protName =selectedNode.find("PROTOCOL");
	if(protName == null){
		if(ibtrace.traceon)
			ibtrace.println("ngxxj.NGSession.initCommLayer() "
					  		+"no PROTOCOL found in "
					  		+selectedNode.getNodeValue()
					  		+" node");
		throw new NGException("No communication protocol found.");
	}
	
	if(protName.equals("TCP")){//case-sensitive
		if(ibtrace.traceon)
			ibtrace.println("ngxxj.NGSession.initCommLayer() found"+
							" TCP protocol. Will be selected ngs.");
		protocol = TCP_PROTOCOL;
		
		//optional MAXWAIT; -1 when missing or not a number
		String maxVal = selectedNode.find("MAXWAIT");
		try{
			maxwait = Integer.parseInt( maxVal );
		}catch(NumberFormatException nfex){
			maxwait = -1;
		}
	} else{
		if(ibtrace.traceon)
			ibtrace.println("ngxxj.NGSession.initCommLayer(): "+ 
							protocol + "not supported yet");
		throw new NGException("Communication protocol not supported yet.");
	}

	switch(protocol){
		case  TCP_PROTOCOL:
			lngh = new ngs();
			break;
		default:
			throw new NGException("Invalid protocol.");
	}
} /*initCommLayer ( ) end */
	
/*
 * iwarsp -  Processes an authentication sequence if IWA
 * security is being applied to the connection. The authentication
 * sequence is concluded when a return message with a status of
 * authorized is received from the server.
 */
private int IWARsp()
throws NGException{
	boolean exchangeDone = false;
	int status = 0;
	byte[] nextToken = null;
	
	if(lngh.put(this, null /*crpBuf*/, 130 ) != 0){
		lngh.disconnect(this, 0, (byte)0 /*crpBuf*/);
		return 32007; 
	}
	cth_crp response=null;
	int result;
	do{
		int rc = lngh.get(this);
		if((rc & ~0x80) == 65536){
			cth_crp reply = new cth_crp(lngh.getData());		
			if(reply.secured){				
				if(reply.error != 0){
					lngh.disconnect(this, 0, (byte)1 /*crpBuf*/);
					switch(reply.error){
						case 1:
							if(ibtrace.traceon)			
								ibtrace.println("Server doesn't support "+
												"IWA protocol");
							return 32064;
						case 4:
							if(ibtrace.traceon)			
								ibtrace.println("Server denied access");
							return 32033;
						default:
							if(ibtrace.traceon)			
							ibtrace.println(
								"Server returned error "+reply.error+
								" in IWA protocol");
							return 32026;
					}// switch end
				}
			
				if(reply.crpBuf!= null && reply.crpBuf.length > 0){			
					nextToken = reply.getNextToken();				
					if(nextToken != null)
						exchangeDone= reply.isExchangeDone();
					else
						status = reply.getTokenError();
					if( reply.version != (byte)0x4c)				   			   
				   		exchangeDone = true;
			   	}else			
				//Authorized..
				exchangeDone = true;
			}
		
			if(exchangeDone && nextToken == null && !reply.waiting ){
				/* successfully completed */
				return (status == 0) ? 0 : 32033;
			}
		
			response = new cth_crp(!exchangeDone,
								   reply.secured, 
								   status /*error*/,
								   nextToken);
			rc = lngh.put(this, response.toByte(),
							   131072);
			if(rc != 0){
				lngh.disconnect(this, 0, (byte)0);
				return 32007;
			}
			
			if(response.error == 4)
				result = 32033;
			else if(response.error != 0)
				result = 32026;	
			else
				result = 0;
		
		}else{
			/*          
			 * Unexpected event: terminate the connection and report
			 * the server's disconnect code if the session was terminated.
			 */
			lngh.disconnect(this, 0, (byte)0 /*crpBuf*/);
			if((rc & ~0x80) == NGPacket.NG_DISC){			
				return lngh.getDisconnectRC();
			}
			return 32007;
		}	
	}while(result == 0 && !exchangeDone && response.secured);
	return result;
	}
	
	private int persistentRsp()
		throws NGException
	{		
		int rc = lngh.get(this);
		if((rc & 0x100) == 0){
			lngh.disconnect(this, 0, (byte)0);
			if((rc & NGPacket.NG_DISC) !=0){
				return lngh.getDisconnectRC();
			}		
			if(ibtrace.traceon)		
				ibtrace.println("ngxxj.NGSession.persistentRsp() invalid "+
								"event "+rc+" received");
			return 32007;
		}	
		return 0;
	}
	
	/**
	 * returns current server node
	 */
	public NGNode getNode(){
		return selectedNode;
	}
	
	/**
	 *helper class to keep buffer and type of message to be resend 
	 *when reconnecting to another server node.
	 *@access private
	 */
	private class NGMessage{
		private byte[] 	msgBuf;
		private int 	msgType;

		NGMessage(byte[] buf, int type){
			if(buf!=null){
				msgBuf = new byte[buf.length];
				System.arraycopy(buf,0,msgBuf,0,buf.length);
			}
			msgType = type;
		}
		public int getType(){return msgType;}
		
		public byte[] getBuffer(){ return msgBuf;}
	}
}
