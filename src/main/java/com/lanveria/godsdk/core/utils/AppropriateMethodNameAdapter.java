package com.lanveria.godsdk.core.utils;

/**
 * Gives the name under which a login tag's plugin serves an account method as a special method
 * (Map, SpecialMethodListener). The plugins here use the method's own name.
 */
public class AppropriateMethodNameAdapter {

	/**
	 * loginTag is ignored; the name comes back unchanged.
	 */
	public static String getSuitableMethod(String methodName, String loginTag) {
		return methodName;
	}
}
