package ibi.jlink;

public class EdaDate extends java.sql.Date
{
  public EdaDate(int y, int m, int d)
  {
    super(y,m,d);
  }

  public EdaDate(long date)
  {
    super(date);
  }

  /**
   * toEdaString converts the contained date to a string representing a date
   * in Eda format (yyyy-MM-dd, month and day zero-padded).
   * @return  String representing the contained date value. 
   */
  public String toEdaString()
  {
    int y = super.getYear()+1900;
    int m = super.getMonth()+1;
    int d = super.getDate();

    String ys = Integer.toString(y);
    String ms = m < 10 ? "0" + m : Integer.toString(m);
    String ds = d < 10 ? "0" + d : Integer.toString(d);
    
    return ys + "-" + ms + "-" + ds;
  }

  /**
   * toJdbcString converts the contained date to a string representing a date
   * in JDBC format. This is a hyphen-separated string, e.g. "2000-07-05".
   * @return  String representing the contained date value.
   */
  public String toJdbcString()
  {
    return super.toString();  
  }

  //
  //convert a JDBC format date ("yyyy-mm-dd") into an EdaDate.
  //
  public static java.sql.Date valueOf(String s)
  {
    if(s == null) throw new IllegalArgumentException();
     
    int firstDash = s.indexOf('-');
    int secondDash = s.indexOf('-', firstDash+1);
    
    
    if( (firstDash > 0) & (secondDash > 0) & (secondDash < s.length()-1))
    { 
      int y = Integer.parseInt(s.substring(0, firstDash)) - 1900;
      int m = Integer.parseInt(s.substring(firstDash+1, secondDash)) - 1;
      int d = Integer.parseInt(s.substring(secondDash+1));
      return new EdaDate(y, m, d);
    }
    else
      throw new IllegalArgumentException();
  }
  
  //
  //convert an eight digit date ("yyyymmdd") into an EdaDate.
  //
  public static EdaDate valueOfEda(String s)
  {
    if(s == null || s.length() != 8)
      throw new IllegalArgumentException();
     
    int y = Integer.parseInt(s.substring(0, 4)) - 1900;
    int m = Integer.parseInt(s.substring(4, 6)) - 1;
    int d = Integer.parseInt(s.substring(6, 8));
    return new EdaDate(y, m, d);
  }
  

}
