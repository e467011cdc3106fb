package de.dfki.delight.server;

import de.dfki.delight.DefaultConfig;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands every request to the request handler of a {@link DelightBackend}
 * built from the {@link DefaultConfig}. Subclasses register their handlers in
 * init through {@link ServletUtils} and carry the servlet mapping.
 */
public class DefaultDelightDispatcherServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private DelightBackend m_delightBackend;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			m_delightBackend = new DelightBackend(new DefaultConfig().getConfig());
		} catch (Exception e) {
			throw new ServletException(e);
		}
		getServletContext().setAttribute(DelightBackend.class.getName(),
				m_delightBackend);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			m_delightBackend.getServletRequestHandler().handleRequest(req, resp);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy() {
		m_delightBackend.shutdown();
		super.destroy();
	}
}
