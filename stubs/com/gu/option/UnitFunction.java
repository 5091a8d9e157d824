// Stand-in for com.gu:option's UnitFunction (see Option.java).
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
