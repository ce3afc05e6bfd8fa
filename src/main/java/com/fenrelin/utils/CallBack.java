/*
 * Result listener with three outcomes: success, a failure that still carries a T result, or a
 * connection Throwable.
 */
package com.fenrelin.utils;

public interface CallBack<T> {
    void success(T result);
    void responseFailure(T result);
    void connectionFailure(Throwable throwable);
}
