/*
 * Plain stand-in for the Facebook SDK: login services are not rebuilt here; this is the error a
 * failed login reports to FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
