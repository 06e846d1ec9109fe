// Stand-in for Universal Image Loader's FuzzyKeyMemoryCache (obfuscated com.c.a.a.b.a.a): before
// storing a value it removes every entry whose key the comparator calls equal (other sizes of an image).
package com.c.a.a.b.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class a<K, V> implements com.c.a.a.b.MemoryCache<K, V> {
    private final com.c.a.a.b.MemoryCache<K, V> cache;
    private final Comparator<K> comparator;

    public a(com.c.a.a.b.MemoryCache<K, V> cache, Comparator<K> comparator) {
        this.cache = cache;
        this.comparator = comparator;
    }

    @Override
    public V get(K key) {
        return cache.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        for (K other : new ArrayList<K>(cache.keys())) {
            if (comparator.compare(key, other) == 0) {
                cache.remove(other);
            }
        }
        return cache.put(key, value);
    }

    @Override
    public V remove(K key) {
        return cache.remove(key);
    }

    @Override
    public Collection<K> keys() {
        return cache.keys();
    }
}
