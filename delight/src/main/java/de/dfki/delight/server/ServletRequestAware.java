package de.dfki.delight.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests that reach the delight servlet.
 */
public interface ServletRequestAware {

	void handleRequest(HttpServletRequest req, HttpServletResponse resp)
			throws Exception;
}
