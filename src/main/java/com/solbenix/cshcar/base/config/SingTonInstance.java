package com.solbenix.cshcar.base.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per class, made on first use with the public no-argument constructor.
 */
public class SingTonInstance {

	private static Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getInstance(Class<T> cls) {
		Object instance = instances.get(cls);
		if (instance == null) {
			try {
				// A class without an accessible no-argument constructor fails here with a
				// RuntimeException.
				instance = cls.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			instances.put(cls, instance);
		}
		return (T) instance;
	}
}
