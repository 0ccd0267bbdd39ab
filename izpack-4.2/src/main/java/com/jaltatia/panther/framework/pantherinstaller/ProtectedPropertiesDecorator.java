package com.jaltatia.panther.framework.pantherinstaller;

import java.util.Properties;
import java.util.Set;

/**
 * Hands the installer's variables to outside code: reads, writes and the names go through to them;
 * nothing else does, so no variable can be removed through it.
 */
public class ProtectedPropertiesDecorator extends Properties {

	private static final long serialVersionUID = 1L;

	private final Properties target;

	/**
	 * The inherited table stays empty, so Properties methods not overridden here, such as remove
	 * or keys, act on that empty table and not on target.
	 */
	private ProtectedPropertiesDecorator(Properties target) {
		this.target = target;
	}

	public static Properties getInstance(Properties target) {
		return new ProtectedPropertiesDecorator(target);
	}

	/**
	 * Returns null when target has no such key.
	 */
	public String getProperty(String key) {
		return target.getProperty(key);
	}

	public synchronized Object put(Object key, Object value) {
		return target.put(key, value);
	}

	public Set<String> stringPropertyNames() {
		return target.stringPropertyNames();
	}
}
