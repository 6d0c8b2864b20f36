/*
 * Drives the client side of a signal-based server protocol. Receive pulls packets from the comm
 * system that connect stores, turns signal packets into typed RT records, and queues synthesized
 * signals in a shared spool so that later calls return them in order. ValidateSignalState checks
 * each returned signal against a per-statement state table, and the drain methods read until an
 * answer set ends. connect must run before init and any read; init then reads server capabilities
 * through DoSys01 or assumes defaults, and may send a SIGVER setting. A disconnect or an illegal
 * signal puts the connection into state 4, after which Receive refuses to read.
 */
package ibi.jlink;

import ibi.edautil.I18N;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Keeps per-connection server capabilities from SYS01 next to the spool; odin, oODIN, pcb, eid and
 * the Send and drain helpers are inherited from the superclass.
 */
final class EdaPro00 extends EdaProXX {

   /**
    * Protocol states; each value is both a statement's protocolState and a row index of
    * sig_machine.
    */
   private final static int TABNIL = 0;
   private final static int TABANS = 1;
   private final static int TABANSX = 2;
   private final static int TABHOT = 3;
   private final static int TABHOTX = 4;
   private final static int TABMAS = 5;
   private final static int TABMASX = 6;
   private final static int TABCLX = 7;

   /**
    * Names indexed by sigtype, used only in traces; index 0 is the unclassified value that Receive
    * assigns before analysis.
    */
   private final static String[] stringSignal =
   {"ZZ", "MS", "AB", "AE", "HB", "HE", "MB", "ME", "CL"};

   /**
    * Names indexed by protocolState, in the same order as the TAB constants, used only in traces.
    */
   private final static String[] stringTable =
   {"NIL", "ANS", "ANSX", "HOT", "HOTX", "MAS", "MASX", "CLX"};

