package ibi.ngxxj;

import ibi.nlslt.NlsLcl;
import ibi.trace.ibtrace;

/**
* This class represents a data packet for sending to or receiving from a server.
*/

public class NGPacket
{
    /**
    * Integer constant to define a message send or receive.
    * As a send this will be use in the constructor for the packet type.
    * As a receive this could be tested against the return from the getType method.
    */
    public static final int NG_MESSAGE = 1;

    /**
    * Integer constant to define a signal send or receive.
    * As a send this will be use in the constructor for the packet type.
    * As a receive this could be tested against the return from the getType method.
    */
    public static final int NG_SIGNAL = 2;

    /**
    * Integer constant to define a connect send or receive.
    * As a send this will be use in the constructor for the packet type.
    * As a receive this could be tested against the return from the getType method.
    */
    public static final int NG_CONNECT = 4;

    /**
    * Integer constant to define a disconnect send or receive.
    * As a send this will be use in the constructor for the packet type.
    * As a receive this could be tested against the return from the getType method.
    */
    public static final int NG_DISC = 8;

    public static final int NG_FLUSH = 128;

    /**
    * Integer constant to define a deferred response receive.
    * As a send this will be use in the constructor for the packet type.
    * As a receive this could be tested against the return from the getType method.
    */
    public static final int NG_DEFERRED_RSP = 8192;

    public static final int NG_PARAMETER = 1048576;

    /**
    * This is the variable that will hold the buffer of data passed into the constructor
    */
    byte[] buffer;

    /**
    * This is the variable that will hold the NG packet version
    */
    int version;

    int type;

    /**
    *   Creates an NGPacket instance, passing in just the type of packet
    */
    public NGPacket(int packet_type)
    {
        this (null, packet_type, NGOdinUtil.NG_OPPAKVER_E);
    }

    /**
    *   Creates an NGPacket instance, passing in both the data and the type of
    *   packet
    */
    public NGPacket(byte[] buf, int packet_type)
    {
        this (buf, packet_type, NGOdinUtil.NG_OPPAKVER_E);
    }

    /**
    *   Creates an NGPacket instance, passing in the data, packet type, and the packet version
    */
    public NGPacket(byte[] buf, int packet_type, int packet_version)
    {
        if (buf != null) {
            buffer = buf;
        }
        type = packet_type;
        version = packet_version;
    }

    /**
    *   Returns the version of the packet
    */
    public int getVersion()
    {
        return version;
    }

    /**
    *   Returns the type of the packet
    */
    public int getType()
    {
        return type;
    }

    /**
    *   Returns the data sent in, or received from a server
    */
    public byte[] getData()
    {
        return buffer;
    }

    /**
    *   Returns the length of the data sent into the constructor of the object,
    *   or received from a server
    */
    public int getDataLen()
    {
        if (buffer != null) {
            return buffer.length;
        }

        return 0;
    }

    public int getDiscCode()
    {
        int returnCode = 0;

        if ((type & NG_DISC) ==0)
            return returnCode;

        if (buffer==null) {
            return 0;
        } else if (buffer.length < 4) {
            return 0;
        }

        // a code whose upper bytes are zero is read in reversed byte order
        for (int i=0;i<4;i++)
        {
            int oidx;
            if (buffer[2]==0 && buffer[3]==0)
                oidx=3-i;
            else
                oidx=i;
            returnCode=(returnCode<<8)|(buffer[oidx]&0xFF);
        }


        if(ibtrace.traceon==true)
            ibtrace.println("NGPacket: getDiscCode() Extracted disconnect code is " + returnCode);

        return returnCode;
    }

    public String getDiscMsg()
    {
        int dCode=getDiscCode();
        String msg = getErrorDescription(dCode);

        if(ibtrace.traceon==true)
            ibtrace.println("NGPacket: getDiscCode() Message for disconnect code " + dCode + "is: " + msg);
        return NlsLcl.getTranslatedMessage(msg);
    }

    public String getErrorDescription(int dCode)
    {
        String dmsg="Unknown code.";
        switch(dCode)
        {
          /* success and info messages */
           case 1:
                dmsg= "Okay.";
                break;
           case 2:
                dmsg= "Response file is ready.";
                break;

           case 3:
                dmsg= "Request has been removed.";
                break;
           case 4:
                dmsg= "Waiting to be executed, file is not ready.";
                break;
           case 5:
                dmsg= "Invalid defer ID.";
                break;

           case 6:
                dmsg= "Access denied, file is not registered for the user.";
                break;

           case 7:
                dmsg= "System error, failed to execute command";
                break;

           case 8:
                dmsg= "Execution in progress, file is not ready.";
                break;

           case 9:
                dmsg= "Request has been stopped.";
                break;
           case 10:
                dmsg= "Unknown error.";
                break;
           case 11:
                dmsg= "Incomplete response file, server might be crashed during execution.";
                break;
           case 12:
                dmsg= "Unable to contact server to determine status.";
                break;
           case 13:
                dmsg= "Incomplete response file, response exceeds size limit.";
                break;

          /* server return codes */
          case 32007:
              dmsg= "Failed to establish connection with " +
                          "the server. Check if the server is running.";
              break;

          case 32008:
              dmsg= "Internal protocol error.";
              break;

          case 32015:
              dmsg= "Agent terminated due to exceeding the memory limit.";
              break;

          case 32017:
              dmsg= "Communication error between gateway and agent.";
              break;

          case 32019:
              dmsg= "Server is not configured for current client's NLS code page. " +
                          "Connection can not be established until the server is reconfigured.";
              break;

          case 32031:
              dmsg= "Error in packet header.";
              break;

          case 32032:
              dmsg= "Authentication failed. User ID is rejected.";
              break;

          case 32033:
              dmsg= "Authentication failed. User ID is invalid.";
              break;

          case 32035:
              dmsg= "Authentication failed. Password has expired.";
              break;

          case 32036:
              dmsg= "New password is not accepted.";
              break;

          case 32050:
              dmsg= "Fatal server error occurred while processing the request. " +
                          "Check server log for more information.";
              break;

          case 32062:
              dmsg= "User ID is not valid for the group.";
              break;

          case 32063:
              dmsg= "User access has been revoked.";
              break;

          case 32064:
              dmsg= "Security package is not active.";
              break;
          case 32065:
              dmsg= "User access to group has been revoked.";
              break;

          case 32070:
              dmsg= "Queue timeout.";
              break;

          case 32072:
              dmsg= "User with same name already logged on.";
              break;

          case 32074:
              dmsg= "Unknown destination.";
              break;

          case 32003:
              dmsg= "Server is running in Safe Mode and can not process the request.";
              break;

          case 32005:
              dmsg= "Disconnect during server execution.";
              break;

          case 32014:
              dmsg= "Agent terminated due to exceeding the CPU limit.";
              break;

          case 32016:
              dmsg= "Agent terminated by operator.";
              break;

          case 32026:
              dmsg= "Server console error.";
              break;

          case 32034:
              dmsg= "Authentication failed. Password is invalid.";
              break;

          case 32037:
              dmsg= "Bad site installation.";
              break;

          case 32066:
              dmsg= "Server rejected request due to IP restriction policy. You are not authorized to access the server from this machine.";
              break;

          case 32071:
              dmsg= "No free agents available on the server to process " +
                          "the request at this time. Try again later.";
              break;

          case 32076:
              dmsg= "Your session has been terminated due to " +
                          "inactivity. please logon again.";
              break;

          case 32073:
              dmsg= "Invalid Service name specified in the connection parameters.";
              break;
        }
        return dmsg;
    }
}
