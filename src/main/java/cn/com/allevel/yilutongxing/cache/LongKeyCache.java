/*
 * Maps long keys to values of type T through a LongSparseArray, and subclasses build their own
 * storage rules, such as insert-if-absent, on top of get and put.
 */
package cn.com.allevel.yilutongxing.cache;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用LongSparseArray来缓存
 *
 * @param <T>
 */
public abstract class LongKeyCache<T> {

    private LongSparseArray<T> values;
    private List<Long> keys;

    public LongKeyCache() {
        values = new LongSparseArray<T>();
        keys = new ArrayList<Long>();
    }

    public T get(long key) {
        return values.get(key);
    }

    public void put(long key, T value) {
        values.put(key, value);
    }
}
