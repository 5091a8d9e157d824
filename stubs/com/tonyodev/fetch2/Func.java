// Stands in for Fetch2's Func: a callback taking one result.
package com.tonyodev.fetch2;

public interface Func<T> {
    void call(T t);
}
