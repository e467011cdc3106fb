package de.dfki.delight.common;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Analyzer implementation which names each parameter by its position.
 * 
 */
public class CoreMethodAnalyzer implements MethodAnalyzer {

	/** {@inheritDoc} */
	@Override
	public MethodSignature analyzeMethod(Method method) {
		Class<?>[] parameterClasses = method.getParameterTypes();
		Type[] parameterTypes = method.getGenericParameterTypes();
		Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		List<ParameterInfo> llParameterInfos = new LinkedList<ParameterInfo>();
		for (int i = 0; i < parameterClasses.length; i++) {
			ParameterInfo parameterInfo = new ParameterInfo(parameterClasses[i],
					parameterTypes[i]);
			parameterInfo.setParameterName(getParameterName(method, i,
					parameterAnnotations[i]));
			llParameterInfos.add(parameterInfo);
		}
		return new MethodSignature(method.getName(), llParameterInfos,
				new ParameterInfo(method.getReturnType(),
						method.getGenericReturnType()));
	}

	/**
	 * Determines the name of a parameter.
	 * 
	 * @param method
	 *            the analyzed method
	 * @param paramPosition
	 *            the position of the parameter, starting with 0
	 * @param paramAnnotations
	 *            the annotations of the parameter
	 * @return the parameter name
	 */
	protected String getParameterName(Method method, int paramPosition,
			Annotation[] paramAnnotations) {
		return String.valueOf(paramPosition);
	}
}
