package com.tormelin.setting;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that keeps at most maxSize (in the units of sizeOf) and drops the entries used least
 * recently. Like android.util.LruCache, and it tells entryPushed about each value put.
 */
public class LruCache<K, V> {
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);

	private final int maxSize;

	private int size;

	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
	}

	public final V get(K key) {
		synchronized (this) {
			return map.get(key);
		}
	}

	public final V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		V previous;
		synchronized (this) {
			size += sizeOf(key, value);
			previous = map.put(key, value);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
		}
		if (previous != null) {
			entryRemoved(false, key, previous, value);
		}
		trimToSize(maxSize);
		entryPushed(key, value);
		return previous;
	}

	private void trimToSize(int max) {
		while (true) {
			K key;
			V value;
			synchronized (this) {
				if (size <= max || map.isEmpty()) {
					break;
				}
				Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
				Map.Entry<K, V> eldest = it.next();
				key = eldest.getKey();
				value = eldest.getValue();
				it.remove();
				size -= sizeOf(key, value);
			}
			entryRemoved(true, key, value, null);
		}
	}

	public final void evictAll() {
		trimToSize(-1);
	}

	/** the size of an entry; 1 unless overridden */
	protected int sizeOf(K key, V value) {
		return 1;
	}

	/** an entry was dropped (evicted) or replaced */
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}

	/** a value was put */
	protected void entryPushed(K key, V value) {
	}
}
