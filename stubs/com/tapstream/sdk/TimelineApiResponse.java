// Stand-in for the Tapstream SDK (com.tapstream.sdk), which cannot be had here: the attribution
// timeline of this install, as Tapstream.setTimeline put it there.
package com.tapstream.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timeline of this install, as JSON text.
 */
public class TimelineApiResponse {

	private final String json;

	TimelineApiResponse(String json) {
		this.json = json;
	}

	/**
	 * True when there is no timeline text.
	 */
	public boolean isEmpty() {
		return json == null || json.length() == 0;
	}

	public JSONObject parse() throws JSONException {
		return new JSONObject(json);
	}
}
