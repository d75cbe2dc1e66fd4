/*
 * Plain stand-in for the Facebook SDK: login services are not rebuilt here; this is the callback
 * a CallbackManager hands a login result to.
 */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
