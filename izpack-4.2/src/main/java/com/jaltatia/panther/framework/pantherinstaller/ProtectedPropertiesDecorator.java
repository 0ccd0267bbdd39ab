package com.jaltatia.panther.framework.pantherinstaller;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Hands the installer's variables to outside code: reads and writes go through to them, but no
 * variable can be removed.
 */
public class ProtectedPropertiesDecorator extends Properties {

	private static final long serialVersionUID = 1L;

	private final Properties target;

	private ProtectedPropertiesDecorator(Properties target) {
		this.target = target;
	}

	public static Properties getInstance(Properties target) {
		return new ProtectedPropertiesDecorator(target);
	}

	public String getProperty(String key) {
		return target.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return target.getProperty(key, defaultValue);
	}

	public synchronized Object get(Object key) {
		return target.get(key);
	}

	public synchronized Object put(Object key, Object value) {
		return target.put(key, value);
	}

	public Set<String> stringPropertyNames() {
		return target.stringPropertyNames();
	}

	public Enumeration<?> propertyNames() {
		return target.propertyNames();
	}

	public Set<Map.Entry<Object, Object>> entrySet() {
		return Collections.unmodifiableSet(target.entrySet());
	}

	public Set<Object> keySet() {
		return Collections.unmodifiableSet(target.keySet());
	}

	public synchronized int size() {
		return target.size();
	}

	public synchronized Object remove(Object key) {
		throw new UnsupportedOperationException("installer variables can't be removed: " + key);
	}

	public synchronized void clear() {
		throw new UnsupportedOperationException("installer variables can't be removed");
	}
}
