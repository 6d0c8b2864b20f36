/*
 * Builds a client connection description from an NGNode whose named values (HOST, PORT, CLASS,
 * SECURITY and others) are read through find. The constructor fills the public fields, then
 * derives the HTTP port, the encryption level, the trusted header and the list of security modes.
 * The ver762 flag affects only parseSecurity, which maps SAPSSO, SERVICE_ACCOUNT and OBJECT to
 * different tokens for older or newer platforms. parseSecurity reads security_object set earlier
 * in the constructor and runs after parseServiceAccount, so a decodable SECURITY entry replaces
 * the userid, password and service_account that SERVICE_ACCOUNT set. addSecurity builds the list
 * and hasSecurity queries it.
 */
package ibi.ngxxj;

import ibi.trace.ibtrace;

public class NGParsed {

    // Separator between entries of the SECURITY value
    public static final String SECURITY_OBJECT_SEAPARTOR = ",";


    // COOKIE example
    // USER=HEADER:SAPUSR,HDR
    //
    // USER=COOKIE:SAPUSR,HDR
    //
    public static final String COOKIEPREFIX = "COOKIE:";
    public static final String HEADERPREFIX = "HEADER:";


    //
    // Information extracted from RPCE parameters
    //
    public String name=null;
    public String description="";
    public String host="";              //hostname
    public String http_port="";         //HTTP port (port + 1 if not specified)
    public String node_class="CLIENT";  // base class (CLIENT or SP or .. )
    public String port="";              //EDA port

    /**
     * Holds security modes in insertion order, with no case-insensitive duplicates; it stays null
     * until addSecurity runs, and hasSecurity then answers false.
     */
    private String[] seclist=null;  // security policy
    public String service_account=""; // service account
    public String security_ext=null; // name of external security
    public String security_object="";  //SECURITY_OBJECT
    public String trustedsource=""; // Trusted source
    public String trustheader=null; // Optional trusted header (used for SAPSSO)
    public String userid="";   //user id
    public String password=""; // its password
    public boolean ssl_protocol=false;  //Does this use HTTPS
    public boolean compression=false;   //active compression
    public String encryption;  //Encryption level

    public String lutpname=""; // server name of lutp server
    private boolean ver762=false;  // Is platform supporting SAPSSO2/SERVICE_ACCOUNT?

    /**
     * Leaves every field at its initial value, so seclist is null and hasSecurity returns false
     * for any mode.
     */
    public NGParsed(boolean ver762) {
        ibtrace.println("ver762 = "+ver762);
        this.ver762 = ver762;
    }

    public NGParsed(NGNode n,boolean ver762) {
        ibtrace.println("ver762 = "+ver762);
        this.ver762 = ver762;
        // A null node yields the same empty state as the one-argument constructor.
        if (n==null) return;
        name = n.getNodeValue();
        description = isNull(n.find("DESCRIPTION"));
        // parseClass also resets lutpname, which getFullName reads.
        parseClass(n);
        host = isNull(n.find("HOST"));
        // PORT must be set before HTTP_PORT is resolved, because getHTPPPort falls back to port +
        // 1. For example, with neither key present, port is "8100" and http_port is "8101"; a
        // non-numeric PORT makes http_port null.
        port = isNull(n.find("PORT"),"8100");
        http_port = isNull(n.find("HTTP_PORT"),getHTPPPort());                //http_port
        security_object= isNull(n.find("SECURITY_OBJECT"));
        String zipOn = n.find("COMPRESSION");
        // Only the exact value "1" turns compression on; any other value, or no value, leaves it
        // off.
        if (zipOn!=null && zipOn.equals("1")) compression=true;
        // The mere presence of HTTP_SSL enables HTTPS, whatever its value.
        if (n.find("HTTP_SSL")!=null)  ssl_protocol=true;
        String _enc;
        // An absent value or "0" maps to "NONE"; any other value is uppercased, e.g. "high"
        // becomes "HIGH".
        encryption = ((_enc=n.find("ENCRYPTION"))==null || _enc.equals("0"))?
               "NONE": _enc.toUpperCase();
        // Security parsing comes last because parseSecurity reads the security_object set above
        // and may overwrite the userid, password and service_account left by parseServiceAccount.
        parseTrustedSrc(n);
        parseServiceAccount(n);
        parseSecurity(n);
        // Ensures userid and password are non-null strings once a node has been parsed.
        if (userid==null) userid="";
        if (password==null) password="";
    }

    /**
     * ver762 is read only inside parseSecurity, which runs in the constructor, so calling this
     * afterwards leaves seclist and the chosen tokens unchanged.
     */
    public void useRelease762(boolean ver762) {
        this.ver762=ver762;
    }

