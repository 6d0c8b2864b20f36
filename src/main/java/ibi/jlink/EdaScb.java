package ibi.jlink;

import ibi.edautil.EdaCfg;
import ibi.trace.ibtrace;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <P>
 * The <code>EdaScb</code> class manages a connection between Java and a database
 * server. This class parallels the JDBC Connect class.
 * </P>
 * 
 * @see EdaStatement
 * 
 */
public class EdaScb {
    /**
       * The EdaEid instance corresponding to this Scb.  An Eid maintains
       * all the connection and configuration information.  It is best thought
       * of as a manager class.
       *
       */
   protected EdaEid eid;

   /**
    * My identifier, for trace.
    */
   int myId;

   /**
    * The engine number to which this connection points.
    */
   int engineNumber;

   /**
    * Holds the last engine number used.
    */
   int lastEngine = 0;

   /**
    * Counter to created titles for statements.
    */
   protected int countStatement = 0;

   /**
    * Set of defined statement classes.
    */
   protected final Vector statements = new Vector(2);

   /**
    * Flag to indicate commit on statement ends.
    */
   boolean fAutoCommit = true;

   /**
    * Current setting for multiple row fetch.
    */
   int currentSlim = 0;

   /**
    * Trace identifier text for the corresponding client connection object.
    */
   String iAm;

   protected String serverName;
   protected String userId;
   protected String password;
   protected String protocol;

   /**
    * The PCB <code>EdaPcb</code> instance that manages the connection to the server.
    *
    */
   protected EdaPcb pcb;

   /**
    * Indicates whether the current SCB instance is connected to a back end server.
    */
   protected boolean isConnected = false;

   private int codePage = 437; // default code page

   /**
    * Indicator to enable extended security.
    */
   boolean extendSec = false;

