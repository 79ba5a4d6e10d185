/*
 * Concurrent String-keyed map whose key names are fixed at construction; putValues stores each
 * value under the key at the same position.
 */
package net.quavenor.common.util;

import java.util.concurrent.ConcurrentHashMap;

public class QMap extends ConcurrentHashMap<String, Object> {
	private static final long serialVersionUID = -6394281844300418682L;
	private String[] keys;
	public QMap(String... keys){
		this.keys = keys;
	}
	public void putValues(Object... values){
		for (int i = 0; i < values.length; i++) {
			this.put(this.keys[i], values[i]);
		}
	}

}
