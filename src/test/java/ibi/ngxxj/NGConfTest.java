/*
 * Round-trips an odin.cfg: writes a file with a comment, a blank line, a LICENSE entry and one
 * node block, parses it into two top-level entries, edits the node, saves and parses again. The
 * reread file keeps the edits, the LICENSE entry and its leading comment.
 */
package ibi.ngxxj;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NGConfTest {

	@Test
	void readsEditsWritesAndRereadsOdinCfg(@TempDir File dir) throws Exception {
		File f = new File(dir, "odin.cfg");
		Files.write(f.toPath(), Arrays.asList(
				"; client configuration",
				"",
				"LICENSE = 1234",
				"NODE = EDASERVE",
				"BEGIN",
				"  CLASS = CLIENT",
				"  ; the stand-in",
				"  PROTOCOL = TCP",
				"  HOST = localhost",
				"  PORT = 8100",
				"END"));
		NGConf conf = new NGConf(f.getPath());
		assertEquals(2, conf.size());
		assertNotNull(conf.find("LICENSE", "1234"));
		NGNode node = conf.find("NODE", "EDASERVE");
		assertEquals("localhost", node.find("HOST"));

		node.updateElement("PORT", "8200");
		node.addElement("ENCRYPTION", "DES");
		conf.update(node);
		// The node is already in conf, so adding it again throws, while update replaced it in
		// place.
		assertThrows(NGException.class, () -> conf.add(node));
		conf.write();

		NGConf again = new NGConf(f.getPath());
		assertEquals("8200", again.find("NODE", "EDASERVE").find("PORT"));
		assertEquals("DES", again.findValue("NODE", "ENCRYPTION"));
		assertNotNull(again.find("LICENSE", "1234"));
		assertTrue(new String(Files.readAllBytes(f.toPath())).startsWith("; client configuration"));
	}
}
