package ibi.datasource;

import ibi.edautil.I18N;

import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of an EdaXAConnection: each XA verb goes to the server as
 * SQL IWAY_TRANSACTION &lt;verb&gt; &lt;xid&gt;[ &lt;flag&gt;], the xid written as
 * X&lt;formatId&gt;_&lt;gtrid&gt;_&lt;bqual&gt; in upper-case hex.
 */
public class EdaXAResource implements XAResource {

   private EdaXAConnection conn = null;

   /*
    * Constructors
    */

   EdaXAResource(EdaXAConnection conn, Driver driver) throws SQLException {
      this.conn = conn;
   }  // <CTOR> EdaXAResource

   /*
    * Public methods
    */

   public void start(Xid xid, int flags) throws XAException {
      send("START", xid, flags == TMJOIN ? " JOIN" : flags == TMRESUME ? " RESUME" : "");
   } // start

   public void end(Xid xid, int flags) throws XAException {
      send("END", xid, flags == TMFAIL ? " FAIL" : flags == TMSUSPEND ? " SUSPEND" : " SUCCESS");
   } // end

   public int prepare(Xid xid) throws XAException {
      send("PREPARE", xid, "");
      return XA_OK;
   } // prepare

   public void commit(Xid xid, boolean onePhase) throws XAException {
      send("COMMIT", xid, onePhase ? " ONEPHASE" : "");
   } // commit

   public void rollback(Xid xid) throws XAException {
      send("ROLLBACK", xid, "");
   } // rollback

   public void forget(Xid xid) throws XAException {
      send("FORGET", xid, "");
   } // forget

   /**
    * The prepared transactions of the server, in one scan: the answer set
    * of IWAY_TRANSACTION RECOVER, whose column XID holds xid texts.
    */
   public Xid[] recover(int flag) throws XAException {
      Vector xids = new Vector();
      if ((flag & TMSTARTRSCAN) != 0) {
         try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("IWAY_TRANSACTION RECOVER");
            while (rs.next())
               xids.addElement(new EdaXid(rs.getString(1).trim()));
            st.close();
         } catch (SQLException e) {
            throw error(e);
         }
      }
      Xid[] result = new Xid[xids.size()];
      xids.copyInto(result);
      return result;
   } // recover

   public boolean isSameRM(XAResource xares) throws XAException {
      return xares == this;
   } // isSameRM

   public int getTransactionTimeout() throws XAException {
      return 0;
   } // getTransactionTimeout

   /**
    * The server takes no transaction timeout.
    * @return false
    */
   public boolean setTransactionTimeout(int seconds) throws XAException {
      return false;
   } // setTransactionTimeout

   /*
    * Private methods
    */

   private void send(String verb, Xid xid, String flag) throws XAException {
      try {
         conn.IWAY_TRANSACTION(verb + " " + EdaXid.text(xid) + flag);
      } catch (SQLException e) {
         throw error(e);
      }
   } // send

   private static XAException error(SQLException e) {
      XAException x = new XAException(XAException.XAER_RMERR);
      x.initCause(e);
      return x;
   } // error

   /**
    * An Xid read back from its text.
    */
   private static class EdaXid implements Xid {
      private final String[] part;

      EdaXid(String text) {
         part = text.substring(1).split("_", -1);
      }

      public int getFormatId() {
         return (int) Long.parseLong(part[0], 16);
      }

      public byte[] getGlobalTransactionId() {
         return bytes(part[1]);
      }

      public byte[] getBranchQualifier() {
         return bytes(part[2]);
      }

      static String text(Xid xid) {
         return "X" + Integer.toHexString(xid.getFormatId()).toUpperCase()
            + "_" + hex(xid.getGlobalTransactionId())
            + "_" + hex(xid.getBranchQualifier());
      }

      private static String hex(byte[] b) {
         return I18N.toHexString(b).replace(":", "");
      }

      private static byte[] bytes(String s) {
         byte[] b = new byte[s.length() / 2];
         for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
         return b;
      }
   } // EdaXid

} // EdaXAResource
