/*
 * Wraps reflective calls so that a failure is logged and swallowed instead of thrown. The method
 * helpers resolve by name and parameter types on the given class and invoke on ob. replaceMember
 * overwrites a field declared on ContextThemeWrapper.
 */
package com.letv.ads.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
	private static final String TAG = "ReflectionUtils";

	public static void callADVoidMethod(Object ob, Class<?> c, String name,
			Class[] parms, Object... args) {
		LogInfo.log(TAG, "callADVoidMethod class=" + c + "   methodName="
				+ name);
		try {
			// getMethod sees only public methods, inherited ones included, so a private or
			// protected method lands in the catch.
			Method m = c.getMethod(name, parms);
			m.invoke(ob, args);

		} catch (Exception e) {
			LogInfo.log(TAG, "callADVoidMethod e=" + e + "   methodName="
					+ name);
		}
	}

	public static Object callADObjectMethod(Object ob, Class<?> c, String name,
			Class[] parms, Object... args) {
		LogInfo.log(TAG, "callADObjectMethod class=" + c + "   methodName="
				+ name);
		Object result = null;
		try {
			Method m = c.getMethod(name, parms);
			result = m.invoke(ob, args);


		} catch (Exception e) {
			LogInfo.log(TAG, "callADObjectMethod e=" + e + "   methodName="
					+ name);
		}
		// Null both for a void method and after any failure, so callers cannot tell the two apart.
		return result;
	}

	
	public static void replaceMember(Object ob, String member, Object value)
	{
		try
		{
			LogInfo.log(TAG, "replaceMember receiver="+ob + " name="+member);

			// The field is looked up on ContextThemeWrapper whatever ob's class is, so ob must be
			// a ContextThemeWrapper or subclass, or set throws and is only logged.
			Field field = android.view.ContextThemeWrapper.class
					.getDeclaredField(member);
			LogInfo.log(TAG, "replaceMember 1");

			boolean accessible = field.isAccessible();
			field.setAccessible(true);
			LogInfo.log(TAG, "replaceMember 2");

			field.set(ob, value);
			// Restores the earlier accessibility, but only when set succeeded.
			field.setAccessible(accessible);
		}catch(Exception e)
		{
			LogInfo.log(TAG, "replaceMember e=" + e);

		}
		
	}
}
