/*
 * Provides a static helper that reads the strings TRUE, ON, YES or 1, ignoring case, as true.
 */
package ibi.jlink;

class EdaUtil
	{
	// Eight-byte key
	static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};
	
	static boolean isTrue(String s)
		{
		if (s.equalsIgnoreCase("TRUE") ||
			s.equalsIgnoreCase("ON") ||
			s.equalsIgnoreCase("YES") ||
			s.equalsIgnoreCase("1"))
			return true;
		else
			return false;
		}

	}