    private void parseServiceAccount(NGNode n) {
        // service_account stays null when SERVICE_ACCOUNT is absent. A value that fails to decode
        // is kept as it is, and the NGException is dropped so construction continues.
        service_account = n.find("SERVICE_ACCOUNT");
        if (service_account!=null) {
            try {
                decodeUserPassword(service_account);
            } catch (NGException e) {};
        }

    }

    private void parseSecurity(NGNode n) {
        String s = n.find("SECURITY");
        boolean parsed=false;
        ibtrace.println("Parsing security="+s);
        // No SECURITY value means the only mode is DEFAULT.
        if (s==null) {
            addSecurity("DEFAULT");
            return;
        }

        // Entries are trimmed and matched case-insensitively. For example, "kerberos, SAPSSO" with
        // ver762 true gives seclist {KERBEROS, OBJECT} and security_object "HEADER:SAPSSO2"; with
        // ver762 false it gives {KERBEROS, SAPSSO}.
        String[] strArr  = s.split(SECURITY_OBJECT_SEAPARTOR);
        for(int i=0;i<strArr.length;i++) {
            String sec = strArr[i].trim();
            String token=null;
            parsed=false;
            ibtrace.println("Security token = "+sec);
            if (sec.equalsIgnoreCase("HTTPBASIC")) { token = "HTTPBASIC"; parsed=true; }
            else if (sec.equalsIgnoreCase("KERBEROS")) { token = "KERBEROS";parsed=true; }
            else if (sec.equalsIgnoreCase("TRUSTED")) { token = "TRUSTED";parsed=true; }
            else if (sec.equalsIgnoreCase("SAPSSO")) {
                token="SAPSSO";
                parsed=true;
                // Newer platforms express SAPSSO as an OBJECT mode whose object is the SAPSSO2
                // header, which overwrites any SECURITY_OBJECT value.
                if (ver762) {
                    token = "OBJECT";
                    security_object="HEADER:SAPSSO2";
                }
            }
            else if (sec.equalsIgnoreCase("SERVICE_ACCOUNT")) {
                token="SERVICE_ACCOUNT";
                parsed=true;
                // Kludge
                if (!ver762) {
                    token="EXPLICIT";  // Go through old code path
                }
            }
            else if (sec.equalsIgnoreCase("OBJECT")) {
                    token="OBJECT";
                    parsed=true;
                // Kludge - if version prior to 7.6.2
                // look for security object HEADER:SAPSSO2
                    if (!ver762 &&
                        (security_object!=null && security_object.equalsIgnoreCase("HEADER:SAPSSO2"))) {
                        token="SAPSSO";  // Older releases have SAPSSO
                    }

            }
            // An unrecognized entry is first treated as an encoded user/password pair. If it
            // decodes, it replaces service_account and adds SERVICE_ACCOUNT or EXPLICIT depending
            // on ver762; otherwise it becomes security_ext, and a later such entry replaces an
            // earlier one.
            if (!parsed) {  // Could be external security or user/password
                try {
                    decodeUserPassword(sec);
                    service_account=sec;
                    if  (ver762) {
                        token="SERVICE_ACCOUNT";

                    } else {
                        token="EXPLICIT";
                    }
                    addSecurity(token);

                } catch (NGException e) {
                    security_ext=sec;
                }

            
            } else {
                addSecurity(token);
            }

        }  //end for

        // Reached when every entry was taken as external security, so DEFAULT is still added.
        if (seclist==null) { // Didn't get any, so assume DEFAULT
            addSecurity("DEFAULT");
        }

    }

    private void parseTrustedSrc(NGNode n) {
        // The expected prefix depends on which key supplied the value: HEADER: for
        // SECURITY_TRUSTED_SOURCE, and HTTPHDR_ for the fallback key TRUST_ID_SRC.
        String hdr_pref="HEADER:";
        trustedsource = n.find("SECURITY_TRUSTED_SOURCE");
        if (trustedsource==null) {
            trustedsource = n.find("TRUST_ID_SRC");
            hdr_pref="HTTPHDR_";
            ibtrace.println("Setting trustedsource="+trustedsource);
        }
        
        if (trustedsource!=null) {
            String upper = trustedsource.toUpperCase();
            ibtrace.println("trustedsource="+upper+" prefix="+hdr_pref);
            // The prefix is compared on an uppercased copy, but the header name is cut from the
            // original, e.g. "header:MyHdr" gives trustheader "MyHdr". A value without the prefix
            // leaves trustheader null.
            if (upper.startsWith(hdr_pref)) {               
                trustheader=trustedsource.substring(hdr_pref.length());
                ibtrace.println("Setting trusted header:"+trustheader);
            }        
        } else {
            // When neither key is present, both fields become empty strings rather than null.
            trustedsource="";
            trustheader="";
        }

    }

