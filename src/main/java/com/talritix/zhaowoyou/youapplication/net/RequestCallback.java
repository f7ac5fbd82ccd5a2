/*
 * Callback driven by ErrorHandlingObserver: onSuccess for each item, onError with a code and a
 * message, then onComplete.
 */
package com.talritix.zhaowoyou.youapplication.net;

public interface RequestCallback<T> {
    void onComplete();

    void onError(int code, String message);

    void onSuccess(T data);
}
