/*
 * Acts as a small injection container. The constructor creates one instance of each configured
 * class. It then fills every Inject field, in a component or its superclasses, with each component
 * of a matching type. Only then does it run the PostConstruct methods. Handlers come later through
 * addHandlerByClass and get their PreDestroy methods in shutdown.
 */
package de.dfki.delight.server;

import de.dfki.delight.DelightConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.slf4j.LoggerFactory;

/**
 * Creates the components of a {@link DelightConfig}, wires their
 * {@link Inject} fields to each other and calls their {@link PostConstruct}
 * methods. Handlers are added by class.
 */
public class DelightBackend {

	private final List<Object> m_llComponents = new LinkedList<Object>();

	private final List<Object> m_llHandlers = new LinkedList<Object>();

	private HandlerMethodInvocationManager m_handlerMethodInvocationManager;

	private ServletRequestAware m_servletRequestHandler;

	public DelightBackend(DelightConfig config) throws Exception {
		// These two are kept as fields because the backend uses them itself; all four land in
		// m_llComponents through create.
		m_handlerMethodInvocationManager = (HandlerMethodInvocationManager) create(config
				.getHandlerMethodInvocationManagerClass());
		m_servletRequestHandler = (ServletRequestAware) create(config
				.getServletRequestHandlerClass());
		create(config.getMethodAnalyzerClass());
		create(config.getParameterConversionManagerClass());
		// Injection runs only after all four components exist, so a component can receive one
		// created after it.
		for (Object component : m_llComponents) {
			for (Class<?> c = component.getClass(); c != Object.class; c = c
					.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getAnnotation(Inject.class) == null) {
						continue;
					}
					// Every matching candidate is assigned in turn, so if several fit a field the
					// last one created wins.
					for (Object candidate : m_llComponents) {
						if (field.getType().isInstance(candidate)) {
							field.setAccessible(true);
							field.set(component, candidate);
						}
					}
				}
			}
		}
		// Runs after injection has finished, so PostConstruct methods can already use their Inject
		// fields.
		for (Object component : m_llComponents) {
			callAnnotatedMethods(component, PostConstruct.class);
		}
	}

	private Object create(Class<?> componentClass) throws Exception {
		// Needs a no-argument constructor; any failure propagates and aborts the backend's
		// construction.
		Object component = componentClass.getDeclaredConstructor().newInstance();
		m_llComponents.add(component);
		return component;
	}

	private static void callAnnotatedMethods(Object object,
			Class<? extends Annotation> annotationClass) throws Exception {
		// Climbs up to but not including Object, so annotated superclass methods run too, subclass
		// ones first; each is invoked with no arguments.
		for (Class<?> c = object.getClass(); c != Object.class; c = c
				.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getAnnotation(annotationClass) != null) {
					method.setAccessible(true);
					method.invoke(object);
				}
			}
		}
	}

	/**
	 * Creates a handler with its no-argument constructor, calls its
	 * {@link PostConstruct} methods and registers it under the given name.
	 */
	public void addHandlerByClass(String name, Class<?> handlerClass)
			throws Exception {
		Object handler = handlerClass.getDeclaredConstructor().newInstance();
		// Handlers get PostConstruct but no Inject fields filled.
		callAnnotatedMethods(handler, PostConstruct.class);
		m_handlerMethodInvocationManager.getRegisteredHandlers().put(name,
				handler);
		m_llHandlers.add(handler);
	}

	public ServletRequestAware getServletRequestHandler() {
		return m_servletRequestHandler;
	}

	/**
	 * Calls the {@link PreDestroy} methods of the handlers.
	 */
	public void shutdown() {
		// A failing handler is logged and the others are still shut down.
		for (Object handler : m_llHandlers) {
			try {
				callAnnotatedMethods(handler, PreDestroy.class);
			} catch (Exception e) {
				LoggerFactory.getLogger(DelightBackend.class).error(
						"Error shutting down handler", e);
			}
		}
	}
}
