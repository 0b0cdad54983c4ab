// Stand-in for the Tapstream SDK (com.tapstream.sdk.wordofmouth), which cannot be had here: keeps
// which rewards have been consumed, in memory for the life of the Tapstream instance.
package com.tapstream.sdk.wordofmouth;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers consumed rewards by their id.
 */
public class WordOfMouth {

	private final Set<String> consumedIds = new HashSet<String>();

	public void consumeReward(Reward reward) {
		consumedIds.add(reward.getId());
	}

	public boolean isConsumed(Reward reward) {
		return consumedIds.contains(reward.getId());
	}
}
