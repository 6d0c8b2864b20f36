/*
 * Holds one client node entry of a config file and converts it to and from an NGNode. parseNode,
 * run by the two-argument constructor, reads the node's variables through find and decodes the
 * class and its parenthesised name, compression, encryption, connect limit, trusted source,
 * security list and encrypted credentials. saveToNode writes the fields back as elements, choosing
 * names and formats by sectype (VER761 or VER762). Setters may change fields between reading and
 * saving. saveToNode first calls setCredentials, which rebuilds service_account from userid and
 * password.
 */
package ibi.ngxxj;

import ibi.trace.ibtrace;

public class NGClientNode {
	//odin.cfg version
	public static final byte VER761 = 1;
	public static final byte VER762 = 2;
	//public constants
 	public static final String NGSEC_EXPLICIT ="EXPLICIT";
	public static final String NGSEC_DEFAULT="DEFAULT";
	public static final String NG_PAGE="PAGE";
	public static final String NG_CLIENT="CLIENT";
   	public static final String NGSEC_SECURITY="SECURITY";
   	public static final String NGSEC_HTTPBASIC="HTTPBASIC";
   	public static final String NGSEC_KERBEROS="KERBEROS";
   	public static final String NGSEC_SAPSSO="SAPSSO";
	public static final String NGSEC_TRUSTED="TRUSTED";
	public static final String NGSEC_SERVICE_ACCOUNT="SERVICE_ACCOUNT";
	public static final String NGSEC_OBJECT="OBJECT";
	
   	public static final String NGSEC_SECURITYOBJECT="SECURITY_OBJECT";
   	public static final String NGSEC_TRUSTEDSOURCE761="TRUST_ID_SRC";
   	public static final String NGSEC_TRUSTEDSOURCE762="SECURITY_TRUSTED_SOURCE";
	public static final String NGSEC_TRUSTEDPREFIX761="httphdr_";
	public static final String NGSEC_TRUSTEDPREFIX762="HEADER:";
	
	public static final String NG_PROTOCOL="PROTOCOL";
	public static final String NG_DESCRIPTION="DESCRIPTION";
	public static final String NG_CONNECT_LIMIT="CONNECT_LIMIT";
	public static final String NG_PORT="PORT";
	public static final String NG_HOST="HOST";
	public static final String NG_TARGET="TARGET";
	public static final String NG_CLASS="CLASS";
	public static final String NG_COMPRESSION="COMPRESSION";
	public static final String NG_HTTP_PORT="HTTP_PORT";
	public static final String NG_ENCRYPTION="ENCRYPTION";
	public static final String NG_REMOTE_CLM_HOST="REMOTE_CLM_HOST";
	public static final String NG_REMOTE_CLM_PORT="REMOTE_CLM_PORT";
	public static final String NG_PASSWORD="PASSWORD";
	public static final String NG_USERID="user";
	public static final String NG_NODE="NODE";
	public static final String NG_VERSION="VERSION";
	
	public static final String client_types[]={"CLUSTER","CLM","CLIENT"};
	/**
	 * Chooses the security name list, the trusted-source variable name and the rules for writing
	 * SECURITY; both constructors overwrite this default.
	 */
	private byte sectype=VER761;
	//security list
    private static final String[] security_list_761= {"HTTPBASIC","KERBEROS","SAPSSO","TRUSTED","EXPLICIT"};
	private static final String[] security_list_762={"HTTPBASIC","KERBEROS","SAPSSO","TRUSTED","SERVICE_ACCOUNT","OBJECT"};
	//X-variables
	private String NODE;
    private String PROTOCOL;
	private String LUTPNAME; // from CLASS=PTR31(CAC31),...
	private boolean COMPRESSION;
	/**
	 * -1 means no CONNECT_LIMIT was given, and saveToNode then leaves it out.
	 */
	private int CONNECT_LIMIT=-1;
	private String host;
	private String node_class;
	private String port;
	//SHIELD: the http port
	private String http_port;
	private String security_ext; //encrypted SECURITY=EXPLICIT user/password
	/**
	 * "NONE" means no encryption, and saveToNode writes ENCRYPTION only when the value differs
	 * from it.
	 */
	private String ENCRYPTION="NONE"; //encryption
	//the description
	private String description;
	//user
	private String userid;
	private String password;
	//the trust_id_source
	private String trust_id_src, trust_header;
	//explicitly separated
	private String[] security;
	private String security_object;
	private String service_account;
	
