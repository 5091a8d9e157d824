package com.tonyodev.fetch2;

/**
 * Stands in for Fetch2's Func: a callback taking one result.
 */
public interface Func<T> {
    void call(T t);
}
