package ibi.ngxxj;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/** this class handles decoding of profile data received in a packet (see also {@link NGPacket#getData()}).
    */
public class NGProfileParm {
    /** Major profile name.
        */
    public static final String NG_USERPROF = "USERPROF";
    /** Major profile name.
        */
    public static final String NG_EDASPPROF = "EDASPPROF";
    /** Major profile name.
        */
    public static final String NG_GROUPPROF = "GROUPPROF";

    private HashMap userprof;
    private HashMap edasprof;
    private HashMap groupprof;

    /** NGProfileParm constructor.
     *
     * @param reply NGPacket that has been received
     */
    public NGProfileParm(NGPacket reply) {
        String rep = new String(reply.getData());
        userprof = makeParmArr(rep, NGProfileParm.NG_USERPROF);
        edasprof = makeParmArr(rep, NGProfileParm.NG_EDASPPROF);
        groupprof = makeParmArr(rep, NGProfileParm.NG_GROUPPROF);
    }

    /** This method allows the caller to change NG profile paramters
        */
    public void setVariable(String major_profile, String var_name, String value) throws NGException {
      boolean valid_major_profile = false;

      HashMap current = getProfileMap(major_profile);

      if (current == null)
        throw new NGException("Invalid value of variable.");

      if(major_profile.equals(NG_USERPROF)) {
        valid_major_profile = true;
        if(current.containsKey(var_name)) {
          Object op = current.get(var_name);

          if(op instanceof NGOptList) {
            NGOptList is = (NGOptList)op;
            if (is.containsOpt(value))
              is.setCurrent(value);
            else
              throw new NGException("Invalid value of variable.");
          }
          else
            current.put(var_name, value);
        }
        else
          throw new NGException("Invalid name of variable.");
      }
      if(valid_major_profile == false)
        throw new NGException("Invalid name of profile.");
    }

    private HashMap makeParmArr(String profparm, String major_profile) {
        int comi;
        HashMap retval = null;
        //check if profile exists
        if((comi = profparm.indexOf(major_profile)) != -1) {
            retval = new HashMap();
            String[] entries = null;
            int si = profparm.indexOf(0, comi); //first zero
            int ei = profparm.indexOf(0, si+1); //second zero
            entries = NGUtil.split(profparm.substring(si+1, ei), ",");
            for(int cc=0; cc<entries.length; cc++) {
                if(NGUtil.split(entries[cc], "=")[0].indexOf(".") != -1) {
                    String[] parts = NGUtil.split(entries[cc], ".");
                    NGOptList opt = (NGOptList)retval.get(parts[0]);
                    if(opt == null) {
                        opt = new NGOptList(parts[0]);
                        retval.put(parts[0], opt);
                    }
                    opt.put(NGUtil.split(parts[2], "=")[0]);
                }
                else {
                    if((si = entries[cc].indexOf("=")) != -1)
                        retval.put(entries[cc].substring(0,si), "");
                    else
                        retval.put(entries[cc], "");
                }
            }
        }
        return retval;
    }

    /** Converts this parameter list to the byte array so it can the placed into a data buffer of the outgoing request
        * packet.
     * @throws ibi.ngxxj.NGException if the buffer cannot be written
     * @return the encoded profiles
        */
    public byte[] getDataBuffer() throws NGException {
        int c = 0;
        ByteArrayOutputStream bof = new java.io.ByteArrayOutputStream();

        //determine how many profiles we have
        if(userprof!=null) c++;
        if(edasprof!=null) c++;
        if(groupprof!=null) c++;

        byte[] prof = new byte[4];

        prof[0] = (byte)(c >> 24);
        prof[1] = (byte)((c >> 16) & 0xff);
        prof[2] = (byte)((c >> 8) & 0xff);
        prof[3] = (byte)(c & 0xff);

        try {
            bof.write(prof);
        }
        catch(java.io.IOException ioe) {
            throw new NGException(ioe.getMessage());
        }

        try {
            getDataBuffer(userprof, NGProfileParm.NG_USERPROF, bof);
            getDataBuffer(edasprof, NGProfileParm.NG_EDASPPROF, bof);
            getDataBuffer(groupprof, NGProfileParm.NG_GROUPPROF, bof);
        }
        catch(NGException ngq) {
            throw new NGException(ngq.getMessage());
        }

        return bof.toByteArray();
    }

    private void getDataBuffer(HashMap parm,
                               String major_profile,
                               ByteArrayOutputStream bof) throws NGException {

        if(parm == null || parm.isEmpty()) return;
        //major profile name
        try {
            bof.write(major_profile.getBytes());
            bof.write(0);
        }
        catch(java.io.IOException ioe) {
            throw new NGException(ioe.getMessage());
        }

        //
        //create array in defined format
        //
        for(Iterator i=parm.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            Object val = parm.get(key);
            String opt = null;
            if(val instanceof NGOptList) {
                NGOptList is = (NGOptList)val;
                opt = is.getCurrentOpt();
            }
            else {
                opt = (String)val;
            }

            try {
                bof.write(key.getBytes());
                bof.write('=');
                bof.write(opt.getBytes());
                if(i.hasNext())
                    bof.write(',');
            }
            catch(java.io.IOException ioe) {
                throw new NGException(ioe.getMessage());
            }

        }

        bof.write(0);
    }

    private HashMap getProfileMap(String major_profile) {
        if(major_profile.equals(NG_USERPROF))
            return userprof;
        else if(major_profile.equals(NG_EDASPPROF))
            return edasprof;
        else if(major_profile.equals(NG_GROUPPROF))
            return groupprof;
        else
            return null;
    }

    /** This method lets the caller to obtain list of profile variabiables.
        * @param major_profile major profile to be searched
        * @return list of profile variables
        */
    public LinkedList getProfileVars(String major_profile) {
        HashMap current = getProfileMap(major_profile);

        if(current==null) return null;

        LinkedList retval = new LinkedList();
        String key;
        for(Iterator i=current.keySet().iterator(); i.hasNext();) {
            key = (String)i.next();
            if(!(current.get(key) instanceof NGOptList)) {
                retval.add(key);
            }
        }

        return retval;
    }

    /** This method allows the caller to get instance of NGOptList which is the only option list in profiles.
        * @param major_profile major profile to be searched
        * @return instance of NGOptList
        * @see ibi.ngxxj.NGOptList
        */
    public NGOptList getProfileOpt(String major_profile) {
        NGOptList retval = null;
        HashMap current = getProfileMap(major_profile);

        if(current==null) return null;

        String key;
        for(Iterator i=current.keySet().iterator(); i.hasNext();) {
            key = (String)i.next();
            Object op = current.get(key);
            if(op instanceof NGOptList) {
                retval =(NGOptList)op;
                return retval;
            }
        }
        return retval;
    }
}
