package ibi.edautil;

import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Utility for getting info from the jar Manifest.
 */
public class ManifestReader {
	private static String  jarName = "jlink.jar";	
	private static String  version = null;
	private static String  builton = null;	
	private static Attributes props = null;
	

	/**
	* Set the Jar Name. Default is jlink.jar
	* @param String jar name
	*
	*/
	public static void setJarName(String jar) {
		jarName = jar;
	}
   
   /*
	* Finds the class path entry containing the jar name
	* @param  String jar name of jar you are looking for (minus directory)  
	* @return String the class path entry, or null if none found
	*/
	private static String getFullJarPath(String jar) {		
		String cp =
			System.getProperty("java.class.path");		
		StringTokenizer st = new StringTokenizer(
			cp,
			System.getProperty("path.separator"));
		String tok;
		String rc = null;
		while (st.hasMoreTokens()) {			
			tok = st.nextToken();			
			if (tok.indexOf(jar) >= 0) {
				rc = tok;
				break;
			}
		}
		return rc;
	}

	/**
	* Returns the Attribute value for "Version" from /META-INF/MANIFEST.MF
	*/
	public static String getVersion() {
		if (version==null) {									
			if (props==null) 
                       props = getAttributes(getFullJarPath(jarName));
            if (props!= null) version = props.getValue("Version");
		}                    
		return version;
	}

	/**
	 * Returns the Attribute value for "Built-On" from /META-INF/MANIFEST.MF
	 */
	public static String getBuiltOn() {		
		if (builton==null) {									
			if (props==null) 
				props = getAttributes(getFullJarPath(jarName));
			if (props!= null) builton = props.getValue("Built-On");
		}                    
		return builton;
	}
   
   private static Attributes getAttributes(String jarFile)
		{		
		JarFile thisJar = null;
		Manifest m = null;
		Attributes rc = null;
		try {
			thisJar = new JarFile(jarFile);
			if (thisJar == null) return rc;		
			m = thisJar.getManifest();
			if (m == null) return rc;
			rc = m.getMainAttributes();
		} catch (Throwable t) {
			// Any failure just yields no attributes.
			rc = null;
		} finally {
			try { if (thisJar != null) thisJar.close(); } catch (java.io.IOException e) { }
		}
		return rc;	
		}
	
}
