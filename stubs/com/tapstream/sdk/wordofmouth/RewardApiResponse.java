// Stand-in for the Tapstream SDK (com.tapstream.sdk.wordofmouth), which cannot be had here: the
// reward list of this install, as Tapstream.addReward put it there.
package com.tapstream.sdk.wordofmouth;

import java.util.List;

/**
 * The rewards earned by this install, consumed or not.
 */
public class RewardApiResponse {

	private final List<Reward> rewards;

	public RewardApiResponse(List<Reward> rewards) {
		this.rewards = rewards;
	}

	public List<Reward> getRewards() {
		return rewards;
	}
}
