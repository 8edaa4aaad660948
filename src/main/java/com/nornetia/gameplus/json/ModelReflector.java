package com.nornetia.gameplus.json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets a model's property through its setter, "set" plus the capitalised property name.
 */
public class ModelReflector {

	/**
	 * The value is converted to the setter's parameter type; a property with no setter, or a value
	 * that doesn't convert, is skipped.
	 */
	public static void setProperty(Object model, String property, String value) throws IllegalAccessException {
		if (property == null || property.length() == 0) {
			return;
		}
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method method : model.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterTypes().length != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			try {
				if (type == String.class) {
					method.invoke(model, value);
				} else if (type == int.class || type == Integer.class) {
					method.invoke(model, Integer.valueOf(value));
				} else if (type == long.class || type == Long.class) {
					method.invoke(model, Long.valueOf(value));
				} else if (type == boolean.class || type == Boolean.class) {
					method.invoke(model, Boolean.valueOf(value));
				}
			} catch (NumberFormatException e) {
			} catch (InvocationTargetException e) {
			}
			return;
		}
	}
}
