/*
 * Every iterator reads the one wrapped enumeration, so elements consumed by one loop are gone for
 * the next; remove keeps Iterator's default and throws UnsupportedOperationException.
 */
package com.izforge.izpack.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Lets an Enumeration be walked by a for-each loop.
 */
public class IterableEnumeration<T> implements Iterable<T> {
	private final Enumeration<T> enumeration;

	/**
	 * Private, so instances come only from make.
	 */
	private IterableEnumeration(Enumeration<T> enumeration) {
		this.enumeration = enumeration;
	}

	public static <T> IterableEnumeration<T> make(Enumeration<T> enumeration) {
		return new IterableEnumeration<T>(enumeration);
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return enumeration.hasMoreElements();
			}

			@Override
			public T next() {
				return enumeration.nextElement();
			}
		};
	}
}