	/**
	 * Any sectype other than VER762 falls back to the 761 list.
	 */
	public String[] getSecurityList()
	{
		if(sectype==VER762)
	    	return security_list_762;
		return security_list_761;
	}

	public NGClientNode(byte sectype)
	{
		this.sectype=sectype;
	}
	public NGClientNode(NGNode ngnode,byte sectype) throws NGException
	{
		// sectype must be set before parseNode, because security decoding and the SAPSSO handling
		// depend on it.
		this(sectype);
		parseNode(ngnode);
	}
	private void parseNode(NGNode a_node) throws NGException
	{
    	boolean a_compress;
    	String encryption;
    	String connectLimit;
		int limit;
    	String single_xvar;
    	String all_security;

    	String lutpName = null;
    	NODE=a_node.getNodeValue();
        ibtrace.println("Found NODE="+NODE);
    	// Only NODE has been assigned when this throws, so a missing node name aborts
    	// construction.
    	if(NODE==null) throw new NGException("No node name");
		//Protocol
	    PROTOCOL=a_node.find("PROTOCOL");
		//single sign-on
		trust_id_src=a_node.find(NGSEC_TRUSTEDSOURCE762);
        ibtrace.println("Found "+NGSEC_TRUSTEDSOURCE762+"="+trust_id_src);
		// The 762 variable name takes precedence, and the 761 name is read only when it is absent.
		if(trust_id_src==null)
		{
			trust_id_src=a_node.find(NGSEC_TRUSTEDSOURCE761);
	        ibtrace.println("Found "+NGSEC_TRUSTEDSOURCE761+"="+trust_id_src);
		}
		trust_header=null;
		/* the trusted source may name an HTTP header */
		if(trust_id_src!=null)
		{
			// The header name is what follows either prefix: "HEADER:X-User" and "httphdr_X-User"
			// both give "X-User". Any other value leaves trust_header null.
			if(trust_id_src.startsWith(NGSEC_TRUSTEDPREFIX762))
				trust_header=trust_id_src.substring(NGSEC_TRUSTEDPREFIX762.length());
			else if(trust_id_src.startsWith(NGSEC_TRUSTEDPREFIX761))
				trust_header=trust_id_src.substring(NGSEC_TRUSTEDPREFIX761.length());
		}
        ibtrace.println("Found trust_header="+trust_header);
		//now process the port
		port=a_node.find(NG_PORT);
        ibtrace.println("Found PORT="+port);
		http_port=a_node.find(NG_HTTP_PORT);
        ibtrace.println("Found HTTP_PORT="+http_port);
	    host = a_node.find(NG_HOST);
        ibtrace.println("Found HOST="+host);
		//class=RPC_SRV
		node_class=a_node.find(NG_CLASS);
        ibtrace.println("Found CLASS="+node_class);
		// For CLASS "PTR31(CAC31)", i2 is 5, so lutpName becomes "CAC31" and node_class "PTR31".
		// Without '(' both stay as read and LUTPNAME stays null.
		int i2=(node_class==null ? -1 : node_class.indexOf('('));
		if(i2 !=-1)
			lutpName=node_class.substring(i2+1, node_class.indexOf(')'));
		if(i2 !=-1) node_class=node_class.substring(0, i2);
		if(lutpName!=null)	LUTPNAME=lutpName;
		//compression
		all_security=a_node.find(NG_COMPRESSION);
        ibtrace.println("Found COMPRESSION="+all_security);
        a_compress=false;
		if(all_security != null)
		{
			if(all_security.equals("1"))
				a_compress=true;
		}
		else a_compress=false;
		COMPRESSION=a_compress;
        ibtrace.println("Decoded COMPRESSION="+a_compress);
		encryption=a_node.find(NG_ENCRYPTION);
		// Null or "0" means "NONE"; any other value is upper-cased, so "aes" is stored as "AES".
		if(encryption!=null && !encryption.equals("0"))
			ENCRYPTION=encryption.toUpperCase();
		else
			ENCRYPTION="NONE";
        ibtrace.println("Found ENCRYPTION="+encryption);
        ibtrace.println("Decoded ENCRYPTION="+ENCRYPTION);
		connectLimit=a_node.find(NG_CONNECT_LIMIT);
		if(connectLimit!= null)
		{
			// A non-numeric limit throws NumberFormatException out of the constructor rather than
			// NGException.
			limit= (new Integer(connectLimit)).intValue();
			CONNECT_LIMIT=limit;
		}
		else CONNECT_LIMIT=-1;
        ibtrace.println("Found CONNECT_LIMIT="+CONNECT_LIMIT);
		//description
		description=a_node.find(NG_DESCRIPTION);
        ibtrace.println("Found DESCRIPTION="+description);
		// Without a SECURITY variable, security stays null.
		all_security=a_node.find(NGSEC_SECURITY);
		if(all_security!=null)
		{
			//decode it. Will be compatible with 7.6.1 ones
			decodeSecurity(all_security);
		}
		if(ibtrace.isTraceOn())
		{
			ibtrace.println("Found SECURITY="+all_security);
			ibtrace.println("Decoded SECURITY="+NGUtil.join(security,","));
		}
		//the security object
		security_object=a_node.find(NGSEC_SECURITYOBJECT);
        ibtrace.println("Found SECURITY_OBJECT="+security_object);
		// In 762 mode SAPSSO without an explicit object gets the header object "HEADER:SAPSSO2".
		// This check must run before SAPSSO is replaced by OBJECT below.
		if(security_object==null && hasSecurity(NGSEC_SAPSSO) && sectype==VER762)
		{
			//the default object for SAPSSO
			security_object="HEADER:"+"SAPSSO2";
		}
		ibtrace.println("Decoded SECURITY_OBJECT="+security_object);
		//now process the account
		single_xvar=a_node.find(NGSEC_SERVICE_ACCOUNT);
        ibtrace.println("Found SERVICE_ACCOUNT="+single_xvar);
		// The SERVICE_ACCOUNT value is an encrypted credential string, and decodeUserPassword
		// fills userid and password from it.
		if(single_xvar!=null)
		{
			//service account is the X-var
			service_account=single_xvar;
			//explicitly separated
			decodeUserPassword(service_account);
		}
		// In 762 mode SAPSSO is stored in the list as OBJECT, with its details carried by
		// security_object.
		if(hasSecurity(NGSEC_SAPSSO) && sectype==VER762)
		{
			//change the security object
			security=NGUtil.remove(security,NGSEC_SAPSSO);
			security=NGUtil.smartappend(security, NGSEC_OBJECT);
		}
	}
	//
	//saveToNode
	//save the values to the node
	//
	public NGNode saveToNode(NGNode nonode) throws NGException
	{
		if(nonode==null && NODE==null)
			throw new NGException("No node name specified");
		if(nonode==null)
			nonode=new NGNode(NG_NODE, NODE);
		else if(!NODE.equals(nonode.getNodeValue()))
			throw new NGException("Can not update node name for existing node");
		//update service account
		setCredentials();
		if(description!=null)
			nonode.addElement(NG_DESCRIPTION, description);
		if(PROTOCOL!=null)
			nonode.addElement(NG_PROTOCOL, PROTOCOL);

		if(port!=null) nonode.addElement(NG_PORT,port);
		if(http_port !=null) nonode.addElement(NG_HTTP_PORT, http_port);
		if(host!=null) nonode.addElement(NG_HOST, host);
		if(COMPRESSION) nonode.addElement(NG_COMPRESSION, "1");
		if(!ENCRYPTION.equals("NONE")) nonode.addElement(NG_ENCRYPTION, ENCRYPTION);

		if(CONNECT_LIMIT!=-1)
			nonode.addElement(NG_CONNECT_LIMIT, (new Integer(CONNECT_LIMIT)).toString());

		if(node_class!=null)
		{
			if(LUTPNAME!=null)
				nonode.addElement(NG_CLASS,node_class+"("+LUTPNAME+")");
			else
				nonode.addElement(NG_CLASS, node_class);
		}
		// Both variable names are accepted on reading, but only the one matching sectype is
		// written.
		if(trust_id_src!=null)
		{
			//generate as a one X-var
			if(sectype==VER761)
				nonode.addElement(NGSEC_TRUSTEDSOURCE761, trust_id_src);
			else //762
				nonode.addElement(NGSEC_TRUSTEDSOURCE762, trust_id_src);
		}
		if(security!=null && security.length>0)
		{
			// 761 mode allows a single entry. EXPLICIT is written as the encrypted credentials
			// themselves: service_account if set, otherwise the undecodable raw security_ext.
			if(sectype==VER761)
			{
				if(security.length>1) 
					throw new NGException("Multiple security is not allowed in 761 mode");
				if(security[0].equals(NGSEC_EXPLICIT))
				{
					if(service_account!=null)
						nonode.addElement(NGSEC_SECURITY, service_account);
					else if(security_ext!=null)
						nonode.addElement(NGSEC_SECURITY, security_ext);
				}
				else
					nonode.addElement(NGSEC_SECURITY, security[0]);
					
			}
			else
			{
				// 762 writes the whole list, for example {"TRUSTED","OBJECT"} becomes
				// "TRUSTED,OBJECT".
				nonode.addElement(NGSEC_SECURITY, NGUtil.join(security,","));
			}
		}
		//end security scan
		//now, another service account for version 762->service_account,security_object
		if(sectype==VER762)
		{
			if(service_account!=null)
				nonode.addElement(NGSEC_SERVICE_ACCOUNT, service_account);
			if(security_object!=null)
				nonode.addElement(NGSEC_SECURITYOBJECT, security_object);
		}
		return (nonode);
	}//end saveToNode
	//
	//setCredentials
	//
	public void setCredentials()
	{
		byte encPassword[];
		try
		{
			if(password==null)
				encPassword=NGCrypt.encryptPasswordASCII(userid.getBytes());
			else
				encPassword=NGCrypt.encryptPasswordASCII((userid+","+password).getBytes());
			service_account=new String(encPassword,"ascii");
		}
		catch(Exception e)
		{
			ibtrace.println(e);
		}
	}
	/**
	 * On success, userid and password come from the comma-separated decrypted text and
	 * service_account keeps the encrypted input. On any exception the raw value goes to
	 * security_ext instead.
	 */
	private void decodeUserPassword(String security) 
	{
		try 
		{
			String decrypted=NGCrypt.decryptPasswordASCII(security);
			String[] fields;
			
			if(decrypted!=null)
			{
				fields=NGUtil.split(decrypted, ",");
				userid=fields[0];
				password=fields[1];
			}
			service_account=security;
		}
		catch (Exception e) 
		{
			security_ext=security;
			ibtrace.println("Error decoding: "+security);
			ibtrace.println(e);
			return;
		}
	}

