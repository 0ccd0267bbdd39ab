/*
 * Checks the state of an external consumer library through reflection, finding its classes by name
 * at runtime. The config file name is read from a static constant on the config factory class and
 * resolved against the install directory. That path is then passed to static boolean checks on the
 * utils class. Any reflection failure yields null or false instead of an exception.
 */
package com.izforge.izpack.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DMPUtils {
	private static final String CONSUMER_UTILS = "com.arbortext.dmc.consumer.Utils";
	private static final String IS_ANOTHER_INSTANCE_RUNNING = "isAnotherInstanceRunning";
	private static final String IS_MULTIVOLUME_CONSUMER = "isMultivolume";
	static Class stringClass;
	
	public static String getDMPConfigLocation(String installhome) {
		String config = null;
		try {
			// The key names a public static field; a missing class or field lands in the catch and
			// gives null.
			config = getDMConfigFactoryConstants("DMCONFIG_FILE");
		} catch (Exception e) {
			return null;
		}
		if(config == null) {
			return null;
		}
		return new File(installhome, config).getAbsolutePath();
	}
	
	public static boolean isConsumerRunning(String installhome) {
		Class utils = null;
		Method method;
		String configPath = getDMPConfigLocation(installhome);
		try {
			utils = Class.forName(CONSUMER_UTILS);
			method = utils.getMethod(IS_ANOTHER_INSTANCE_RUNNING,
					new Class[] { String.class });
			// A null configPath is passed on as is; a null result would throw on unboxing and also
			// give false.
			Boolean running = (Boolean) method.invoke(null, new Object[] { configPath });
			return running.booleanValue();
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isMultivolumeConsumer(String installhome) {
		Class utils = null;
		Method method;
		String configPath = getDMPConfigLocation(installhome);
		try {
			utils = Class.forName(CONSUMER_UTILS);
			method = utils.getMethod(IS_MULTIVOLUME_CONSUMER,
					new Class[] { String.class });
			Boolean multivolume = (Boolean) method.invoke(null, new Object[] { configPath });
			return multivolume.booleanValue();
		} catch (Exception e) {
			return false;
		}
	}
	
	// Reads a public static String constant from DMConfigFactory via reflection
	public static String getDMConfigFactoryConstants(String key)
			throws ClassNotFoundException, SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Class clz;
		clz = Class.forName("com.arbortext.dmc.config.DMConfigFactory");
		java.lang.reflect.Field field = clz.getField(key);
		// A non-String value fails the cast with an unchecked ClassCastException.
		return (String) field.get(null);
	}

	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// The cast is needed because initCause returns Throwable.
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			// This also catches the NoClassDefFoundError above and rethrows it unchanged; the
			// throw keyword only satisfies the compiler.
			throw rethrow(t);
		}
	}

	/**
	 * Rethrows any throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so checked exceptions escape without being declared.
		throw (T) thrown;
	}
}

