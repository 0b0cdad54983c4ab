// Stand-in for the Tapstream SDK (com.tapstream.sdk), which cannot be had here: the answer is
// already known when the future is made. As a real answer comes back later from the network, it is
// delivered after setCallback has returned, posted to the main looper, never inside the call.
package com.tapstream.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The pending answer of a Tapstream call.
 */
public class ApiFuture<T> {

	private final T result;

	ApiFuture(T result) {
		this.result = result;
	}

	/**
	 * Delivers the answer to the callback later, on the main thread.
	 */
	public void setCallback(final Callback<T> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.success(result);
			}
		});
	}
}
