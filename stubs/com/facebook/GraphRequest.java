// Stand-in for the Facebook SDK (com.facebook), which cannot be had here: the Graph API cannot be
// reached, so a request completes with no data and an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A Graph API request for the signed-in user's profile.
 */
public class GraphRequest {

	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(GraphJSONObjectCallback callback) {
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Completes later on the main thread with a null object and an error response.
	 */
	public void executeAsync() {
		final GraphResponse response = new GraphResponse("Graph API not reachable (fields: "
				+ parameters.getString("fields") + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(null, response);
				}
			}
		});
	}

	public interface GraphJSONObjectCallback {

		void onCompleted(JSONObject object, GraphResponse response);
	}
}
