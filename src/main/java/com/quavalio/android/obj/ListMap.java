/*
 * Maps each key to an ArrayList of values, holding a value at most once per key because put skips
 * any pair already present by equals. The removal methods drop a key as soon as its list becomes
 * empty. Iteration yields values key by key, in HashMap key order and list order within a key.
 * get, keyset, values and entrySet return the backing collections themselves, not copies.
 */
package com.quavalio.android.obj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ListMap<K,V> implements Iterable<V> {
    private HashMap<K, ArrayList<V>> mHashMap = new HashMap<>();

    public void put(K key, V value) {
        // The duplicate check uses equals, so put("a", 1) done twice leaves one entry under "a"; a
        // new list is created and mapped only when the key is absent.
        if (!contains(key, value)) {
            ArrayList<V> arrayList;
            if (mHashMap.containsKey(key)) {
                arrayList = mHashMap.get(key);
            } else {
                arrayList = new ArrayList<V>();
                mHashMap.put(key, arrayList);
            }
            arrayList.add(value);
        }
    }

    public void put(K key, ArrayList<V> arrayList) {
        // Each value goes through the single put, so repeats inside arrayList are filtered too,
        // and an empty list adds no key.
        for (V value : arrayList) {
            put(key, value);
        }
    }

    public void putAll(ListMap<K, V> listMap) {
        for (K key : listMap.keyset()) {
            ArrayList<V> arrayList = listMap.get(key);
            put(key, arrayList);
        }
    }

    public void removeKey(K key) {
        mHashMap.remove(key);
    }

    public void removeValue(V value) {
        // An explicit key iterator lets emptied keys be removed mid-walk without
        // ConcurrentModificationException. Since V is a type parameter, remove(value) is
        // remove(Object) even for Integer values, and dropping the first match is enough because
        // values are unique per key.
        Iterator<K> iterator = mHashMap.keySet().iterator();
        while (iterator.hasNext()) {
            K key = iterator.next();
            ArrayList<V> arrayList = mHashMap.get(key);
            arrayList.remove(value);
            if (arrayList.size() == 0) {
                iterator.remove();
            }
        }
    }

    public void remove(K key, V value) {
        if (mHashMap.containsKey(key)) {
            ArrayList<V> arrayList = mHashMap.get(key);
            arrayList.remove(value);
            if (arrayList.size() == 0) {
                mHashMap.remove(key);
            }
        }
    }

    public int keySize() {
        return mHashMap.size();
    }

    public int valueSize() {
        int sum = 0;
        for (K key : mHashMap.keySet()) {
            ArrayList<V> arrayList = mHashMap.get(key);
            sum += arrayList.size();
        }
        return sum;
    }

    public boolean containsKey(K key) {
        return mHashMap.containsKey(key);
    }

    public boolean containsValue(V value) {
        for (K key : mHashMap.keySet()) {
            ArrayList<V> arrayList = mHashMap.get(key);
            if (arrayList.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(K key, V value) {
        if (!mHashMap.containsKey(key)) {
            return false;
        } else {
            return mHashMap.get(key).contains(value);
        }
    }

    @Override
    public Iterator<V> iterator() {
        return new Iterator<V>() {
            Iterator<K> mIterator = mHashMap.keySet().iterator();
            // mKey is the key being walked and mNextIndex the list position next() returns; mKey
            // starts null, which hasNext treats as nothing left under a current key.
            int mNextIndex = 0;
            K mKey;

            public boolean hasNext() {
                return (mKey != null && mNextIndex < mHashMap.get(mKey).size()) || mIterator.hasNext();
            }

            public V next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Moves to the next key, restarting at index 0, when the current key is used up or
                // no longer mapped; e.g. with a→[1,2] and b→[3], the third call moves from a to b.
                if (!mHashMap.containsKey(mKey) || mNextIndex >= mHashMap.get(mKey).size()) {
                    mKey = mIterator.next();
                    mNextIndex = 0;
                }
                ArrayList<V> arrayList = mHashMap.get(mKey);
                if (mNextIndex < arrayList.size()) {
                    return arrayList.get(mNextIndex++);
                } else {
                    throw new NoSuchElementException();
                }
            }

            public void remove() {
                if (mKey != null && mHashMap.containsKey(mKey)) {
                    // step back so the element shifted into the removed slot is not skipped
                    mHashMap.get(mKey).remove(--mNextIndex);
                    // When that removal empties the list, the key leaves through the key iterator
                    // and mKey is cleared, so the next call moves to a fresh key.
                    if (mHashMap.get(mKey).size() == 0) {
                        mIterator.remove();
                        mKey = null;
                    }
                }
            }
        };
    }

    public ArrayList<V> get(K key) {
        return mHashMap.get(key);
    }

    public Collection<ArrayList<V>> values() {
        return mHashMap.values();
    }

    public void clear() {
        mHashMap.clear();
    }

    public boolean isEmpty() {
        return mHashMap.isEmpty();
    }

    public Set<K> keyset() {
        return mHashMap.keySet();
    }

    public Set<Map.Entry<K, ArrayList<V>>> entrySet() {
        return mHashMap.entrySet();
    }

    @Override
    public int hashCode() {
        return mHashMap.hashCode();
    }

    @Override
    public String toString() {
        return mHashMap.toString();
    }
}
