package de.dfki.delight.common;

import com.thoughtworks.paranamer.AdaptiveParanamer;
import com.thoughtworks.paranamer.AnnotationParanamer;
import com.thoughtworks.paranamer.BytecodeReadingParanamer;
import com.thoughtworks.paranamer.CachingParanamer;
import com.thoughtworks.paranamer.Paranamer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.ws.rs.QueryParam;

/**
 * 
 * Analyzer implementation which takes parameter names from Paranamer project or
 * {@link QueryParam}-Annotation, if available
 * {@linkplain Method#getParameterTypes()} instead of plain position.
 * 
 * 
 */
public class NamedParameterMethodAnalyzer extends CoreMethodAnalyzer {

	private Paranamer m_paranamer = new CachingParanamer(new AdaptiveParanamer(
			new AnnotationParanamer(), new BytecodeReadingParanamer()));

	/** {@inheritDoc} */
	protected String getParameterName(Method method, int paramPosition,
			Annotation[] paramAnnotations) {
		// first check QueryParam
		for (Annotation anno : paramAnnotations) {
			if (anno.annotationType().equals(QueryParam.class)) {
				return ((QueryParam) anno).value();
			}
		}

		// last chance: paranamer
		final String[] straParameterNames = m_paranamer.lookupParameterNames(
				method, false);
		if (straParameterNames == null) {
			return null;
		}
		if (straParameterNames.length <= paramPosition) {
			return null;
		}
		return straParameterNames[paramPosition];
	}
}
