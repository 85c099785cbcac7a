// Stand-in for Play Games services' leaderboards (not served by any registry here): the best score
// of each player on each board, kept in memory.
package com.google.android.gms.games;

import java.util.HashMap;

public class LeaderboardsClient {

	/** Best scores, keyed "board/player"; a run reads them. */
	public static final HashMap<String, Long> SCORES = new HashMap<>();

	private final String mPlayer;

	LeaderboardsClient(String player) {
		mPlayer = player;
	}

	public void submitScore(String leaderboardId, long score) {
		// This always keeps the larger score, unlike Play Games, whose boards may rank lower
		// scores as better.
		SCORES.merge(leaderboardId + "/" + mPlayer, score, Math::max);
	}
}
