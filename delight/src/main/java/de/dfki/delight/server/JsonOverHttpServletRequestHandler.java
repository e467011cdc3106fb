/*
 * Serves requests shaped like /handlerName/methodName?name=value: the path info is split into
 * handler and method names, and every request parameter becomes a named ParameterValue. These are
 * passed to the injected HandlerMethodInvocationManager, which finds and calls the handler method
 * and returns its result in transport form. The result is written as plain text when the return
 * type is String and as JSON otherwise. A blank path, or one without exactly one inner slash,
 * instead gets a help page that lists each registered handler's methods, built with the injected
 * MethodAnalyzer.
 */
package de.dfki.delight.server;

import de.dfki.delight.common.Documentation;
import de.dfki.delight.common.MethodAnalyzer;
import de.dfki.delight.common.MethodSignature;
import de.dfki.delight.common.ParameterInfo;
import de.dfki.delight.common.ParameterValue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.LoggerFactory;

public class JsonOverHttpServletRequestHandler implements ServletRequestAware {

	/**
	 * Used here only to describe methods for the help page, not on the call path.
	 */
	@Inject
	MethodAnalyzer m_methodAnalyzer;

	public HandlerMethodInvocationManager getHandlerMethodInvocationManager() {
		return mHandlerMethodInvocationManager;
	}

	@Inject
	private HandlerMethodInvocationManager mHandlerMethodInvocationManager;

