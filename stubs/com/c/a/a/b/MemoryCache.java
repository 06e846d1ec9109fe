// Stand-in for Universal Image Loader's memory cache interface (obfuscated; the project never names
// it): what the loader and the caches in com.c.a.a.b.a share.
package com.c.a.a.b;

import java.util.Collection;

public interface MemoryCache<K, V> {
    V get(K key);

    V put(K key, V value);

    V remove(K key);

    Collection<K> keys();
}
