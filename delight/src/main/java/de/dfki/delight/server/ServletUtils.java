package de.dfki.delight.server;

import javax.servlet.ServletContext;

public class ServletUtils {

	/**
	 * @param servletContext
	 *            the context of the delight dispatcher servlet
	 * @return the {@link DelightBackend} that the dispatcher servlet put into
	 *         the servlet context
	 */
	public static DelightBackend getServletRequestHandler(
			ServletContext servletContext) {
		return (DelightBackend) servletContext
				.getAttribute(DelightBackend.class.getName());
	}
}