   /**
    * Transition table indexed as [protocolState][sigtype - 1], each cell holding {next state,
    * return code}; a next state of -1 marks a signal not allowed in that state. For example, in
    * NIL an MB (sigtype 6) reads cell 5 and moves to MAS with code 3, while an AB (sigtype 2)
    * reads cell 1 and is rejected.
    */
   private final static int [][][] sig_machine = 
   {
      // nil    
      { {TABNIL, 1}, {-1, 0}, {-1, 0}, {TABHOT, 4}, {-1, 0}, {TABMAS, 3}, {-1, 0}, {TABCLX, 8} },

      // ans      
      { {TABANS, 1}, {-1, 0}, {TABANSX, 9}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
       {TABCLX,2} },

      // ansx    
      { {TABANSX, 1}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
       {TABCLX,2} },

      // hot     
      { {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {TABHOTX, 5}, {-1, 0}, {-1, 0}, {-1, 0} },

      // hotx    
      { {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {TABCLX, 8} },

      // mas     
      { {TABMAS, 1}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {TABMASX, 7}, {-1, 0} },

      // masx    
      { {TABMASX, 1}, {TABANS, 4}, {-1, 0}, {-1, 0}, {-1, 0}, {TABMAS, 3}, {-1, 0},
       {TABMASX, 6} },

      // clx     
      { {TABCLX, 1}, { -1, 0}, { -1, 0}, { -1, 0}, { -1, 0}, { TABMAS, 3}, { -1, 0},
       { TABNIL, 8} }
   };

   private static final String iAm = "EdaPro00.";

   /**
    * Set when a SYS01 code 1000 line has subcode 1020.
    */
   boolean cdnotation;
   /**
    * Offset of the last SYS01 code in the 7000 to 7499 range.
    */
   int default_engine;
   /**
    * Set when SYS01 reports code 11000.
    */
   boolean can_32fetch;

   /**
    Spooling area for signals that arrive in unexpected places.
    */
   protected final Vector spool = new Vector(3);

   protected EdaPro00 (EdaEid parent, EdaPcb parentPcb) {
      super (parent, parentPcb);
   }

   /**
    Read until the end of one answer set (MB), which is spooled back for
    the caller. Uses the current statement when none is given.

    @return true when an MB was seen, false when a CL ended the sequence.
 */
   public final boolean DrainOneAnswerSet (EdaStatement st)
   throws EdaException {
      RT rt = null;

      // A null statement falls back to the current one, so the lock and the reads below always
      // have a statement.
      if (st == null)
         st = currentStatement;

      // Locking the statement keeps two drains of the same statement from interleaving their
      // reads; the spool itself is guarded by this object's lock, as in Receive.
      synchronized (st) {
         for (;;) {
            // Records queued by ReadRcSpool are taken first; a new packet is read only when it
            // returns null.
            rt = ReadRcSpool (st);

            if (rt == null) {
               rt = Receive (st);
            }

            // CL (sigtype 8) ends the sequence without an answer set boundary, so nothing is
            // spooled back.
            if (rt.sigtype == SIGCL) {
               eid.trace (3, iAm + st.name + " Drain exit on " + rt);
               return false;
            }

            // MB (sigtype 6) ends the answer set; it is appended to the spool, so a later Receive
            // returns it after anything already queued.
            if (rt.sigtype == SIGMB) {
               eid.trace (3, iAm + st.name + " Drain exit on " + rt);

               synchronized (this) {
                  spool.addElement (rt);
               }

               return true;
            }
         }
      }
   }

   /**
    Read packet.

    1) If there is data in the spool, read it.
    2) Read from communications system.
    3) Interpret signals.
    4) Trace all activity.
    5) Return to caller
    */
   public final synchronized RT Receive (EdaStatement st)
   throws EdaException {

      int i, eda_state;
      RT rt = null;

      boolean trace = eid.tracelevel [4];
      String encoding = pcb.encoding;
      String msg = "data";

      // State 4 is the error state set after a disconnect or an illegal signal; no further reads
      // are allowed in it.
      if (pcb.state == 4)
         throw new EdaException (-11, 0, null, "00000", iAm + "rcv in err state");

      for (;;) {
         msg = "data";

         // Spooled records are returned oldest first and keep the sigtype they were created with.
         if (spool.size () > 0) {
            // pop the rt off the list
            rt = (RT) spool.firstElement ();
            if (trace)
               msg = "despool " + stringSignal [rt.sigtype];
            spool.removeElementAt (0);
         } else {

            rt = oODIN.getData ();

            // A signal packet is only a marker; except for MB, the signal text is in the packet
            // that follows, so that packet is read instead.
            if (rt.isSignal) {
               msg = "sig ";
               if (rt.packettype.equals ("MB")) {
                  /* A CL  always follows an MB and shouldn't be seen
                   by the client.*/
               } else
                     rt = oODIN.getData ();

               // Sigtype 0 marks the signal as unclassified, so the analysis below assigns its
               // real type.
               rt.f = ODIN.OPFSIGNAL;
               rt.sigtype = 0;
               rt.isSignal = true;
            }

            // A CL packet type is treated as a signal even when it is not flagged as one.
            if (rt.packettype.equals ("CL")) {
               msg = "sig ";
               rt.f = ODIN.OPFSIGNAL;
               rt.sigtype = 0;
               rt.isSignal = true;
            }

            if (rt.eot)
               msg += "EOT";
         }

         if (trace && st != null) {
            String data = I18N.stringOf (rt.data, encoding);

            eid.trace (4, iAm + st.name + " " + msg + "(00) " + stringTable [st.protocolState] + ": '" + data + "'='");
         }

         if (rt.isSignal == true) {

            String sb = I18N.stringOf (rt.data, encoding);
            eid.trace (4, iAm + st.name + " " + msg + " receive signal (00) " + stringTable [st.protocolState] + ": '" + I18N.stringOf (rt.data, encoding) + "'");

            int ll = sb.indexOf ('.');

            // Only a freshly read signal still has sigtype 0.
            if (ll > 0 && rt.sigtype == 0) {
               rt.eventtype = RT.COMMSIG;
               // When data was being returned, the data is closed by spooling AE, CL and MB, which
               // the loop then returns in that order; otherwise this record itself becomes the MB.
               if (sb.regionMatches (true, ll, ".MAS", 0, 4)) {
                  st.inMas = true;

                  if (st.inData) {
                     spool.addElement (new RT (false, SIGAE, "AE spooled by MAS", pcb.encoding));
                     spool.addElement (new RT (false, SIGCL, "CL spooled by MAS", pcb.encoding));
                     spool.addElement (new RT (false, SIGMB, "MB spooled by MAS", pcb.encoding));
                     st.inData = false;
                     continue;
                  } else {
                     rt.sigtype = SIGMB;
                     st.inData = false;
                  }
               } else if (sb.regionMatches (true, ll, ".ALL", 0, 4)) {
                  if (trace)
                     eid.trace (4, iAm + st.name + " Entered .ALL Analyzer");
                  spool.addElement (new RT (true, SIGCL, "CL spooled by ALL", pcb.encoding));
                  spool.addElement (new RT (true, SIGCL, "CL2 spooled by ALL", pcb.encoding));

                  rt.sigtype = SIGCL;
                  rt.isSignal = true;
                  st.inData = false;
                  st.inMas = false;

                  continue;
               } else if (sb.regionMatches (true, ll, ".SCR", 0, 4)) {
                  // Turn the records that follow into messages in the spool
                  // until a signal or the end of the sequence arrives, then
                  // continue reading.
                  if (trace)
                     eid.trace (4, iAm + st.name + " Entered .SCR Analyzer");

                  // Ends on a signal, which is spooled as it came, or on EOT, which spools two
                  // CLs. Any other record spools an MS record built from its text (now in sb),
                  // unless it starts with two blanks.
                  for (;;) {
                     rt = oODIN.getData ();
                     msg = "data";
                     sb = I18N.stringOf (rt.data, encoding);

                     if (rt.isSignal) {
                        msg = "sig";
                        rt = oODIN.getData ();
                        rt.f = ODIN.OPFSIGNAL;
                        rt.sigtype = 0;
                        rt.isSignal = true;
                     }

                     if (rt.eot)
                        msg += "eot";

                     if (trace)
                        eid.trace (4, iAm + st.name + " In SCR read: " + msg + " '" + sb + "'");

                     if (rt.isSignal) {
                        // A signal from the server even though we expected data
                        spool.addElement (rt);
                        eid.trace (4, iAm + st.name + " spooled " + rt + " in SCR signal");
                        break;
                     }

                     if (rt.eot) {
                        if (trace)
                           eid.trace (4, iAm + st.name + " Emiting end of sequence from .SCR");

                        spool.addElement (new RT (true, SIGCL, "CL spooled by SCR", pcb.encoding));
                        spool.addElement (new RT (true, SIGCL, "CL2 spooled by SCR", pcb.encoding));
                        break;
                     }

                     if (sb.startsWith ("  ")) {
                        if (trace)
                           eid.trace (4, iAm + st.name + " Discarding blank");
                        continue;
                     }

                     msg = "MS" + sb;
                     spool.addElement (new RT (false, SIGMS, RT.COMMMSG, msg, pcb.encoding));

                     if (trace)
                        eid.trace (4, iAm + st.name + " made msg(00): '" + msg + "'");
                  }

                  // Back at the top of the loop, the records just spooled are popped first.
                  continue;
               } else {
                  /* 
                   Any other signal announces data that follows.
                   */
                  st.inData = true;

                  if (st.inMas) {
                     // A signal followed by a non-signal ends the MAS
                     // sequence with an ME, then AB
                     spool.addElement (new RT (false, SIGME, "ME spooled by FTM", pcb.encoding));
                     spool.addElement (new RT (false, SIGAB, "AB spooled by FTM", pcb.encoding));
                     st.inMas = false;
                     continue;
                  } else {
                     // Otherwise the statement gets one column named HOT, built from the fixed
                     // descriptor, before the caller sees the AB.
                     if (st != null)
                        st.columns.addElement (EdaColumn.parseColumn (st, 1, "FIELDNAME=HOT,E01,A32000,A32000,$", pcb.encoding));

                     // Make the indicated return value be an AB 
                     rt.sigtype = SIGAB;
                  }
               }
            } else {
               // Reached by spooled records and by signals whose text has no dot after its first
               // character; these are returned with the sigtype they already have.
               if (trace)
                  eid.trace (4, iAm + st.name + " Handling self-posted signal " + stringSignal [rt.sigtype] + ": '" + sb + "'");
            }

            break;
         } else {
            // No signal received
            if (rt.f == ODIN.OPFDISCONNECT) {

               // -12 is kept when the cause is not found in ServerCodes.
               eda_state = Eda.DATA_RECEIVE_ERROR;

               // The first four data bytes form the cause, read big-endian; bytes 0, 0, 0x7D, 0x21
               // give 32033.
               int svcode1 = rt.data [0] & 0xFF; // Compute the server DISCONNECT number
               int svcode2 = rt.data [1] & 0xFF;
               int svcode3 = rt.data [2] & 0xFF;
               int svcode4 = rt.data [3] & 0xFF;
               int cause = (((((((svcode1 << 8) | svcode2) << 8) | svcode3) << 8) | svcode4));

               /* If the computed number is > 33000, or negative (first byte 0x80 or more), flip the bytes around. */
               if (cause > 33000 || cause < 0) {
                  // Reversing reads the other byte order: bytes 0x21, 0x7D, 0, 0 read big-endian
                  // exceed 33000, and reversed they give 32033.
                  cause = (((((((svcode4 << 8) | svcode3) << 8) | svcode2) << 8) | svcode1));
               }

               // ServerCodes rows pair a cause with an EDA state; the first matching row wins.
               for (i = 0; i < EdaProtocol.ServerCodes.length; i++) {
                  if (EdaProtocol.ServerCodes [i] [0] == cause) {
                     eda_state = EdaProtocol.ServerCodes [i] [1];
                     break;
                  }
               }

               /* Under extended security, its timeout and failure causes
                  get their own states. */
               if (st.scb.extendSec) {
                  if (cause == 32033) {
                     eda_state = Eda.BAD_USERID;
                  } else if (cause == 32063) {
                     eda_state = Eda.REVOKED_USERID;
                  }
               }

               if (trace == true) {
                  eid.trace (4, iAm + st.name + " OPFDISCONNECT(00) for cause " + cause);
               }
               // If we are disconnected, then close everything.

               pcb.state = 4;
               // Error state 4 and the cause are recorded before disconnecting, so later Receive
               // calls fail at once.
               pcb.disconnectSubcode = cause;
               odin.disconnect (pcb, pcb.state);

               throw new EdaException (eda_state
                  , 100
                  , null
                  , "00000"
                  , "Server disconnected, cause " + cause + " Eda state " + eda_state);
            }

            // Data records get eventtype 0 while the statement is inside data and 1 otherwise.
            if (st.inData)
               rt.eventtype = RT.COMMDATA;
            else
               rt.eventtype = RT.COMMMFD;

            break;
         }
      }

      // onCL records that this statement has seen a CL, including a spooled one.
      if (rt.sigtype == SIGCL)
         st.onCL = true;

      if (trace)
         eid.trace (4, iAm + st.name + " returning " + stringSignal [rt.sigtype] + ": '" + I18N.stringOf (rt.data, encoding) + "'");

      return rt;
   }

   /**
    Examine the state of the protocol state engine with the incoming signal
    and determine if the new pattern should be used or not.
    */
   public final int ValidateSignalState (EdaStatement st, RT rt)
   throws EdaException {
      // Validate the return signal from a SEND. This code may throw 
      // an exception if the signal is not allowed.
      int newState_Proto;
      int rc;
      String encoding = pcb.encoding;

      // Sigtype 0, an unclassified signal, has no column in sig_machine and is always rejected.
      if (rt.sigtype < 1) { /* illegaL signal */
         pcb.state = 4;
         throw new EdaException (Eda.INVALID_PROTOCOL, 0, st, "HZ160",
                                 "invalid signal " + I18N.stringOf (rt.data, encoding).trim ()
                                 + " code " + rt.sigtype + " not allowed in state "
                                 + st.protocolState);
      } else {
         // The column is sigtype - 1 because sig_machine has no column for sigtype 0; in ANS an AE
         // (3) gives state ANSX and code 9.
         newState_Proto = sig_machine [st.protocolState] [rt.sigtype - 1] [0];
         rc = sig_machine [st.protocolState] [rt.sigtype - 1] [1];

         // A rejection also sets error state 4, so the connection cannot be read afterwards.
         if (newState_Proto == -1) { // illegal transition
            pcb.state = 4;
            throw new EdaException (Eda.INVALID_PROTOCOL, 0, st, "HZ160",
                                    "incoming signal '" + I18N.stringOf (rt.data, encoding).trim ()
                                    + "' code " + rt.sigtype + " event " + rt.eventtype
                                    + " not allowed in state " + st.protocolState);
         }

         // The state only advances on an allowed signal.
         st.protocolState = newState_Proto;
      }

      // The caller gets the table's code; a CL in CLX returns 8 and resets the state to NIL.
      return rc;
   }

   /**
    Connect on behalf of EdaPCB and store a copy of the CommSys structure.
    */
   public Object connect (EdaEid eid
      , EdaPcb pcb
      , String serverName
      , String user
      , String password
      , EdaStatement st)
   throws EdaException {

      String msg = getClass ().getName () + ": connect () ";

      eid.trace (4, msg + "serverName=" + serverName);
      eid.trace (4, msg + "userId=" + user);

      try {
         // The ODIN object is kept as odin and its comm system as oODIN, which Receive and init
         // read from; both must be set before any read.
         odin = new ODIN (eid, pcb, serverName, user, password, st);

         odin.isReady ();

         oODIN = odin.getCommSys ();
      } catch (InterruptedException ie) {
         // Both failures map to code -9 with SQLSTATE 08001: subcode 1 for an interrupt, 2 for an
         // I/O error.
         throw new EdaException (Eda.CONNECT_ERROR, 1, pcb.currentScb
                                 , "08001", "Connect interruption error " + pcb.name);
      } catch (IOException ex) {
         throw new EdaException (Eda.CONNECT_ERROR, 2, pcb.currentScb
                                 , "08001", "Connect error " + pcb.name);
      }

      return odin;
   }

   /**
    Initialize Type 0 specific things.

    <p>Reads the server capabilities with SYS01 unless catalog calls are off,
    in which case default values are assumed. Then sets SIGVER=32 when the
    server supports it.
    */
   public void init(EdaScb scb)
   throws EdaException {

      // Attribute 0 of the comm system decides whether SYS01 is read; getNoCat forces the bypass.
      boolean readSys01 = oODIN.getBooleanAttribute(EdaCmIO.ATTR_DOSYS01);
      if(eid.getNoCat()) {
         readSys01 = false;
      }

      EdaStatement st = new EdaStatement(scb, 0, "SYS");

      if (readSys01) {
         DoSys01 (scb, st);
      } else {
         eid.trace (3, iAm + " Bypass SYS01");

         /* Flip all the flags to 'old' values. */
         serverMajor = 5;
         serverMinor = 2;
         protocolVersion = 52;

         pcb.fNaturalSends = true;
         pcb.hasSLIM = true;
      }

      // In the bypass branch hasSLIM is true and protocolVersion is 52, so SIGVER is always set
      // there; after SYS01 it needs code 9000 and a version of at least 32.
      if (pcb.hasSLIM && protocolVersion >= 32) {
         Send (null, "SET SIGVER=32");
         SendEOT (null);
         // DrainAll consumes the reply to the setting before init returns.
         DrainAll (st);
      }

      eid.trace (3, iAm + " Leave EdaPro00.init()");
   }

   private final void DoSys01 (EdaScb scb, EdaStatement st)
   throws EdaException {

      int code = 0, subcode = 0;
      String oneLine;
      int i;

      st.state = EdaStatement.ISU;

      // The first answer set is only traced.
      while ((oneLine = st.fetch ()) != null) {
         eid.trace (4, iAm + st.name + " SYS01 got " + oneLine);
      }

      // The capabilities come in the next answer set.
      try {
         st.getMoreResults ();
      } catch (SQLException e) {
         throw new EdaException (e);
      }

      while ((oneLine = st.fetch ()) != null) {
         eid.trace (4
            , iAm + st.name
            + " SYS01-a got '" + oneLine + "'");

         // Only lines starting with a blank carry codes; all others are skipped.
         if (oneLine.charAt (0) != ' ')
            continue;

         // Fixed columns: code in 0 to 10, subcode in 11 to 21, major in 22 to 32 and minor from
         // 33. A shorter line or a non-numeric field throws.
         code = Integer.parseInt (oneLine.substring (0, 11).trim ());
         subcode = Integer.parseInt (oneLine.substring (11, 22).trim ());

         // Major and minor version are only set if not already known.

         if (code == EDA_SERVCAP) {
            // Versions come only from the first code 1000 line. Major 7 and minor 6 give
            // protocolVersion 76, unless a protocol version was already set.
            if (serverMajor == 0) {
               serverMajor = Integer.parseInt (oneLine.substring (22, 33).trim ());
               serverMinor = Integer.parseInt (oneLine.substring (33).trim ());

               if (protocolVersion == 0) {
                  protocolVersion = (serverMajor * 10) + serverMinor;
               }
            }

            // Every code 1000 line's subcode turns on one feature; unknown subcodes are ignored.
            switch (subcode) {
               case EDA_PREPSUP:
                  bPrepare = true;
                  break;
               case EDA_PARMPRP:
                  parm_prepare = true;
                  break;
               case EDA_MULTRPC:
                  multiline_rpc = true;
                  break;
               case EDA_COMMSUP:
                  pcb.serverCanCommit = true;
                  break;
               case EDA_BEGENDS:
                  pcb.begin_end = true;
                  break;
               case EDA_UPCASE:
                  case_sensitive = true;
                  break;
               case EDA_CDNOTAT:
                  cdnotation = true;
                  break;
               case EDA_LONGRPC:
                  rpcLength = 32000;
                  break;
               case EDA_OUTLMIT:
                  outputlimit = true;
                  break;
            }
         } else if (code >= EDA_ENGINE_BASE && code < 6500) {
            // Only offsets 0 to 29 are stored; code 6005 with subcode 1002 sets read_write[5] to
            // 2.
            if ((i = (code - EDA_ENGINE_BASE)) < 30) {
               if (subcode == EDA_READACC) {
                  // read only
                  read_write [i] = 1;
               } else if (subcode == EDA_RWACCES) {
                  // read write
                  read_write [i] = 2;
               }
            }
         } else if (code >= EDA_SQLENGINE_BASE && code < 7500) {
            // A later line in this range overrides an earlier one; code 7003 gives 3.
            default_engine = (code - EDA_SQLENGINE_BASE);
         } else if (code == EDA_SRV_32) {
            // The presence of 9000 means the server can support slim.
            pcb.hasSLIM = true;

            if (eid.fTrace) {
               eid.trace (4, iAm + st.name + " Server can support slim");
            }
         } else if (code == EDA_BLIM) {
            // A zero subcode keeps the existing blim.
            if (subcode != 0) {
               pcb.blim = subcode;
            }
         } else if (code == EDA_SLIM) {
            can_32fetch = true;

            // Update initial value if something is present.
            if (subcode != 0) {
               pcb.defaultSlim = subcode;
            }

            // The SCB slim is set even when the subcode is zero, using the existing default.
            scb.setSlim (pcb.defaultSlim);

            if (eid.fTrace) {
               eid.trace (4, iAm + st.name + " Server's SLIM value is " + pcb.defaultSlim);
            }
         } else if (code == EDAX_TSCOMID) {
            // The presence of 12000 means the server can handle hquit.
            can_hquit = true;
            // The subcode is kept as tscomid.
            pcb.tscomid = subcode;
         } else if (code == EDAX_NAT_LEN) {
            // Besides the bypass branch in init, only this line sets fNaturalSends.
            pcb.fNaturalSends = true;
         }
      }
   }

   /**
    Drain to the end of the current answer set.

    @return true in the event an answer OK (MB) was seen.
   */
   public final boolean DrainToXE (EdaStatement st) throws EdaException {
      // Gives the same result as DrainOneAnswerSet: true on MB, false on CL, with a null statement
      // meaning the current one.
      return DrainOneAnswerSet (st);
   }

}
