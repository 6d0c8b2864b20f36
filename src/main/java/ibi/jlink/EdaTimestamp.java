package ibi.jlink;

/**
 * Timestamp sub-class that adds conversions to and from the string formats
 * used by the EDA server. Otherwise, works exactly like the parent class.
 *
 * @see java.sql.Timestamp
 */
public class EdaTimestamp extends java.sql.Timestamp 
{
	/**
	 * Execute the super constructor (parent class)
	 */
	public EdaTimestamp (int year, int month, int date, 
						int hour, int minute, int second, int nano)
	{
		super (year, month, date, hour, minute, second, nano);
	}

	/**
	 * Execute the super constructor (parent class)
	 */
	public EdaTimestamp(long time)
	{
		super(time);
	}

	/**
	 * Return an Eda specific string representation of this timestamp
	 */
	public String toEdaString ()
	{
		int year = super.getYear () + 1900;
		int month = super.getMonth () + 1;
		int date = super.getDate ();
		String sYear = Integer.toString (year);
		String sMonth;
		if (month < 10)
			sMonth = "0" + month;
		else
			sMonth = Integer.toString (month);
		String sDate;
		if (date < 10)
			sDate = "0" + date;
		else
			sDate = Integer.toString (date);
		int hours = super.getHours ();
		int minutes = super.getMinutes ();
		int seconds = super.getSeconds ();
		String sHours;
		if (hours < 10)
			sHours = "0" + hours;
		else
			sHours = Integer.toString (hours);
		String sMinutes;
		if (minutes < 10)
			sMinutes = "0" + minutes;
		else
			sMinutes = Integer.toString (minutes);
		String sSeconds;
		if (seconds < 10)
			sSeconds = "0" + seconds;
		else
			sSeconds = Integer.toString (seconds);
		int nanos = super.getNanos ();

		// Pad the nanoseconds to nine digits and keep the first six after the '.'
		String temp = Integer.toString (nanos);
		temp = "000000000".substring (temp.length ()) + temp;
		String sNanos = temp.substring (0, 6);

		return sYear + "-" + sMonth + "-" + sDate
			+ " " + sHours + ":" + sMinutes + ":" + sSeconds + "." + sNanos;
	}

	/**
	 * Return a JDBC specific string representation of this time-stamp.
	 * This method is implemented only for completeness. It exactly calls the
	 * JDK method.
	 *
	 * @see java.sql.Timestamp#toString
	 */
	public String toJdbcString ()
	{
		return super.toString ();
	}

	/**
	 * Parses a string of the form yyyy-mm-dd hh:mm:ss[.fffffffff] into an
	 * EdaTimestamp.
	 */
	public static java.sql.Timestamp valueOf(String s)
	{
		String _s = null;
		String _nanosString = null;
		int _nanos = 0;

		String timeError = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fffffffff";
		String zeros = "000000000";

		if (s == null)
			throw new java.lang.IllegalArgumentException("null string");

		// Split the string into date and time elements
		_s = s.trim();
		int dividingSpace = _s.indexOf(' ');
		if (dividingSpace > 0) {
			String firstPart = _s.substring(0, dividingSpace);
			String lastPart = _s.substring(dividingSpace+1);
			int firstDash = firstPart.indexOf('-');
			int secondDash = firstPart.indexOf('-', firstDash + 1);
			int firstColon = 0;
			int secondColon = 0;
			int period = 0;

			if (lastPart == null) {
				throw new java.lang.IllegalArgumentException(timeError);
			} else {
				firstColon = lastPart.indexOf(':');
				secondColon = lastPart.indexOf(':',firstColon+1);
				period = lastPart.indexOf('.',secondColon+1);
			}

			// Handle the date part first
			if ((firstDash > 0) & (secondDash > 0) & (secondDash < firstPart.length() - 1)) {
				int year = Integer.parseInt(firstPart.substring(0,firstDash)) - 1900;
				int month = Integer.parseInt(firstPart.substring(firstDash + 1,secondDash)) - 1;
				int day = Integer.parseInt(firstPart.substring(secondDash + 1));

				// Now handle the time part
				int hour = 0;
				int minute = 0;
				int second = 0;

				if ((firstColon > 0) & (secondColon > 0) & (secondColon < lastPart.length() - 1)) {
					hour = Integer.parseInt(lastPart.substring(0,firstColon));
					minute = Integer.parseInt(lastPart.substring(firstColon + 1,secondColon));
				} else {
					throw new java.lang.IllegalArgumentException();
				}
                        
				if ((period > 0) & (period < lastPart.length() - 1)) {
					second = Integer.parseInt(lastPart.substring(secondColon + 1,period));
					_nanosString = lastPart.substring(period+1);
					if (_nanosString.length() > 9)
						throw new java.lang.IllegalArgumentException(timeError);
					if (!Character.isDigit(_nanosString.charAt(0)))
						throw new java.lang.IllegalArgumentException(timeError);
					_nanosString = _nanosString + zeros.substring(0,9-_nanosString.length());
					_nanos = Integer.parseInt(_nanosString);
				}
				else if (period > 0) {
					throw new java.lang.IllegalArgumentException(timeError);
				}
				else {
					second = Integer.parseInt(lastPart.substring(secondColon + 1));
				}

				return new EdaTimestamp(year,month,day,hour,minute,second,_nanos);

			} else {
				throw new java.lang.IllegalArgumentException(timeError);
			}
		}
		throw new java.lang.IllegalArgumentException(timeError);
	}

	/**
	 * Parses an Eda time-stamp of the form YYYYMMDDHHNNSS followed by
	 * optional fraction digits.
	 */
	public static EdaTimestamp valueOfEda (String s) {
		// Check for correct length of time-stamp,
		// i.e., at least YYYYMMDDHHNNSS.
		if (s == null || s.length () < 14)
			throw new java.lang.IllegalArgumentException ();

		// Get the year/month/day components of the time-stamp and adjust
		// for the Java representation (years counted from 1900,
 		// months indexed from 0 to 11).
		int year = Integer.parseInt(s.substring(0, 4)) - 1900;
		int month = Integer.parseInt(s.substring(4, 6)) - 1;
		int day = Integer.parseInt(s.substring(6, 8));

		// Parse out the hour, minutes, and seconds.
		int hour = Integer.parseInt(s.substring(8, 10));
		int minute = Integer.parseInt(s.substring(10, 12));
		int second = Integer.parseInt(s.substring(12, 14));

		// Now get the remaining fraction digits, pad them with zeros
		// to nine digits and turn them into an int
		String nano = s.substring(14);
		for (int i = 9 - nano.length (); i > 0; i --)
			nano = nano + "0";

		int nanosecond = Integer.parseInt (nano);

		return new EdaTimestamp (year, month, day, hour, minute,
							second, nanosecond);
	}
}
