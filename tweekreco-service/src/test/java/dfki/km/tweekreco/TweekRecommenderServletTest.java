/*
 * End-to-end test of the recommender servlet over HTTP. startService writes and closes a
 * one-entity index at the data location, then starts an embedded Jetty server on a free port with
 * the servlet mapped to every path. The tests issue GET requests and check the bodies, content
 * type and status codes.
 */
package dfki.km.tweekreco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dfki.km.tweekreco.ner.NamedEntityRecognizer;
import dfki.km.tweekreco.ner.NerEntity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TweekRecommenderServletTest {

	static Server server;

	/** Indexes one entity where the service looks for the index, then starts the servlet. */
	@BeforeClass
	public static void startService() throws Exception {
		NamedEntityRecognizer writer = new NamedEntityRecognizer(GlobalConstants.strDataPath + "/"
				+ NamedEntityRecognizer.strNamedEntityRecDataRelativePath);
		// True lets writing go ahead even when an index already exists at this path.
		writer.startWriting(true);
		NerEntity hobbit = new NerEntity("id:hobbit");
		hobbit.label = "Hobbit";
		hobbit.synonyms.add("Halbling");
		hobbit.types.add("type:creature");
		hobbit.textTrigger = "Hobbits sind kleine Wesen";
		writer.addEntity2Index(hobbit);
		// Closing finishes the index before the server starts.
		writer.close();

		// Port 0 lets the system pick a free port; get reads the real port back from the first
		// connector.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// Init order 1 makes Jetty create the servlet when the server starts rather than on the
		// first request.
		context.addServlet(TweekRecommenderServlet.class, "/*").setInitOrder(1);
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stopService() throws Exception {
		server.stop();
	}

	static HttpURLConnection get(String strPathAndQuery) throws Exception {
		int iPort = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return (HttpURLConnection) new URL("http://localhost:" + iPort + strPathAndQuery).openConnection();
	}

	static String body(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			// readAllBytes needs Java 9 or later.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void answersNerCallsOverHttp() throws Exception {
		// The path after /ner names a recognizer method and the query gives its arguments by name.
		HttpURLConnection connection = get("/ner/recognizeNamedEntityLabels?text2Check=ein%20Halbling&fuzzy=false&stopwordRemoval=false");
		// The synonym match comes back as JSON with the synonym as both label and trigger.
		assertEquals("[{\"label\":\"Halbling\",\"textTrigger\":\"Halbling\"}]", body(connection));
		assertTrue(connection.getContentType().startsWith("application/json"));
		// A string result is returned as is, without JSON quotes.
		assertEquals("Hobbit", body(get("/ner/getEntityLabel?entityID=id:hobbit")));
		// Leaving out the required parameter gives status 500.
		assertEquals(500, get("/ner/getEntityLabel").getResponseCode());

		// The root page lists callable methods with their parameter types, and startWriting is not
		// among them.
		String strListing = body(get("/"));
		assertTrue(strListing.contains("/ner/recognizeNamedEntities?text2Check=String&fuzzy=boolean&stopwordRemoval=boolean&entityTypes=Set&maxResults=int"));
		assertFalse(strListing.contains("startWriting"));
	}
}
