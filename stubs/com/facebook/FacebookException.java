// Stand-in for the Facebook SDK (com.facebook), which cannot be had here: the error type given to
// FacebookCallback.onError.
package com.facebook;

/**
 * A failed Facebook operation.
 */
public class FacebookException extends RuntimeException {
}