   /* ===========================================================================================================
    * 
    * EdaScb() - constructor
    */
   /**
    * Constructs the connection management class that oversees the work of
    * communicating with a back end server.
    *
    * This calls defines a connection to the back end server which must be open before
    * an {@link EdaStatement} is created.
    *
    *
    * @throws EdaException [-1] A null eid was presented.
    *
    * @see EdaEid
    *
    */
   public EdaScb(EdaEid eid) throws EdaException {
      this.eid = eid;
      if (eid==null) {
         throw new EdaException(Eda.INVALID_EID, "null eid");
      }
      this.myId = eid.countScb++;
      this.iAm = this.getClass().getName() + ": Scb"+myId+".";
      this.engineNumber = eid.getDefaultEngine();
   }
   /* ===========================================================================================================
    * 
    * destroyStatement() - destroy statement object
    */
   protected final void destroyStatement(EdaStatement s) throws EdaException {
      if (!statements.removeElement(s)) {
         throw new EdaException(Eda.INVALID_SID,"Statement not recorded: "+s.toString());
      }
   }
   /* ===========================================================================================================
    * 
    * drainAllStatements() - drain all statements
    */
   protected final void drainAllStatements() throws EdaException {
      for (int i=0; i<statements.size(); i++) {
         ((EdaStatement)statements.elementAt(i)).ResetThisStatement();
      }
   }
   /* ===========================================================================================================
    * 
    * getAlias() - return alias string
    */
   private final String getAlias(String n) {
      final String[] alias = {
            "PASSWORD", "PSWD",
            "PWD", "PSWD",
            "USERID", "USER",
            "UID", "USER",
            "SRV", "SERVER",
            null
      };
      for (int i=0; alias[i] != null; i += 2) {
         if (n.equalsIgnoreCase(alias[i])) {
            return alias[i+1];
         }
      }
      return n.toUpperCase();
   }
   /**
     * Gets the state of the auto commit indicator.
     *
     * @return the state of the auto commit indicator.
     *
     * @see #setAutoCommit(boolean)
     */
   public final boolean getAutoCommit() {
      return fAutoCommit;
   }
   /* ===========================================================================================================
    * 
    * HashCombo() - create hash table
    */
   protected final Hashtable HashCombo(Hashtable production,
         Hashtable augment) {
      int leng;
      if (production==null && augment==null) {
         return null;
      }
      if (production==null) {
         leng = 0;
      } else {
         leng = production.size();
      }
      if (augment!=null) {
         leng += augment.size();
      }
      Hashtable joinedResult = new Hashtable(leng);
      String n,v;
      if (production!=null) {
         Enumeration e = production.keys();
         while (e.hasMoreElements()) {
            n = (String)e.nextElement();
            v = (String)production.get(n);
            joinedResult.put(getAlias(n),v);
         }
      }
      if (augment!=null) {
         Enumeration e = augment.keys();
         while (e.hasMoreElements()) {
            n = (String)e.nextElement();
            v = (String)augment.get(n);
            n = getAlias(n);
            if (!joinedResult.containsKey(n)) {
               joinedResult.put(n, v);
            }
         }
      }
      return joinedResult;
   }
   /**
     * Sets the indicator for committing after every statement.
     *
     * @param state true enables commits after every statement, false disables this feature.
     *
     * @see #getAutoCommit()
     */
   public final void setAutoCommit(boolean state) {
      this.fAutoCommit = state;
   }
   /**
    * Sets the engine number for the current connection.
    *
    * @param engine An engine number.
    *
    * @see EdaEid
    */
   public final void setEngine(int engine) throws EdaException {
      if ((engine < 0) || (engine > EdaProtocol.EDA_VAR_ENGINE_MAX)) {
         throw new EdaException(new SQLException("Invalid engine number"));
      }
      this.engineNumber = engine;
   }
   /**
    * Commits the work in the current unit of work.
    *
    */
   public void commit() throws EdaException {
      if (eid.fTrace) {
         eid.traceEntry(iAm+"commit()");
      }
      pcb.commit();
      if (eid.fTrace) {
         eid.traceExit(iAm+"commit");
      }
   }
   /* ===========================================================================================================
    * 
    * connect() - execute connect to DBMS
    */
   public void connect(String serverId,
         String userId,
         String password) throws EdaException {
      if (eid.fTrace) {
         eid.traceEntry(iAm+"connect("+serverId+","+userId+",***);");
      }
      Hashtable inHash = new Hashtable(8);
      inHash.put("SERVER", serverId);
      if (userId != null && userId.length() > 0) {
         inHash.put("USER", userId);
      }
      if (password != null && password.length() > 0) {
         inHash.put("PSWD", password);
      }
      connect(inHash, serverId, userId, password);
      if (eid.fTrace) {
         eid.traceExit(iAm+"connect");
      }
   }
   /* ===========================================================================================================
    * 
    * connect() - execute connect to DBMS
    */
   public void connect(String url,
         String serverId,
         String userId,
         String password) throws EdaException {
      if (eid.fTrace) {
         eid.traceEntry(iAm+"connect("+url);
      }

      Hashtable inHash = new Hashtable(8);
      if (serverId != null) {
         inHash.put("SERVER", serverId);
      }
      if (userId != null) {
         inHash.put("USER", userId);
      }
      if (password != null) {
         inHash.put("PSWD", password);
      }
      connect(inHash, url, serverId, userId, password);
      if (eid.fTrace) {
         eid.traceExit(iAm+"connect");
      }
   }
   /* ===========================================================================================================
    * 
    * connect() - execute connect to DBMS
    */
   public void connect(java.util.Hashtable props,
         String serverName, 
         String userId,
         String password) throws EdaException  {
      String service = null;
      String codePageIn = null;

      if ((service = (String)props.get("SERVICE"))!= null) {
         props.put("PORT", service);
      }

      if ((codePageIn = (String)props.get("CODE_PAGE"))!= null) {
         props.put("CODEPAGE", codePageIn);
      }
      if (eid.fTrace) {
         Hashtable shown = HashCombo(props, null);   // a copy, its password keys joined under PSWD
         if (shown.get("PSWD") != null) {
            shown.put("PSWD", "***");
         }
         eid.traceEntry(iAm+"connect(["+shown+"],"+serverName+","+userId+",***)");
      }
      //      Looks like we are already connected
      if (this.isConnected) {
         throw new EdaException(Eda.INVALID_OPERATION, "Scb already connected");
      }

      //      Use the ID and pswd if passed
      if (userId == null) {
         userId = (String)props.get("USER");
      }
      if (userId == null) userId = "";

      if (password == null) {
         password = (String)props.get("PSWD");
      }
      if (password == null) password = "";

      this.serverName = serverName;
      this.userId = userId;
      this.password = password;

      // multiple try
      //      There are three variables which we use for holding server names and properties:
      //          serverName refers to a client supplied server name.
      //          cfgNodeInfo refers to a node being used by the client to accomplish the connection.
      //          connectNodeInfo is a merge of the client's info over the protected info and defaults.

      Hashtable cfgNodeInfo = null;
      Hashtable connectNodeInfo;

      //      Use the SERVER if passed
      if (serverName == null && props != null) {
         serverName = (String)props.get("SERVER");
      }

      if (serverName == null) {
         throw new EdaException (Eda.BAD_PARM_VAL, 31,
               null, "00000", "Missing server name");
      }

      synchronized (eid) {
         while(pcb==null) {
            //             First look for an existing PCB for this server.

            pcb = eid.locatePcb(this,serverName);

            if (pcb == null) {
               //           The next step is to get the cfg file information attached to the node.  This information is
               //              used only to correct deficiencies in the input parameters.  Client values supercede.
               if (props.get("CFG") != null) {
                  eid.setConfig((String)props.get("CFG"),(String)props.get("CFG_CODEPAGE"));
               }
               EdaCfg cfg = eid.getConfig();
               if (cfg!=null) {
                  cfgNodeInfo = cfg.getNodeSettings(serverName);

                  if (cfgNodeInfo==null) {
                     if (eid.fTrace) {
                        String message = "No config file information available for node "+serverName;
                        eid.trace(3, message);
                     }
                  }
               }
               //           Mix in client values over the configuration values and session and properties, to decide the
               //                 final connection values.
               Hashtable polished1 = HashCombo(props, cfgNodeInfo);
               if (cfg != null) {
                  connectNodeInfo = HashCombo(polished1, cfg.getGlobal());
               } else {
                  connectNodeInfo = polished1;
               }

               if (connectNodeInfo == null) {
                  throw new EdaException(Eda.BAD_PARM_VAL, 31, null,
                        "00000", "Insufficient info to make connections");
               }

               //           Apply the EDA parameters from the merged connection values.
               getEdaParameters(props, connectNodeInfo);
               //           The configuration supplies the user and password the client left out.
               if (userId.length() == 0 && connectNodeInfo.get("USER") != null) {
                  this.userId = userId = (String)connectNodeInfo.get("USER");
               }
               if (password.length() == 0 && connectNodeInfo.get("PSWD") != null) {
                  this.password = password = (String)connectNodeInfo.get("PSWD");
               }

               if ( (connectNodeInfo.get("CLASS") != null)
                     &&(((String)connectNodeInfo.get("CLASS")).equalsIgnoreCase("CLUSTER")) ) {
                  //      Cluster part.  Need to pick a random server among the list of servers from alternate property
                  Vector v = new Vector();
                  String alt = (String) connectNodeInfo.get("ALTERNATE");
                  if (alt == null) {
                     throw new EdaException (Eda.BAD_PARM_VAL, 1, null,
                           "00000", "missing alternate property in cluster node");
                  } else {
                     StringTokenizer st = new StringTokenizer(alt, "(), ");
                     int count = st.countTokens();
                     if (count > 0) {
                        while (st.hasMoreTokens()) {
                           v.addElement(st.nextToken());
                        }
                     } else {
                        throw new EdaException (Eda.BAD_PARM_VAL, 1, null,
                              "00000", "missing alternate property in cluster node");
                     }
                  }
                  // attempt to connect to them, random order etc.; a member has its own CLASS (CLIENT by default)
                  connectNodeInfo.remove("CLASS");
                  Random ran = null;
                  String escapeClause = null;

                  while (v.size() > 0) {
                     ran = new Random();
                     int val = ran.nextInt(v.size()); // get a random number

                     String alternate = (String)v.elementAt(val);
                     v.remove(val);

                     if (cfg == null) {
                        throw new EdaException(Eda.BAD_PARM_VAL, 1, null, "00000", "no ALTERNATE server's information");
                     }
                     cfgNodeInfo = cfg.getNodeSettings(alternate);

                     if (cfgNodeInfo == null || cfgNodeInfo.size() == 0) {
                        throw new EdaException (Eda.INVALID_SERVER, 31, null,
                              "00000", "Insufficient info to make alternate connections for "+alternate);
                     }
                     cfgNodeInfo.put("SERVER", alternate);

                     Hashtable temp = HashCombo(cfgNodeInfo, connectNodeInfo);
                     if (temp == null) {
                        throw new EdaException(Eda.BAD_PARM_VAL, 31,
                              null, "00000", "Insufficient info to make alternate connections");
                     }

                     try {
                        pcb = new EdaPcb (null, this, eid, temp, alternate,
                              userId, password, codePage);
                        if (eid.fTrace) {
                           eid.trace(3, "Connected to "+alternate+
                                 " in cluster node of "+serverName);
                        }
                        break;
                     } catch (EdaException ej) {
                        if ( (ej.getStatus() == Eda.CONNECT_ERROR)||
                              (ej.getStatus() == Eda.RESOURCE_LIMIT) ) {
                           // we keep trying others
                           continue;
                        } else {
                           // this is non-connection problem i.e., real problem
                           throw (ej);
                        }
                     }

                  }   // end of while for trying each server

                  if (pcb == null) {
                     throw new EdaException (Eda.CONNECT_ERROR, 31,
                           null, "00000", "None of the servers in the cluster available");
                  }
               } else {
                  eid.trace(3,iAm+"Attempt to connected to "+serverName);
                  try {
                     pcb = new EdaPcb (null, this, eid, connectNodeInfo, serverName,
                           userId, password, codePage);
                     eid.trace(3,iAm+"Connected to "+serverName);
                  } catch (EdaException ej) {
                     eid.trace(3,"Failed connecting to "+serverName);
                     getEdaParameters(props, connectNodeInfo);
                     String secondChance = (String)connectNodeInfo.get("ALTERNATE");
                     StringTokenizer alternates = new StringTokenizer(secondChance == null ? "" : secondChance, "(), ");
                     if (!alternates.hasMoreTokens() || cfg == null) {
                        throw ej;   // noplace else to go: no alternate, or no config to find one in
                     }
                     secondChance = alternates.nextToken();
                     eid.trace(3,"Attempting to connect to alternate "+secondChance);
                     cfgNodeInfo = cfg.getNodeSettings(secondChance);
                     if (cfgNodeInfo == null || cfgNodeInfo.size() == 0) {
                        throw new EdaException (Eda.INVALID_SERVER, 31,
                              null, "00000", "Insufficient info to make alternate connections for "+secondChance);
                     }
                     cfgNodeInfo.put("SERVER",secondChance);
                     // the alternates not yet tried (the rest of the list)
                     cfgNodeInfo.put("ALTERNATE", alternates.hasMoreTokens() ? alternates.nextToken("") : "");
                     Hashtable temp = HashCombo(cfgNodeInfo, connectNodeInfo);
                     if (temp==null) {
                        throw new EdaException(Eda.BAD_PARM_VAL, 31, null, "00000", "Insufficient info to make alternate connections");
                     }
                     serverName = secondChance;
                     props = temp;
                  }  
               }   
            }   
         }   
      }   

      this.isConnected = true;

      if (eid.fTrace) {
         eid.traceExit(iAm+"connect");
      }
   }

