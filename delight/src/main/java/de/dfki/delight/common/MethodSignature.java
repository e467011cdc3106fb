/*
 * Holds what a MethodAnalyzer reports about a handler method: its name, a ParameterInfo per
 * parameter in the order CoreMethodAnalyzer adds them, and one for the return value.
 */
package de.dfki.delight.common;

import java.util.List;

/**
 * Name, parameters and return value of a handler method.
 */
public class MethodSignature {

	private final String m_strMethodName;

	private final List<ParameterInfo> m_llParameterInfos;

	private final ParameterInfo m_returnParameterInfo;

	public MethodSignature(String strMethodName,
			List<ParameterInfo> llParameterInfos,
			ParameterInfo returnParameterInfo) {
		m_strMethodName = strMethodName;
		// The list is kept as passed, not copied, so later changes to it show through
		// getParameterInfos.
		m_llParameterInfos = llParameterInfos;
		m_returnParameterInfo = returnParameterInfo;
	}

	public String getMethodName() {
		return m_strMethodName;
	}

	public List<ParameterInfo> getParameterInfos() {
		return m_llParameterInfos;
	}

	public ParameterInfo getReturnParameterInfo() {
		return m_returnParameterInfo;
	}
}
