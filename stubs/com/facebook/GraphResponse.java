// Stand-in for the Facebook SDK (com.facebook), which cannot be had here: the Graph API cannot be
// reached, so every response carries an error and no data.
package com.facebook;

/**
 * The answer to a GraphRequest.
 */
public class GraphResponse {

	private final String error;

	GraphResponse(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: null, error: " + error + "}";
	}
}