	public void handleRequest(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		// Set before any branch, so the help page and call results both let any origin read the
		// response.
		resp.addHeader("Access-Control-Allow-Origin", "*");
		resp.setCharacterEncoding("UTF-8");
		String strPathInfo = req.getPathInfo();
		if (StringUtils.nullOrWhitespace(strPathInfo)) {
			printWrongSubPathMessage(req, resp);
			return;
		}
		String strHandlerName = "";
		String strMethodName = "";
		List<ParameterValue> llParameters = new LinkedList<ParameterValue>();
		// One leading and one trailing slash are removed before counting slashes, e.g.
		// "/calc/add/" becomes "calc/add", which splits into handler "calc" and method "add";
		// "/calc" or "/a/b/c" fall through to the help page.
		if (strPathInfo.startsWith("/")) {
			strPathInfo = strPathInfo.substring(1);
		}
		if (strPathInfo.endsWith("/")) {
			strPathInfo = strPathInfo.substring(0, strPathInfo.length() - 1);
		}
		if (StringUtils.nullOrWhitespace(strPathInfo)
				|| strPathInfo.indexOf("/") == -1
				|| strPathInfo.indexOf("/") != strPathInfo.lastIndexOf("/")) {
			printWrongSubPathMessage(req, resp);
			return;
		}
		String[] split = strPathInfo.split("/");
		strHandlerName = split[0];
		strMethodName = split[1];
		// Only the first value of a repeated parameter is kept, and a parameter with no values
		// carries null. The ParameterInfo holds just the name; the invocation manager matches
		// names to the method's parameters and fills in conversion.
		for (Map.Entry<String, String[]> paramName2Value : req.getParameterMap().entrySet()) {
			String[] straValue = paramName2Value.getValue();
			String strValue = null;
			// the container has already decoded names and values
			if (straValue.length > 0) {
				strValue = straValue[0];
			}
			ParameterInfo paramInfo = new ParameterInfo();
			paramInfo.setParameterName(paramName2Value.getKey());
			ParameterValue parameterValue = new ParameterValue(paramInfo,
					strValue);
			llParameters.add(parameterValue);

		}
		HandlerMethodInvocationManager invocationManager = getHandlerMethodInvocationManager();
		ParameterValue resultInTransportRepresentation = null;
		try {
			resultInTransportRepresentation = invocationManager.performCall(
					strHandlerName, strMethodName, llParameters);
			// The content type follows the api class of the method's return value, matching how
			// the conversion manager writes Strings as raw text and everything else as JSON.
			if (resultInTransportRepresentation.getParameterInfo()
					.getApiRepresentationClass().equals(String.class)) {
				resp.setContentType("text/plain; charset=utf-8");

			} else {
				resp.setContentType("application/json; charset=utf-8");
			}

			resp.getWriter().print(
					resultInTransportRepresentation.getValue().toString());
			resp.getWriter().flush();
		} catch (Throwable e) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error processing request");
			LoggerFactory.getLogger(JsonOverHttpServletRequestHandler.class)
					.error("Error", e);
		}

	}

	protected void printWrongSubPathMessage(HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		try {
			resp.setContentType("text/plain; charset=utf-8");
			resp.getWriter()
					.println(
							"Welcome to the delight JSON over HTTP servlet.\n"
									+ "\n"
									+ "As follows, offered handlers with method invocation signatures.\n"
									+ "- according URL schema: http://currentRootURL/handlerName/methodName?parameter1=value1&parameterN=valueN...\n"
									+ "- primitive types (numbers, strings and boolean) will be transported as-is, all other (complex) types will be converted into JSON representation.");
			HandlerMethodInvocationManager invocationManager = getHandlerMethodInvocationManager();
			Map<String, Object> hsHandlerName2Instance = invocationManager
					.getRegisteredHandlers();
			Set<String> sHandlerNames = new TreeSet<String>(
					hsHandlerName2Instance.keySet());

			String strRootURL = req.getRequestURL().toString();
			String strPathInfo = req.getPathInfo();
			int iLastIndexOfHandlerName = strPathInfo == null ? -1
					: strRootURL.lastIndexOf(strPathInfo);

			if (iLastIndexOfHandlerName != -1) {
				strRootURL = strRootURL
						.substring(0, iLastIndexOfHandlerName);
			}
			while (strRootURL.endsWith("/")) {
				strRootURL = strRootURL
						.substring(0, strRootURL.length() - 1);
			}

			StringBuilder strbHandlerInfo = new StringBuilder();
			for (String strHandlerName : sHandlerNames) {
				Object handlerInstance = hsHandlerName2Instance
						.get(strHandlerName);
				strbHandlerInfo.append("\n").append(strHandlerName);
				TreeMap<String, StringBuilder> tmMethodName2docText = new TreeMap<String, StringBuilder>();
				for (Method handlerMethod : handlerInstance.getClass()
						.getMethods()) {
					// Methods inherited from Object, lifecycle callbacks and those whose
					// Documentation sets hide are left out of the listing.
					if (handlerMethod.getDeclaringClass().equals(Object.class)) {
						continue;
					}
					if ((handlerMethod.getAnnotation(PreDestroy.class) != null)
							|| (handlerMethod
									.getAnnotation(PostConstruct.class) != null)) {
						continue;
					}
					Documentation docuAnnotation = handlerMethod
							.getAnnotation(Documentation.class);
					if ((docuAnnotation != null) && docuAnnotation.hide()) {
						continue;
					}
					StringBuilder strbInfo4Method = new StringBuilder();
					MethodSignature analyzedMethod = m_methodAnalyzer
							.analyzeMethod(handlerMethod);
					strbInfo4Method.append("\n");
					String strDocu = null;
					if (docuAnnotation != null) {
						strDocu = docuAnnotation.value();
					}
					if (strDocu != null) {
						strbInfo4Method.append("\n").append(strDocu);
					}
					String strMethodName = analyzedMethod.getMethodName();
					strbInfo4Method.append("\n   ").append(strRootURL)
							.append("/").append(strHandlerName).append('/')
							.append(strMethodName);
					int i = 0;
					for (ParameterInfo parameterInfo : analyzedMethod
							.getParameterInfos()) {
						// The first parameter is joined with "?" and the rest with "&", each shown
						// as name=SimpleTypeName, so the line reads like a usable URL.
						if (i++ == 0) {
							strbInfo4Method.append("?");
						} else {
							strbInfo4Method.append("&");
						}
						strbInfo4Method
								.append(parameterInfo.getParameterName())
								.append("=")
								.append(parameterInfo
										.getApiRepresentationClass()
										.getSimpleName());
					}
					strbInfo4Method
							.append("  \t=> ")
							.append(analyzedMethod.getReturnParameterInfo()
									.getApiRepresentationClass()
									.getSimpleName());
					// Adding the parameter count and the full method text keeps overloads from
					// overwriting each other in the TreeMap while still sorting them by method
					// name.
					String str4Sort = strMethodName
							+ handlerMethod.getParameterTypes().length
							+ handlerMethod.toString();
					tmMethodName2docText.put(str4Sort, strbInfo4Method);
				}
				for (StringBuilder docText4Method : tmMethodName2docText
						.values()) {
					strbHandlerInfo.append(docText4Method);
				}
			}
			resp.getWriter().print(strbHandlerInfo.toString());
			resp.getWriter().flush();
		} catch (Exception e) {
			// A failure while building the help page is only logged, so the client may receive a
			// partly written listing.
			LoggerFactory.getLogger(JsonOverHttpServletRequestHandler.class)
					.error("Error", e);
		}
	}

}
