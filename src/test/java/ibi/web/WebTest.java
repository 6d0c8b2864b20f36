/*
 * Tests the web access bean and the request servlet against TestServer's database. The bean's SQL
 * answer is checked as an HTML table and as a cached row set. Failed requests run on a JNDI-bound
 * pool of one connection, and the bean's property set is checked. The servlet runs in an embedded
 * Jetty reached through a local connector, with servlets mapped at the view paths it forwards to.
 * The setup creates and commits WEB_T once for all tests.
 */
package ibi.web;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.naming.InitialContext;
import javax.sql.rowset.CachedRowSet;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ibi.TestServer;
import ibi.datasource.DataSourcePool;
import ibi.datasource.EdaCPDataSource;
import ibi.datasource.DataSourceTest;

/** The web access bean and the servlet against the stand-in. */
@Timeout(60)
class WebTest {

	@BeforeAll
	static void table() throws Exception {
		try (Connection c = TestServer.connect(); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE TABLE WEB_T (N INT, S VARCHAR(8))");
			s.executeUpdate("INSERT INTO WEB_T VALUES (1, 'one'), (2, 'two')");
			// The commit makes the rows visible to the other sessions the tests open.
			c.commit();
		}
	}

	@Test
	void sql() throws Exception {
		EdaWebAccessBean wb = new EdaWebAccessBean(TestServer.url(""), "scott", "tiger");
		assertTrue(wb.setRequest("SELECT N, S FROM WEB_T ORDER BY N", EdaWebAccessBean.EDA_SQL));
		String table = wb.getResultHtmlTable();
		// The rows follow the header row, one TD per column, with a newline between tags.
		assertTrue(table.contains("<TH>S</TH>\n</TR>\n<TR>\n<TD>1</TD>\n<TD>one</TD>"), table);
		// A second call must return the same table, so reading the result does not use it up.
		assertEquals(table, wb.getResultHtmlTable());
		CachedRowSet rs = wb.getResultRowSet();
		assertEquals(2, rs.size());
		assertTrue(rs.next());
		assertEquals("one", rs.getString(2));
	}

	/** Failed requests on a pool of one connection: each gives its connection back. */
	@Test
	void failedRequests() throws Exception {
		EdaCPDataSource cp = new EdaCPDataSource();
		cp.setUrl(TestServer.url(""));
		cp.setUserid("scott");
		cp.setPassword("tiger");
		DataSourcePool pool = new DataSourcePool();
		pool.setDataSource(cp);
		// With one connection at most, a failed request that kept its connection would block the
		// next request.
		pool.setMaxOpenCon(1);
		// DataSourceTest.Names serves as the initial context, so the pool bound here is what the
		// bean's JNDI name finds.
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, DataSourceTest.Names.class.getName());
		new InitialContext().bind("jdbc/web", pool);
		EdaWebAccessBean wb = new EdaWebAccessBean("jdbc/web");
		// Failures alternate with successes; each success shows that the failure before it gave
		// its connection back.
		assertThrows(SQLException.class, () -> wb.setRequest("SELECT * FROM WEB_NONE", EdaWebAccessBean.EDA_SQL));
		assertTrue(wb.setRequest("SELECT N FROM WEB_T", EdaWebAccessBean.EDA_SQL));
		assertThrows(SQLException.class, () -> wb.setRequestNoReturn("DELETE FROM WEB_NONE", EdaWebAccessBean.EDA_SQL));
		assertTrue(wb.setRequestNoReturn("UPDATE WEB_T SET N = N", EdaWebAccessBean.EDA_SQL));
	}

	@Test
	void beanProperties() throws Exception {
		// The exact bean property names, sorted and joined; class comes from getClass.
		assertEquals("class,jdniDSName,password,url,user", Arrays.stream(Introspector.getBeanInfo(EdaWebAccessBean.class).getPropertyDescriptors())
				.map(PropertyDescriptor::getName).sorted().collect(Collectors.joining(",")));
	}

	/** The servlet in Jetty, its URL from an init parameter; a servlet shows the result in place of the JSP. */
	@Test
	void servlet() throws Exception {
		Server server = new Server();
		LocalConnector local = new LocalConnector(server);
		server.addConnector(local);
		ServletContextHandler context = new ServletContextHandler();
		// The servlet takes the server URL from its EDA_URL init parameter.
		context.addServlet(EdaRequestProcessingServlet.class, "/eda").setInitParameter("EDA_URL", TestServer.url(""));
		// Mapped at the view's path, this servlet prints the HTML table of the EDA_ResultBean
		// request attribute, so the forwarded result shows without a JSP engine.
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest q, HttpServletResponse r) throws IOException {
				r.getWriter().print(((EdaWebAccessBean) q.getAttribute("EDA_ResultBean")).getResultHtmlTable());
			}
		}), "/EdaResponseStandard.jsp");
		// A page under WEB-INF that EDA_ResponseJSP must not reach.
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest q, HttpServletResponse r) throws IOException {
				r.getWriter().print("inside WEB-INF");
			}
		}), "/WEB-INF/inside");
		server.setHandler(context);
		server.start();
		try {
			// Table and field parameters build the query, and the answer must hold row 2.
			String r = local.getResponse("GET /eda?EDA_USER=scott&EDA_PSWD=tiger&EDA_Table=WEB_T&EDA_Field1=N&EDA_Field2=S HTTP/1.0\r\n\r\n");
			assertTrue(r.contains("<TD>2</TD>\n<TD>two</TD>"), r);
			// a request of its own: no user, no password
			r = local.getResponse("GET /eda?EDA_Request=SELECT+N+FROM+WEB_T HTTP/1.0\r\n\r\n");
			assertTrue(r.contains("<TITLE>EDA Error</TITLE>") && r.contains("missing EDA tags"), r);
			// the error page does not show the password; no view under WEB-INF
			r = local.getResponse("GET /eda?EDA_USER=scott&EDA_PSWD=tiger&EDA_Request=SELECT+*+FROM+SERVLET_NONE HTTP/1.0\r\n\r\n");
			// The echoed request shows the password only as *****.
			assertTrue(r.contains("EDA Error") && r.contains("EDA_PSWD=*****") && !r.contains("tiger"), r);
			// Naming a WEB-INF path as the view yields the error page, not that page's text.
			r = local.getResponse("GET /eda?EDA_USER=scott&EDA_PSWD=tiger&EDA_Request=SELECT+N+FROM+WEB_T&EDA_ResponseJSP=/WEB-INF/inside HTTP/1.0\r\n\r\n");
			assertTrue(r.contains("EDA Error") && !r.contains("inside WEB-INF") && !r.contains("tiger"), r);
		} finally {
			// Jetty stops in finally, so a failed assertion does not leave it running.
			server.stop();
		}
	}
}
