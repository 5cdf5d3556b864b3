// Stand-in for the Cocos2d-x engine's reflection helper: the real lookups with java.lang.reflect,
// null when a lookup fails.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {

	private static final String TAG = "Cocos2dxReflectionHelper";

	@SuppressWarnings("unchecked")
	public static <T> T getConstantValue(final Class aClass, final String constantName) {
		try {
			return (T) aClass.getDeclaredField(constantName).get(null);
		} catch (Exception e) {
			Log.e(TAG, "can not find " + constantName + " in " + aClass.getName());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
			final Class[] parameterTypes, final Object[] parameters) {
		try {
			return (T) instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
		} catch (Exception e) {
			Log.e(TAG, "can not invoke " + methodName + " on " + instance.getClass().getName());
			return null;
		}
	}
}