    /**
     * Decrypts the value and splits it at commas into userid and password; a null result changes
     * nothing. A decoded text without a comma makes up[1] throw after userid is set, and that
     * case, like a decryption failure, surfaces as NGException.
     */
    private void decodeUserPassword(String serv_acct) throws NGException {
        try {
            String decoded = NGCrypt.decryptPasswordASCII(serv_acct);
            if (decoded!=null) {
                String up[] = NGUtil.split(decoded,",");
                userid=up[0];
                password=up[1];
            }
        } catch (Exception e) {
            ibtrace.println("Error decoding: "+serv_acct);
            throw new NGException(e.getMessage());
        }
    }
    /**
     * Returns substit only when s is null; an empty s is returned as it is.
     */
    private static String isNull(String s,String substit) {
        if (s!=null) return s;
        return substit;
    }
    private static String isNull(String s) {
        return isNull(s,"");
    }

    /**
     * Runs a case-insensitive linear search and returns false when nothing has been added.
     */
    public boolean hasSecurity(String which) {
        ibtrace.println("Check is security is set="+which);

        if (seclist==null) return false;

        for(int i=0;i<seclist.length;i++) {
            ibtrace.println("compare to "+seclist[i]);
            if (seclist[i].equalsIgnoreCase(which)) return true;
        }
        ibtrace.println("Nothing was found");
        return false;
    }
    /**
     * Grows the array by one copy per new mode, keeping insertion order; a mode already present in
     * any case is ignored.
     */
    private void addSecurity(String which) {
        if (hasSecurity(which)) return;
        
        ibtrace.println("Adding security="+which);
        if (seclist==null) {
            seclist = new String[1];
            seclist[0]=which;
        } else {
            String[] n = new String[seclist.length+1];
            for(int i=0;i < seclist.length;i++) n[i]=seclist[i];
            n[seclist.length]=which;
            seclist=n;
        }
    }



    /**
     * An explicit http_port wins. Otherwise the result is port + 1, "" when port is empty, and
     * null when port is not an integer.
     */
    public String getHTPPPort() {

        //
        // if port exists return that
        //
        if (http_port!=null && http_port.length()>0) return http_port;

        //
        // figure it out
        // if it not set, usually mean on port + 1
        //
        if (port==null || port.length()==0) return "";
        String httpPort=null;
        try {
            Integer p = new Integer(port);
            httpPort = new Integer(p.intValue()+1).toString();
        }
        catch (Exception _e) {
            ibtrace.println(_e);
            return null;
        }
        return httpPort;


    }

    //static method to parse objects of the form
    //prefix:vvvvv  return vvvvv
    public static String parseSecurityObject(String str,String prefix) {

        // Matches the prefix case-insensitively and returns the rest, e.g. ("cookie:SAPUSR",
        // COOKIEPREFIX) gives "SAPUSR". The result is null when str is shorter than the prefix or
        // starts with something else.
        if (str.length() < prefix.length() ) return null;
        if (str.substring(0,prefix.length()).equalsIgnoreCase(prefix))
            return str.substring(prefix.length());
        return null;

    }

    //
    // parse routed dispatch definition
    //
    public void parseClass(NGNode n) {
        // A CLASS of the form cls(name) splits into node_class and lutpname, e.g. "SP(LUTP1)"
        // gives "SP" and "LUTP1". Only a value without '(' is uppercased, and a missing ')' leaves
        // lutpname null.
        String _cls = n.find("CLASS");
        int i1;
        lutpname=null;
        if (_cls==null) {
            node_class="CLIENT";
        } else {
            if ( (i1=_cls.indexOf('(')) != -1) {
                node_class = _cls.substring(0,i1);
                String _name = _cls.substring(i1+1);
                if ( (i1=_name.indexOf(')')) != -1) {
                    lutpname=_name.substring(0,i1);
                }
            } else {
                node_class = _cls.toUpperCase();
            }
        }
    }

    /**
     * Appends the lutp server name in parentheses when parseClass found one.
     */
    public String getFullName() {
        if (lutpname!=null) return name+"("+lutpname+")";
        return name;
    }
    
    public String getHostOrNil() {
        return getStringOrNil(host);
    }
    public String getPortOrNil() {
        return getStringOrNil(port);
    }
    
    public String getNameOrNil() {
        return getStringOrNil(name);
    }

    /**
     * Treats null and the empty string alike and returns null for both.
     */
    public String getStringOrNil(String val) {
        if (val==null || val.equals("")) return null;
        return val;
    }
}
