/*
 * Calls cancel on a Statement from a second thread while the first thread runs a query on it. It
 * checks that the query fails with an SQLException mentioning the cancel and that the statement
 * can still run queries afterwards. An idle cancel and a sweep of cancel delays cover cancels that
 * arrive before, during or after the answer.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ibi.TestServer;

/**
 * cancel() from another thread stops a long query over the second connection.
 */
public class EdaCancelTest {

	@Test
	@Timeout(60)
	void cancelEndsTheQueryWithTheServersError() throws Exception {
		Connection c = TestServer.connect();
		Statement st = c.createStatement();
		// The one-second sleep lets executeQuery send the 100000 by 100000 cross join before the
		// cancel is sent.
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(1000);
				st.cancel();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(
			"SELECT SUM(A.X * B.X) FROM SYSTEM_RANGE(1, 100000) A, SYSTEM_RANGE(1, 100000) B"));
		assertTrue(e.getMessage().contains("canceled"), e.getMessage());
		// Joining ensures the cancel call has returned before the statement is reused.
		t.join();
		ResultSet rs = st.executeQuery("SELECT 7 FROM DUAL");
		rs.next();
		assertEquals(7, rs.getInt(1));
		c.close();
	}

	/** A cancel of an idle statement leaves its next query alone. */
	@Test
	void cancelOfAnIdleStatement() throws Exception {
		Connection c = TestServer.connect();
		Statement st = c.createStatement();
		st.cancel();
		ResultSet rs = st.executeQuery("SELECT 7 FROM DUAL");
		assertTrue(rs.next());
		assertEquals(7, rs.getInt(1));
		c.close();
	}

	/** A cancel at any moment, the answer arriving among them: an SQLException or none, and the statement goes on. */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void cancelAtAnyMoment() throws Exception {
		Connection c = TestServer.connect();
		Statement st = c.createStatement();
		StringBuilder q = new StringBuilder("SELECT X");
		for (int i = 0; i < 400; i++)
			q.append(", X");
		// Delays of 0 to 29 ms make the cancel land anywhere around the 50-row, 401-column answer,
		// so both a completed read and an SQLException are accepted.
		for (int i = 0; i < 30; i++) {
			long delay = i;
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(delay);
					st.cancel();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			try {
				for (ResultSet rs = st.executeQuery(q + " FROM SYSTEM_RANGE(1, 50)"); rs.next(); )
					;
			} catch (SQLException e) {
			}
			t.join();
			// Whatever the cancel hit, the next query on the same statement must still return 7.
			ResultSet rs = st.executeQuery("SELECT 7 FROM DUAL");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
		}
		c.close();
	}
}
