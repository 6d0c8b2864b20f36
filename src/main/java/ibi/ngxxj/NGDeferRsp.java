/*
 * Decodes a defer-store response from a raw response buffer into a cth_dfr by calling
 * cth.ctdfrext. It then serves per-index fields from that object, decoding each defer ID into a
 * trimmed string in the chosen charset.
 */
package ibi.ngxxj;

import ibi.nlslt.NlsLcl;

/**
 * Holds the defer store response extracted from a response buffer.
 */
public class NGDeferRsp {
  cth_dfr dfrsp;
  private String enc;

  public NGDeferRsp(byte[] rsp)
     throws NGException {
     this(rsp,null);
  }

  public NGDeferRsp(byte[] rsp, String charset)
     throws NGException {
      //convert thandshake response to the defer store response
      cth h;
      try {
         h = new cth();
      } catch (NGException ngx) {
         throw new NGException(ngx.getMessage());
      }

      // Without an explicit charset, the enc of the cth instance decides how defer IDs are
      // decoded.
      if (charset == null)
        enc = h.enc;
      else enc = charset;

      dfrsp = new cth_dfr();
      h.ctdfrext(rsp, dfrsp);
   }

   public int size() {
       return dfrsp.getIdsSize();
   }

   public String getDeferID(int idx) {
       return  NlsLcl.newString(dfrsp.getIdsDeferid(idx),enc).trim();
   }

   public int getStatus(int idx) {
       return dfrsp.getIdsStatus(idx);
   }

   public String getOptionalFlag(int idx, int flag) {
       return dfrsp.getIdsOptflg(idx, flag);
   }

   public int getUTC(int idx) {
       return dfrsp.getIdsUtc(idx);
   }

   public short getExpiration(int idx) {
       return dfrsp.getIdsPriority(idx);
   }

   public String getUserID(int idx) {
       return dfrsp.getIdsUserid(idx);
   }
}
