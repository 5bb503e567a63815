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
	 * The inner map is made and filled inside compute, so adds and the removal of an emptied inner
	 * map under the same key1 never overlap.
	 */
	public void add(K1 key1, K2 key2, V v) {
		map.compute(key1, (k, map2) -> {
			if (map2 == null) {
				map2 = new ConcurrentHashMap<>();
			}
			map2.put(key2, v);
			return map2;
		});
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
		map.computeIfPresent(key1, (k, m) -> m.isEmpty() ? null : m);
		return result;
	}

}
