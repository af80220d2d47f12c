package com.lanveria.godsdk.core.utils;

import java.lang.reflect.Method;

/**
 * Reflection GodSDK uses to load plugins and call their methods by name.
 */
public class ReflectUtils {

	public static Class<?> getClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}

	/**
	 * Public constructors only, with exactly these parameter types; an exception the constructor
	 * throws arrives wrapped in InvocationTargetException.
	 */
	public static Object constructObject(Class<?> clazz, Class<?>[] paramTypes, Object[] args) throws Exception {
		return clazz.getConstructor(paramTypes).newInstance(args);
	}

	/** The public method, or null when the class has none of that name and parameters. */
	public static Method getMethod(String className, String methodName, Class<?>[] paramTypes) throws ClassNotFoundException {
		try {
			// Only a missing method becomes null; a missing class still throws
			// ClassNotFoundException.
			return getClass(className).getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Object invokeMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes,
			Object target, Object[] args) throws Exception {
		// Public methods only, inherited ones included; target is null for a static method.
		return clazz.getMethod(methodName, paramTypes).invoke(target, args);
	}

	public static Object invokeMethod(String className, String methodName, Class<?>[] paramTypes,
			Object target, Object[] args) throws Exception {
		return invokeMethod(getClass(className), methodName, paramTypes, target, args);
	}
}
