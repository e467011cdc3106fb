/*
 * Pairs a value with its ParameterInfo, so that name and type travel together.
 */
package de.dfki.delight.common;

/**
 * A parameter or return value together with its {@link ParameterInfo}.
 */
public class ParameterValue {

	private final ParameterInfo m_parameterInfo;

	private final Object m_value;

	public ParameterValue(ParameterInfo parameterInfo, Object value) {
		m_parameterInfo = parameterInfo;
		m_value = value;
	}

	public ParameterInfo getParameterInfo() {
		return m_parameterInfo;
	}

	public Object getValue() {
		return m_value;
	}

	/**
	 * Delegates to the ParameterInfo, so with a null info this throws NullPointerException.
	 */
	public String getParameterName() {
		return m_parameterInfo.getParameterName();
	}
}
