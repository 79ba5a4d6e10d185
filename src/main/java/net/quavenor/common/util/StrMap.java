/*
 * A HashMap whose get and put turn keys into their toString form, so 5 and "5" reach the same
 * entry; null keys are ignored. Other methods such as containsKey and remove still use the raw
 * key.
 */
package net.quavenor.common.util;

import java.util.HashMap;

// 以toString后的对象为 key 进行存取的 Map
public class StrMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = -1085073884381430156L;

    @Override
    public V get(Object key) {
        if (key == null) return null;
        return super.get(key.toString());
    }

    @Override
    public V put(K key, V value) {
        if (key == null) return null;
        return super.put((K) key.toString(), value);
    }

}