	//
	private void decodeSecurity(String sec) throws NGException
	{
		ibtrace.println("Decode security version="+sectype);
		//	Now process the security
		security=decodeMultipleName(sec, getSecurityList());
		if(sectype==VER761 && security[0]==NGClientNode.NGSEC_EXPLICIT)
			decodeUserPassword(sec);
		if(sectype==VER762)
		{
			//Single security in 762
			if(security.length>1)
				throw new NGException("Multiple security in odin.cfg");
			if(security[0]==NGClientNode.NGSEC_EXPLICIT) //only
			{	
				decodeUserPassword(sec);
				// replace it back
				security[0]=NGClientNode.NGSEC_SERVICE_ACCOUNT;
			}
		}
	}
	public String[] getSecurity()
	{
		return security;
	}
	public String getSecurityObject()
	{
		return security_object;
	}
	public boolean hasSecurity(String name)
	{
		if(ibtrace.isTraceOn())
		{
			ibtrace.println("Checking security "+name);
			ibtrace.println("Security in the node="+NGUtil.join(security,","));
		}
		return NGUtil.exists(security, name);	
	}
	public String getTrustIdSrc()
	{
		return trust_id_src;
	}
	public String getPort()
	{
		return port;
	}
	public String getTrustHeader()
	{
		return trust_header;
	}
	public String getDescription()
	{
		return description;
	}
	//SHIELD: the HTTP port
	public String getHTTPPort()
	{
		if(http_port!=null)
			return http_port;
		try
		{
			Integer node_port=Integer.valueOf(port);
			Integer httpPort=Integer.valueOf((node_port.intValue()+1));
			return httpPort.toString();	
		}
		catch(Exception e)
		{
			ibtrace.println(e);
		}
		return null;
	}
	public String getSecurityExt()
	{
		return security_ext;
	}
	public String getServiceAcct() {
		return service_account;
	}
	public String getHost() {
		return host;
	}
	public String getNodeClass() {
		return node_class;
	}
	public String getUserID()
	{
		return userid;
	}
	public String getPassword()
	{
		return password;
	}
	public String getEncryption()
	{
		return ENCRYPTION;
	}
	//
	//decode
	//decode a single value
	//
	public static String decodeSingleName(String one_sec,String[] list)
	{
		byte i;
		for(i=0;i<list.length;i++)
		{
			if(one_sec.equalsIgnoreCase(list[i]))
			{
				return list[i];
			}
		}
		return null;
	}
	//
	//decode a comma delimited list
	public static String[] decodeMultipleName(String security_list,String[] client_security)
	{
		String[] security_arrays=security_list.split(",");
		//look up in the security arrays
		String[] new_list=null;
		String one_sec;
		byte i;
		for(i=0;i<security_arrays.length;i++)
		{
			one_sec=decodeSingleName(security_arrays[i],client_security);
			if(one_sec !=null)
				new_list=NGUtil.smartappend(new_list, one_sec);
			else //use explicit mode
				new_list=NGUtil.smartappend(new_list,NGSEC_EXPLICIT);	
		}
		return new_list;
	}
	//
	public void setUserID(String userid)
	{
		this.userid=userid;
	}
	public String getNode()
	{
		return NODE;
	}
	public void setNode(String node)
	{
		this.NODE=node;
	}
	public void setProtocol(String prot)
	{
		PROTOCOL=prot;
	}
	public void setHost(String host)
	{
		this.host=host;
	}
	public void setClass(String nodeclass)
	{
		this.node_class=nodeclass;
	}
	public void setPort(String port)
	{
		this.port=port;
	}
	public void setHTTPPort(String http_port)
	{
		this.http_port=http_port;
	}
	public String getLutpname() {
		return LUTPNAME;
	}
	public boolean getCompression() {
		return COMPRESSION;
	}

	public void setTrustIdSrc(String trust)
	{
		this.trust_id_src=trust;
	}
	public void setDescription(String desc)
	{
		this.description=desc;
	}
	public void setPassword(String pwd)
	{
		this.password=pwd;
	}
	public String getServiceAccount()
	{
		return service_account;
	}
	/**
	 * @return the sectype
	 */
	public byte getSecType() {
		return sectype;
	}

}
