// Stand-in for the Tapstream SDK (com.tapstream.sdk.wordofmouth), which cannot be had here: a
// word-of-mouth reward (someone joined through this install's invite).
package com.tapstream.sdk.wordofmouth;

/**
 * A reward, known by its id.
 */
public class Reward {

	private final String id;

	public Reward(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
