// Stand-in for the Tapstream SDK (com.tapstream.sdk), which cannot be had here: the answer is
// already known when the future is made, so it is delivered as soon as a callback is set.
package com.tapstream.sdk;

/**
 * The pending answer of a Tapstream call.
 */
public class ApiFuture<T> {

	private final T result;

	ApiFuture(T result) {
		this.result = result;
	}

	/**
	 * Delivers the answer to the callback at once, on the calling thread.
	 */
	public void setCallback(Callback<T> callback) {
		callback.success(result);
	}
}
