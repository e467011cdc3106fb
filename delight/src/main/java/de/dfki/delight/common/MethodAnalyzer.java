package de.dfki.delight.common;

import java.lang.reflect.Method;

/**
 * Determines the signature of a handler method.
 */
public interface MethodAnalyzer {

	MethodSignature analyzeMethod(Method method);
}
