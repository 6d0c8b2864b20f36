package ibi.jlink;

import java.sql.Time;

public class EdaTime extends java.sql.Time{

   /**
    * Constructs a time from hour, minute and second.
    * @param h hour
    * @param m minute
    * @param s second
    */
   public EdaTime (int h, int m, int s) {
      super(h, m, s);
   }

   /**
    * Constructor with a long.
    * @param l milliseconds value
    */
   public EdaTime (long l) {
      super(l);
   }

   /**
    * Returns a String of hh:mm:ss for this time.
    * @return String of hh:mm:ss.
    */
   public String toEdaString() {
      int h = super.getHours();
      int m = super.getMinutes();
      int s = super.getSeconds();
      String hours;
      String minutes;
      String seconds;

      if (h < 10) {
         hours = "0"+h;
      } else {
         hours = Integer.toString(h);
      }
      if (m < 10) {
         minutes = "0"+m;
      } else {
         minutes = Integer.toString(m);
      }
      if (s < 10) {
         seconds = "0"+s;
      } else {
         seconds = Integer.toString(s);
      }
      return new StringBuffer().append(hours).append(":").append(minutes).append(":").append(seconds).toString();
   }

   /**
    * Returns the JDBC string form of this time.
    * @return String of hh:mm:ss.
    */
   public String toJdbcString() {
      return super.toString();
   }

   /**
    * Converts a time string of format hh:mm:ss to
    * <code>Time</code>
    * @param str a time string
    * @return a converted <code>Time</code> object
    * @exception IllegalArgumentException if the string does
    * not represent a time in the correct format
    */
   public static Time valueOf (String str) {
      if (str == null)
         throw new IllegalArgumentException ();

      int fc = str.indexOf(':');
      int sc = str.indexOf(':', fc + 1);

      if ((fc <= 0) |
            (sc <= 0) |
            (sc >= str.length() - 1))  {
         throw new IllegalArgumentException();
      }

      int h = Integer.parseInt(str.substring(0, fc));
      int m = Integer.parseInt(str.substring(fc + 1, sc));
      int s = Integer.parseInt(str.substring(sc + 1));

      return new EdaTime(h, m, s);
   }

   /**
    *
    * Converts a time string of format hhmmss to
    * <code>Time</code>
    * @param str a time string
    * @return a converted <code>EdaTime</code> object
    * @exception IllegalArgumentException if the string is null
    * or shorter than six characters
    */
   public static EdaTime valueOfEda (String str) {
      if ((str == null) || (str.length() < 6))
         throw new IllegalArgumentException ();
      String s = str.substring(0,2);
      int h = Integer.parseInt(s);
      s = str.substring(2,4);
      int m = Integer.parseInt(s);
      s = str.substring(4,6);
      int sec = Integer.parseInt(s);

      return new EdaTime(h, m, sec);
   }
}
