package de.dfki.delight.common;

import java.lang.reflect.Type;

/**
 * Name and API type of a parameter or return value. A parameter that arrives over the transport
 * only carries its name.
 */
public class ParameterInfo {

	private String m_strParameterName;

	private Class<?> m_apiRepresentationClass;

	/** The generic type, e.g. Set&lt;String&gt;, as JSON conversion needs it */
	private Type m_apiRepresentationType;

	public ParameterInfo() {
	}

	public ParameterInfo(Class<?> apiRepresentationClass,
			Type apiRepresentationType) {
		m_apiRepresentationClass = apiRepresentationClass;
		m_apiRepresentationType = apiRepresentationType;
	}

	public String getParameterName() {
		return m_strParameterName;
	}

	public void setParameterName(String strParameterName) {
		m_strParameterName = strParameterName;
	}

	public Class<?> getApiRepresentationClass() {
		return m_apiRepresentationClass;
	}

	public Type getApiRepresentationType() {
		return m_apiRepresentationType;
	}
}
