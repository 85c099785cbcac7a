// Stand-in for Play Games services' turn-based multiplayer (not served by any registry here, and its
// servers can't be reached): the match server of every player on this device, in memory. Results and
// updates arrive later on the main thread, each showing the match as it then is for its player.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Supplier;

public class TurnBasedMultiplayerClient {

	/** The action of the inbox intent; its extra "matches" lists the player's matches. */
	private static final String ACTION_SHOW_INBOX = "com.google.android.gms.games.SHOW_INBOX";

	private static class Match {
		String mId;
		byte[] mData;
		int mStatus = TurnBasedMatch.MATCH_STATUS_ACTIVE;
		ArrayList<Participant> mParticipants = new ArrayList<>();
		String mPendingId;
		int mSlots;
		HashSet<String> mFinished = new HashSet<>();
	}

	private static final ArrayList<Match> sMatches = new ArrayList<>();
	private static final ArrayList<TurnBasedMultiplayerClient> sListening = new ArrayList<>();

	private final String mPlayer;
	private TurnBasedMatchUpdateCallback mCallback;

	TurnBasedMultiplayerClient(String player) {
		mPlayer = player;
	}

	/** Empties the server, as a run starts. */
	public static void reset() {
		sMatches.clear();
		sListening.clear();
		LeaderboardsClient.SCORES.clear();
	}

	public void registerTurnBasedMatchUpdateCallback(TurnBasedMatchUpdateCallback callback) {
		mCallback = callback;
		sListening.add(this);
	}

	/** Joins a waiting match of the same size whose turn went to auto-match, else makes a new one. */
	public Task<TurnBasedMatch> createMatch(TurnBasedMatchConfig config) {
		int iOthers = config.getAutoMatchCriteria().getInt(TurnBasedMatchConfig.MAX_AUTOMATCH_PLAYERS);
		Match match = null;
		for (Match m : sMatches) {
			if (m.mStatus == TurnBasedMatch.MATCH_STATUS_ACTIVE && m.mPendingId == null && m.mSlots > 0
					&& m.mParticipants.size() + m.mSlots == iOthers + 1 && find(m, mPlayer) == null) {
				match = m;
				break;
			}
		}
		if (match == null) {
			match = new Match();
			match.mId = "match_" + (sMatches.size() + 1);
			match.mSlots = iOthers + 1;
			sMatches.add(match);
		}
		match.mSlots--;
		Participant me = new Participant("p_" + (match.mParticipants.size() + 1), mPlayer, Participant.STATUS_JOINED);
		match.mParticipants.add(me);
		match.mPendingId = me.getParticipantId();
		return changed(match);
	}

	/** Passes the turn to pendingParticipantId, or to an auto-match slot when it is null. */
	public Task<TurnBasedMatch> takeTurn(String matchId, byte[] matchData, String pendingParticipantId) {
		Match match = match(matchId);
		match.mData = matchData;
		match.mPendingId = pendingParticipantId;
		return changed(match);
	}

	public Task<TurnBasedMatch> finishMatch(String matchId, byte[] matchData) {
		Match match = match(matchId);
		match.mData = matchData;
		match.mStatus = TurnBasedMatch.MATCH_STATUS_COMPLETE;
		match.mPendingId = null;
		match.mFinished.add(mPlayer);
		return changed(match);
	}

	public Task<Intent> getInboxIntent() {
		ArrayList<TurnBasedMatch> matches = new ArrayList<>();
		for (Match m : sMatches) {
			if (find(m, mPlayer) != null) {
				matches.add(snapshot(m, mPlayer));
			}
		}
		return later(() -> new Intent(ACTION_SHOW_INBOX).putParcelableArrayListExtra("matches", matches));
	}

	/** The match as the named player sees it now. */
	public static TurnBasedMatch snapshot(String matchId, String player) {
		return snapshot(match(matchId), player);
	}

	private static TurnBasedMatch snapshot(Match m, String player) {
		Participant me = find(m, player);
		int iTurnStatus = TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
		if (m.mFinished.contains(player)) {
			iTurnStatus = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
		} else if (m.mStatus == TurnBasedMatch.MATCH_STATUS_COMPLETE || me.getParticipantId().equals(m.mPendingId)) {
			// a finished match waits for each player to finish it too
			iTurnStatus = TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
		}
		return new TurnBasedMatch(m.mId, player, m.mData, m.mStatus, iTurnStatus,
				new ArrayList<>(m.mParticipants), m.mPendingId, m.mSlots);
	}

	private static Match match(String matchId) {
		for (Match m : sMatches) {
			if (m.mId.equals(matchId)) {
				return m;
			}
		}
		// An unknown id throws at once here, while Play Games would fail the returned task
		// instead.
		throw new IllegalArgumentException("No match " + matchId);
	}

	private static Participant find(Match m, String player) {
		for (Participant p : m.mParticipants) {
			if (p.getDisplayName().equals(player)) {
				return p;
			}
		}
		return null;
	}

	// tells the match's other players, and answers this one
	private Task<TurnBasedMatch> changed(Match match) {
		for (TurnBasedMultiplayerClient client : sListening) {
			if (!client.mPlayer.equals(mPlayer) && find(match, client.mPlayer) != null) {
				new Handler(Looper.getMainLooper()).post(
						() -> client.mCallback.onTurnBasedMatchReceived(snapshot(match, client.mPlayer)));
			}
		}
		return later(() -> snapshot(match, mPlayer));
	}

	private static <T> Task<T> later(Supplier<T> result) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(result.get()));
		return source.getTask();
	}
}
