/*
 * Writes a settings file, parses it with EdaCfg, and checks that keys inside a NODE=...end block
 * go to that node's table under the names HOST, PORT and USER. Keys outside any block, before or
 * after it, go to the global table.
 */
package ibi.edautil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EdaCfgTest {

	@Test
	void settingsFileGivesNodeAndGlobalValues(@TempDir File dir) throws Exception {
		File f = new File(dir, "eda.cfg");
		Files.write(f.toPath(), Arrays.asList(
				"; global settings",
				"TRACE=1 ; comment",
				"NODE=EdaServe",
				"host=localhost",
				"SERVICE=8100",
				"UID=scott",
				"end",
				"ENGINE=2"));
		EdaCfg cfg = new EdaCfg(f.getPath(), "437");
		// EDASERVE finds the node the file wrote as EdaServe.
		Hashtable node = cfg.getNodeSettings("EDASERVE");
		assertEquals("localhost", node.get("HOST"));
		assertEquals("8100", node.get("PORT"));
		assertEquals("scott", node.get("USER"));
		assertNull(node.get("TRACE"));
		assertNull(cfg.getNodeSettings("OTHER"));
		Hashtable global = cfg.getGlobal();
		assertEquals("1", global.get("TRACE"));
		assertEquals("2", global.get("ENGINE"));
	}
}
