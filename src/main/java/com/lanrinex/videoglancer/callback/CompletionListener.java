/*
 * One-method callback taking no arguments and returning nothing.
 */
package com.lanrinex.videoglancer.callback;

public interface CompletionListener {
    void onComplete();
}
