/*
 * Part of the stand-in for the data server. Placeholder of the request layer, which replaces this
 * file: every request is answered with a lone CL.
 */
package edastub;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class Database {

	public Database(Properties settings) {
	}

	public Requests open(final Link link) {
		return new Requests() {
			public void run(List<String> lines) throws IOException {
				link.signal("CL");
			}

			public void close() {
			}

			public void cancel() {
			}
		};
	}

	public void close() {
	}
}
