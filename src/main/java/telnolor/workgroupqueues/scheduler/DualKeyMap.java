package telnolor.workgroupqueues.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level map; an inner map that becomes empty is removed, so a key1 with no entries is never
 * kept.
 */
public class DualKeyMap<K1, K2, V> {

	private Map<K1, Map<K2, V>> map = new ConcurrentHashMap<>();

	/**
	 * The get and the put are separate steps, so two threads adding under a new key1 at the same
	 * time may each make an inner map, and one put then overwrites the other.
	 */
	public void add(K1 key1, K2 key2, V v) {
		Map<K2, V> map2 = map.get(key1);
		if (map2 == null) {
			map2 = new ConcurrentHashMap<>();
			map.put(key1, map2);
		}
		map2.put(key2, v);
	}

	public V get(K1 key1, K2 key2) {
		Map<K2, V> map2 = map.get(key1);
		if (map2 == null) {
			return null;
		}
		return map2.get(key2);
	}

	public V remove(K1 key1, K2 key2) {
		Map<K2, V> map2 = map.get(key1);
		if (map2 == null) {
			return null;
		}
		V result = map2.remove(key2);
		if (map2.size() == 0) {
			map.remove(key1);
		}
		return result;
	}

}
