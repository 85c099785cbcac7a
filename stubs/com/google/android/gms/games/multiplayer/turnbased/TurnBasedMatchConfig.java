// Stand-in for Play Games services (not served by any registry here): how a new match is made.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

public class TurnBasedMatchConfig {

	/** Key of the criteria: how many other players auto-match finds at most. */
	public static final String MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

	private final Bundle mCriteria;

	private TurnBasedMatchConfig(Bundle criteria) {
		mCriteria = criteria;
	}

	public Bundle getAutoMatchCriteria() {
		return mCriteria;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		// Only the maximum goes into the criteria here, unlike Play Games, which also keeps the
		// minimum and the exclusive bit mask.
		criteria.putInt(MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		return criteria;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private Bundle mCriteria;

		public Builder setAutoMatchCriteria(Bundle criteria) {
			mCriteria = criteria;
			return this;
		}

		public TurnBasedMatchConfig build() {
			return new TurnBasedMatchConfig(mCriteria);
		}
	}
}