   /* ===========================================================================================================
    * 
    * connect() - execute connect to DBMS
    */
   public void connect(java.util.Hashtable props,
            String url,
            String serverName,
            String userId,
            String password) throws EdaException  {
         if (eid.tracelevel[4]) {
            String nam = getClass().getName() + ":connect () ";
            eid.trace(4, nam + "url=" + url);
            eid.trace(4, nam + "serverNameIn=" + serverName);
            eid.trace(4, nam + "userIdIn=" + userId);
         }
         if (eid.fTrace) {
            Hashtable shown = HashCombo(props, null);   // a copy, its password keys joined under PSWD
            if (shown.get("PSWD") != null) {
               shown.put("PSWD", "???");
            }
            eid.traceEntry(iAm+"connect("+shown+","+url+","+serverName+","+userId+",???)");
         }
         Hashtable urlProps;
         if (url == null || (urlProps = eid.parseURL(url)) == null) {
            throw new EdaException(
                  Eda.BAD_PARM_VAL, 31, null, "00000", "Invalid URL");
         }

         Hashtable nProps = HashCombo(urlProps, props);

         String ns = (String)nProps.get("SERVER");
         String us = (String)nProps.get("USER");
         String ps = (String)nProps.get("PSWD");
         this.serverName = ns == null ? serverName : ns;
         this.userId = us == null ? userId : us;
         this.password = ps == null ? password : ps;

         connect(nProps, this.serverName, this.userId, this.password);

         pcb.setURL(url);

         if (eid.fTrace)
            eid.traceExit(iAm+"connect");
      }

