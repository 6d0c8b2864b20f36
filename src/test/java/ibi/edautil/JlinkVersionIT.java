/*
 * Runs JlinkVersion from target/jlink.jar in a new JVM with stderr merged into stdout. It expects
 * exit code zero and output that is exactly a version, an optional -SNAPSHOT, two dashes, then a
 * date and a minute.
 */
package ibi.edautil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.jupiter.api.Test;

/**
 * Run after the jar is built: the version from the jar's manifest.
 */
class JlinkVersionIT {

	@Test
	void printsVersion() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "jlink.jar",
				"ibi.edautil.JlinkVersion").directory(new File("target")).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		// The \A delimiter makes next() return the whole output as one token.
		String out = new Scanner(in).useDelimiter("\\A").next().trim();
		assertEquals(0, p.waitFor());
		assertTrue(out.matches("EDA/JLINK \\d+\\.\\d+\\.\\d+(-SNAPSHOT)?--\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"), out);
	}
}
