// Stand-in for the Tapstream SDK (com.tapstream.sdk), which cannot be had here: told the answer
// of an ApiFuture.
package com.tapstream.sdk;

/**
 * Receives the result of a Tapstream call.
 */
public interface Callback<T> {

	void success(T result);

	void error(Throwable reason);
}