   /* ===========================================================================================================
    * 
    * createCallableStatement() - create a EdaCallableStatement object
    */
   /**
       * Creates a <code>EdaCallableStatement</code> object for the current connection.
       *
       * @return a new <code>EdaCallableStatement</code> object.
       *
       * @see EdaCallableStatement
       */
   public EdaCallableStatement createCallableStatement() {
      EdaCallableStatement s;

      s = new EdaCallableStatement(this, countStatement++);
      s.eid = eid;
      statements.addElement(s);

      return s;
   }
   /* ===========================================================================================================
    * 
    * createPreparedStatement() -  create a EdaPreparedStatement object
    */
   /**
    * Creates a <code>EdaPreparedStatement</code> object for the current connection.
    *
    * @return a new <code>EdaPreparedStatement</code> object.
    *
    * @see EdaPreparedStatement
    */
   public EdaPreparedStatement createPreparedStatement() {
      EdaPreparedStatement s;

      s = new EdaPreparedStatement(this, countStatement++);
      s.eid = eid;
      statements.addElement(s);

      return s;
   }
   /* ===========================================================================================================
    * 
    * createPrepareStatement() - create a EdaPreparedStatement object, set statement to a Sql string, and 
    * prepare it.
    */
   /**
    * Creates a <code>EdaPreparedStatement</code> object for the current connection, parses the input sql string
    *        and creates a prepared statement.
    *
    * @return a new <code>EdaPreparedStatement</code> object.
    *
    * @see EdaPreparedStatement
    */
   public EdaPreparedStatement createPrepareStatement(String sql) throws EdaException {
      EdaPreparedStatement s;

      s = new EdaPreparedStatement(this, countStatement++);
      s.eid = eid;
      statements.addElement(s);
      s.prepare(sql);

      return s;
   }
   /* ===========================================================================================================
    * 
    * createStatement() - create a EdaStatement object
    */
   /**
    * Creates a <code>EdaStatement</code> object for the current connection.
    *
    * @return a new <code>EdaStatement</code> object.
    *
    * @see EdaStatement
    */
   public EdaStatement createStatement() {
      EdaStatement s;

      s = new EdaStatement(this, countStatement++);
      s.eid = eid;
      statements.addElement(s);

      return s;
   }
   /**
    * Returns the last disconnect subcode.  This is an internal value and you should rarely need it
    *
    * @return the disconnect subcode of the current PCB.
    */
   public final int getDisconnectSubcode() {
      return pcb.disconnectSubcode;
   }
   /* ===========================================================================================================
    * 
    * getEdaParameters() - extract EDA parameters from the connection properties
    */
   private void getEdaParameters(Hashtable inHash, Hashtable cfgNodeInfo) throws EdaException {
      //        Put in a default, then override with a specific if there is one available.
      engineNumber = eid.getDefaultEngine();
      if (cfgNodeInfo.get("ENGINE") != null) {
         try {
            engineNumber = Integer.parseInt((String)cfgNodeInfo.get("ENGINE"));
            eid.setDefaultEngine(engineNumber);
         } catch(NumberFormatException e) {
            throw new EdaException(new SQLException("Non-numeric engine number"));
         }
         if ((engineNumber < 0) || (engineNumber > EdaProtocol.EDA_VAR_ENGINE_MAX)) {
            throw new EdaException(new SQLException("Invalid engine number"));
         }
      }
      if (cfgNodeInfo.get("TRACE") != null) {
         String t = (String)cfgNodeInfo.get("TRACE");
         if (t.indexOf("1",0)>= 0) {
            eid.setTrace(1,true);
         }
         if (t.indexOf("2",0)>= 0) {
            eid.setTrace(2,true);
         }
         if (t.indexOf("3",0)>= 0) {
            eid.setTrace(3,true);
         }
         if (t.indexOf("4",0)>= 0) {
            eid.setTrace(4,true);
         }
      }
      if (cfgNodeInfo.get("TRACEFILE")!= null) {
         String t = (String)cfgNodeInfo.remove("TRACEFILE");
         if (t.equals("System.out")) {
            ibtrace.initTrace();
         } else if (t.startsWith(">>")) {
            ibtrace.initTrace(t.substring(2), true);
         } else {
            ibtrace.initTrace(t);
            inHash.remove("TRACEFILE");
         }
         ibtrace.traceOn();
      }

      String defProto = eid.getProtocol();
      if (cfgNodeInfo.get("PROTOCOL") != null) {
         String t = (String)cfgNodeInfo.get("PROTOCOL");
         eid.setProtocol(t);
      } else {
         cfgNodeInfo.put("PROTOCOL",defProto);
      }

      if (cfgNodeInfo.get("GC") != null) {
         eid.setGC(true);
      }
      if ((cfgNodeInfo.get("DATATYPES")!= null) &&
            (((String)cfgNodeInfo.get("DATATYPES")).equalsIgnoreCase("SUBSET"))) {
         eid.setDatatypes(Eda.SUBSET);
      }
      if (cfgNodeInfo.get("NOCAT")!= null) {
         eid.setNoCat(true);
      }

      // make sure to set from the connect property
      String cpStr = null;

      if (cfgNodeInfo.get("CODEPAGE")!= null) {
         cpStr = (String)cfgNodeInfo.get("CODEPAGE");
         if ((cpStr != null)&&(cpStr.length() > 0)) {
            try {
               codePage = Integer.parseInt(cpStr);
               eid.trace(3, "CodePage:"+cpStr);
               eid.trace(3, "Parsed CodePage:"+codePage);
            } catch (NumberFormatException ex) {
               throw new EdaException(Eda.BAD_PARM_VAL, ex.getMessage());
            }

         }
      }

      if (((String)cfgNodeInfo.get("TRUSTED") != null) && ((String)cfgNodeInfo.get("TRUSTED")).equals("IBIj4os0")) {
         Cth.setTrustNode(true);
      } else {
         Cth.setTrustNode(false);
      }

   }
   /* ===========================================================================================================
    * 
    * getPcb() - retrieve PCB object
    */
   protected final EdaPcb getPcb() {
      return pcb;
   }
   /**
    * Returns the current SLIM value for the Scb object.
    *
    * @return the current SLIM value.
    */
   public final int getSlim() {
      return currentSlim;
   }
   /* ===========================================================================================================
    * 
    * isConnected() - check connection
    */
   /** 
    * Determines if there is an active connection over the Scb to a back end server.
    *
    * @return true if there is a connection else false.
    */
   public final boolean isConnected() {
      return (pcb != null);
   }
   /* ===========================================================================================================
    * 
    * makeSqlPrefix() - build the SQL prefix for the current engine
    */
   String MakeSqlPrefix(EdaStatement stmt) throws EdaException {
      String prefix;
      String sqlEngine;

      String[] engines = {
            "         ",
            "DB2",
            "SQLORA",
            "DBC",
            "SQLDS",
            "SHAREBASE",
            "SQLMSS",
            "SUPRA",
            "SQLING",
            "SQLSYB",
            "RDB",
            "SQLINF",
            "SQLUNIFY",
            "SQLEDA",
            "SQLDBM",
            "SQL400",
            "NONSTOP",
            "SQLALB",
            "SQLPRO",
            "SQLRED",
            "SQLUV",
            "SQLCAD",
            "SQLIAX",
            "SQLIDMS",
            "SQLSTH",
            "SQLODBC",
            "SQLMSQ",
            "SQLNUC",
            "SQLMAC",
            "MYSQL",
      };
      prefix = "SQL ";
      if (engineNumber == 0) {
         return prefix;
      } else {
         sqlEngine =  (engines[engineNumber]);
         prefix += sqlEngine;
         return prefix;
      }
   }
   /**
     * Creates the default implementation for the JDBC
     * <code>prepareCall</code> method.
     * <p>
     * A SQL stored procedure call statement is handled by creating a
     * <code>EdaCallableStatement</code> for it.
     *
     * @param sql an SQL statement that may contain one or more '?' parameter
     *        placeholders. Typically this sql is in the format
     *        CALL procedure(?, ?, ...)
     *
     * @return a new <code>EdaCallableStatement</code> object containing the
     *          pre-compiled statement.
     *
     * @see EdaCallableStatement
     * @see EdaStatement#prepare
     */
   public final EdaCallableStatement prepareCall(String sql) throws EdaException {
      EdaCallableStatement s;

      s = new EdaCallableStatement(this, countStatement++);
      eid.trace(4,"creating callable statement");
      s.eid = eid;
      statements.addElement(s);
      s.prepare(sql);

      return s;
   }
   /**
    * Removes any uncommitted work in the current unit of work.
    *
    */
   public void rollback() throws EdaException {
      if (eid.fTrace) {
         eid.traceEntry(iAm+"rollback()");
      }

      pcb.rollback();

      if (eid.fTrace) {
         eid.traceExit(iAm+"rollback");
      }
   }
   /**
     * Sets the SLIM value.
     *
     * The value is only applied when the server supports SLIM; -1 selects
     * the server's default SLIM value.
     *
     *
     * @param slim value for multiple row fetch slim value for the connection.
     *
     */
   public final void setSlim(int slim) {
      if (pcb == null) {
         return;
      }
      if (pcb.getHasSLIM()) {
         if (slim == -1) {
            currentSlim = pcb.getDefaultSlim();
         } else {
            currentSlim = slim;
         }
      }
   }
   /**
     * Returns a string representation of this <code>EdaScb</code> object.
     *
     * @return the identifier for this connection.
     *
     */
   public String toString() {
      StringBuffer st = new StringBuffer("SCB      ");
      st.setLength(3);
      st.append(myId);
      return st.toString();
   }
   /* ===========================================================================================================
    * 
    * uniqueConnect() - open a separate connection using another Scb's settings
    */
   protected void uniqueConnect(EdaScb conScb, EdaStatement stmt) throws EdaException {
      pcb = new EdaPcb (stmt, this, eid, conScb.pcb.driverProps, conScb.serverName, 
            conScb.userId, conScb.password, conScb.codePage);
      eid.addPcb(pcb,conScb.serverName+"qq");
      if (eid.fTrace) {
         eid.trace(3, "Connected");
      }

   }
   /**
       * Disconnects from the back end server.
       *
       *
       * @throws EdaException if the disconnect fails.
       * @see #connect(Hashtable,String,String,String)
       */
   public void xconnect() throws EdaException {
      if (eid.fTrace) {
         eid.traceEntry(iAm+"xconnect()");
      }
      // forget all existing statements
      int size = statements.size();
      if (size > 0) {
         for (int i = 0; i < size; i++) {
            EdaStatement statement = (EdaStatement)statements.elementAt(i);
         }
         statements.removeAllElements();
      }

      if (this.pcb != null) {
         eid.disconnect(pcb, this);
         this.pcb = null;
      }
      isConnected = false;

      if (eid.fTrace) {
         eid.traceExit(iAm+"xconnect");
      }
   }
   /**
    * Returns the enablement status for Extended Security.  When true, the security enhancements are used in connecting to the back end server.
    *
    * @return true if security enhancements are enabled else false.
    * @see #setExtendSecurity(boolean)
    *
    */
   public final boolean getExtendSecurity() {
      return extendSec;
   }
   /**
    * Returns the name of the connected back end server, as reported by the current PCB.
    *
    * @return a remote server's name.
    * @see #connect(Hashtable,String,String,String)
    *
    */
   public String getServerName() {
      return pcb.getServerName();
   }
   /**
    * Sets the enablement status for Extended Security.  When enabled, the security enhancements are used in connecting to the back end server.
    *
    * @param v true to enable security enhancements else false.
    * @see #getExtendSecurity()
    *
    */
   public final void setExtendSecurity(boolean v) {
      extendSec = v;
   }
   /* ===========================================================================================================
    * 
    * END OF SCB CLASS
    */
}
// END OF SCB CLASS
