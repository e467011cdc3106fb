/*
 * Stand-in for the de.dfki.util.xmlrpc conversion library, which no registry serves. It converts
 * values into XML-RPC's own data types and back, with only the members that inquisition calls.
 */
package de.dfki.util.xmlrpc;

import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objenesis.ObjenesisStd;

/**
 * Turns values into XML-RPC data types (Integer, Boolean, String, Double, Date, byte[], Object[]
 * for arrays, Map&lt;String, Object&gt; for structs) and back. An object becomes a struct of its
 * fields plus its class name; a Map.Entry becomes a struct of its key and value.
 */
public class XmlRpc {

	/** The data types of XML-RPC */
	public enum Type {
		INT, BOOLEAN, STRING, DOUBLE, DATE, BASE64, ARRAY, STRUCT
	}

	/** Struct member that names the class of an object */
	static final String CLASS_MEMBER = "class";

	static final String KEY_MEMBER = "key";

	static final String VALUE_MEMBER = "value";

	static final ObjenesisStd objenesis = new ObjenesisStd();

	public static Object getXmlRpcRepresentation(Object value) throws TypeConversionException {
		if (value == null || value instanceof Integer || value instanceof Boolean || value instanceof String
				|| value instanceof Double || value instanceof Date || value instanceof byte[])
			return value;
		if (value instanceof Collection)
			value = ((Collection<?>) value).toArray();
		if (value.getClass().isArray()) {
			Object[] array = new Object[Array.getLength(value)];
			for (int i = 0; i < array.length; i++)
				array[i] = getXmlRpcRepresentation(Array.get(value, i));
			return array;
		}
		Map<String, Object> struct = new HashMap<String, Object>();
		if (value instanceof Map.Entry) {
			putMember(struct, KEY_MEMBER, ((Map.Entry<?, ?>) value).getKey());
			putMember(struct, VALUE_MEMBER, ((Map.Entry<?, ?>) value).getValue());
			return struct;
		}
		struct.put(CLASS_MEMBER, value.getClass().getName());
		try {
			for (Field field : fieldsOf(value.getClass()))
				putMember(struct, field.getName(), field.get(value));
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new TypeConversionException("Cannot convert " + value.getClass().getName(), e);
		}
		return struct;
	}

	/** XML-RPC has no null: a null member is left out of the struct */
	private static void putMember(Map<String, Object> struct, String strName, Object value)
			throws TypeConversionException {
		if (value != null)
			struct.put(strName, getXmlRpcRepresentation(value));
	}

	public static Object getUserRepresentation(Class<?> userClass, Object xmlRpcValue) throws TypeConversionException {
		if (xmlRpcValue instanceof Object[]) {
			List<Object> llValues = new ArrayList<Object>();
			for (Object element : (Object[]) xmlRpcValue)
				llValues.add(getUserRepresentation(Object.class, element));
			return llValues;
		}
		if (!(xmlRpcValue instanceof Map))
			return xmlRpcValue;
		Map<?, ?> struct = (Map<?, ?>) xmlRpcValue;
		Object className = struct.get(CLASS_MEMBER);
		if (className == null)
			return new AbstractMap.SimpleEntry<Object, Object>(getUserRepresentation(Object.class,
					struct.get(KEY_MEMBER)), getUserRepresentation(Object.class, struct.get(VALUE_MEMBER)));
		try {
			Class<?> objectClass = Class.forName(className.toString(), true, Thread.currentThread()
					.getContextClassLoader());
			Object object = objenesis.newInstance(objectClass);
			for (Field field : fieldsOf(objectClass))
				if (struct.containsKey(field.getName()))
					field.set(object, getUserRepresentation(field.getType(), struct.get(field.getName())));
			return object;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new TypeConversionException("Cannot create " + className, e);
		}
	}

	/** The instance fields of a class and its superclasses, made accessible */
	private static List<Field> fieldsOf(Class<?> objectClass) {
		List<Field> llFields = new ArrayList<Field>();
		for (Class<?> c = objectClass; c != null && c != Object.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
					continue;
				field.setAccessible(true);
				llFields.add(field);
			}
		return llFields;
	}
}
