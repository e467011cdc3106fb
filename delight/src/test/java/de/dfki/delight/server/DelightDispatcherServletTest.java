/*
 * Runs an embedded Jetty server with a dispatcher servlet that registers Calculator as "calc",
 * then issues HTTP GETs and checks bodies, content types and status codes. All tests share the one
 * server from BeforeClass, and Calculator's static flags record its PostConstruct and PreDestroy
 * calls.
 */
package de.dfki.delight.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dfki.delight.common.Documentation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DelightDispatcherServletTest {

	public static class Calculator {

		/**
		 * Static because the backend creates the Calculator instance and the test never sees it.
		 */
		static boolean bStarted, bStopped;

		@PostConstruct
		public void start() {
			bStarted = true;
		}

		@PreDestroy
		public void stop() {
			bStopped = true;
		}

		@Documentation("subtracts b from a")
		public int subtract(int a, int b) {
			return a - b;
		}

		public String greet(String name) {
			return "Hello " + name;
		}

		public String nothing() {
			return null;
		}

		public Set<String> sort(Set<String> words) {
			return new TreeSet<String>(words);
		}

		@Documentation(hide = true)
		public void secret() {
		}

		public int fail() {
			throw new IllegalStateException("failing on purpose");
		}
	}

	/**
	 * Registers the handler after super.init, which has put the DelightBackend into the servlet
	 * context; before that, ServletUtils would return null.
	 */
	public static class CalculatorServlet extends DefaultDelightDispatcherServlet {

		private static final long serialVersionUID = 1L;

		@Override
		public void init(ServletConfig cfg) throws ServletException {
			super.init(cfg);
			try {
				ServletUtils.getServletRequestHandler(getServletContext())
						.addHandlerByClass("calc", Calculator.class);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	static Server server;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 lets the system pick a free port; get reads the actual port back from the first
		// connector.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// Init order 1 makes Jetty initialize the servlet at startup, so "calc" is registered and
		// bStarted set before any request.
		context.addServlet(CalculatorServlet.class, "/*").setInitOrder(1);
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
		// Checked after stop, because stopping destroys the servlet, which calls
		// DelightBackend.shutdown.
		assertTrue(Calculator.bStopped);
	}

	static HttpURLConnection get(String strPathAndQuery) throws Exception {
		int iPort = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return (HttpURLConnection) new URL("http://localhost:" + iPort + strPathAndQuery).openConnection();
	}

	static String body(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void callsHandlerMethodsByParameterName() throws Exception {
		assertTrue(Calculator.bStarted);
		// Parameters are matched by name, not query order: b=3 and a=10 give 10 - 3 = 7.
		HttpURLConnection connection = get("/calc/subtract?b=3&a=10");
		assertEquals("7", body(connection));
		assertTrue(connection.getContentType().startsWith("application/json"));

		connection = get("/calc/greet?name=World");
		assertEquals("Hello World", body(connection));
		assertTrue(connection.getContentType().startsWith("text/plain"));
		// Encoded so that +, = and % reach the handler literally instead of being read as a space
		// or separators.
		assertEquals("Hello 1+1=2 100%", body(get("/calc/greet?name=" + URLEncoder.encode("1+1=2 100%", "UTF-8"))));
		connection = get("/calc/nothing");
		assertEquals("", body(connection));
		assertEquals(200, connection.getResponseCode());

		// The JSON array becomes a Set and TreeSet sorts it, so ["b","a","b"] returns as
		// ["a","b"].
		String strWords = URLEncoder.encode("[\"b\",\"a\",\"b\"]", "UTF-8");
		assertEquals("[\"a\",\"b\"]", body(get("/calc/sort?words=" + strWords)));
	}

	@Test
	public void listsHandlerMethodsAtRoot() throws Exception {
		String strListing = body(get("/"));
		assertTrue(strListing.startsWith("Welcome to the delight"));
		assertTrue(strListing.contains("subtracts b from a"));
		assertTrue(strListing.contains("/calc/subtract?a=int&b=int"));
		assertTrue(strListing.contains("/calc/sort?words=Set"));
		// The listing must leave out the hidden method and the lifecycle methods start and stop.
		assertFalse(strListing.contains("secret"));
		assertFalse(strListing.contains("/calc/start"));
		assertFalse(strListing.contains("/calc/stop"));
		// A path with extra segments is expected to get the same listing as the root.
		assertEquals(strListing, body(get("/calc/subtract/more")));
	}

	@Test
	public void answersErrorsWith500() throws Exception {
		// An unknown handler, an unknown method, the missing parameter b and a handler exception
		// all must give status 500.
		assertEquals(500, get("/nothing/subtract?a=1&b=2").getResponseCode());
		assertEquals(500, get("/calc/multiply?a=1&b=2").getResponseCode());
		assertEquals(500, get("/calc/subtract?a=1").getResponseCode());
		assertEquals(500, get("/calc/fail").getResponseCode());
	}
}
