/*
 * Sets up a servlet, mapped to every path and loaded at startup, that runs the standard dispatcher
 * setup and then registers NamedEntityRecognizer under the name "ner" with the backend held in the
 * servlet context.
 */
package dfki.km.tweekreco;

import de.dfki.delight.server.DefaultDelightDispatcherServlet;
import de.dfki.delight.server.DelightBackend;
import de.dfki.delight.server.ServletUtils;

import dfki.km.tweekreco.ner.NamedEntityRecognizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;

@WebServlet(urlPatterns = { "/*" }, loadOnStartup = 1)
public class TweekRecommenderServlet extends DefaultDelightDispatcherServlet {

	private static final long serialVersionUID = 5382926745647735832L;

	@Override
	public void init(ServletConfig cfg) throws ServletException {
		// Must run first, since getServletContext() reads the config this call stores.
		super.init(cfg);
		DelightBackend delightBackend =  ServletUtils.getServletRequestHandler(getServletContext());

		try {
			delightBackend.addHandlerByClass("ner", NamedEntityRecognizer.class);
		}catch (Exception e){
			// Any registration failure is rethrown as ServletException, so the container sees init
			// fail and does not put the servlet into service.
			throw new ServletException(e);
		}
	}
}
