package ibi.ngxxj;

import ibi.trace.ibtrace;

/** Class to prointerate exception messages reported by
 *  NGXxj interface functions.
 */

public class NGException extends Exception {
   /** Error messages. */
   String message;

   /** Error codes */
   int error;

   /** Default constructor.
    * @param errMessage   error message
    * @param errCode      error code
    */
   public NGException(String errMessage, int errCode) {
     if (ibtrace.traceon)
       ibtrace.println("Exception: "+errMessage);
     message = errMessage;
     error = errCode;
   }
   /** Default constructor.
    * @param errMessage   error message
    */
   public NGException(String errMessage) {
     this(errMessage,0);
   }

   /** Returns error message.
    * @return  error message
    */
   public String getMessage() {
     return message;
   }

   /** Returns error code.
    * @return  error code
    */
   public int getErrorCode() {
     return error;
   }

}
