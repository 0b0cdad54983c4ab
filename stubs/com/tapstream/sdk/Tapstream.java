// Stand-in for the Tapstream SDK (com.tapstream.sdk), which cannot be had here: the attribution
// server cannot be reached, so the timeline and the reward list hold only what a test put there
// with setTimeline and addReward (empty otherwise).
package com.tapstream.sdk;

import android.app.Application;

import com.tapstream.sdk.wordofmouth.Reward;
import com.tapstream.sdk.wordofmouth.RewardApiResponse;
import com.tapstream.sdk.wordofmouth.WordOfMouth;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tapstream client: one instance, made by create.
 */
public class Tapstream {

	private static Tapstream instance;

	private final WordOfMouth wordOfMouth = new WordOfMouth();
	private final List<Reward> rewards = new ArrayList<Reward>();
	private String timelineJson = null;

	private Tapstream() {
	}

	/**
	 * Makes the client that getInstance returns, with an empty timeline and reward list and no
	 * consumed rewards.
	 */
	public static void create(Application application) {
		instance = new Tapstream();
	}

	/**
	 * The client made by create, or null before it.
	 */
	public static Tapstream getInstance() {
		return instance;
	}

	/**
	 * Answers with this install's timeline: empty unless setTimeline was called.
	 */
	public ApiFuture<TimelineApiResponse> lookupTimeline() {
		return new ApiFuture<TimelineApiResponse>(new TimelineApiResponse(timelineJson));
	}

	/**
	 * Answers with every reward given through addReward, consumed or not.
	 */
	public ApiFuture<RewardApiResponse> getWordOfMouthRewardList() {
		return new ApiFuture<RewardApiResponse>(new RewardApiResponse(new ArrayList<Reward>(rewards)));
	}

	public WordOfMouth getWordOfMouth() {
		return wordOfMouth;
	}

	/**
	 * For tests only, the one way a reward gets into the reward list.
	 */
	public void addReward(Reward reward) {
		rewards.add(reward);
	}

	/**
	 * For tests only, the one way a timeline gets in: the JSON text that TimelineApiResponse.parse
	 * reads (null or "" for an empty timeline).
	 */
	public void setTimeline(String json) {
		timelineJson = json;
	}
}
