// Stand-in for Play Games services (not served by any registry here).
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {

	/** The match chosen in the inbox, in its result. */
	String EXTRA_TURN_BASED_MATCH = "turnbased_match";
}
