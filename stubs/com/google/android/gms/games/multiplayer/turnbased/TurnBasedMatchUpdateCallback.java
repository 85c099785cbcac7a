// Stand-in for Play Games services (not served by any registry here): told of the others' changes.
package com.google.android.gms.games.multiplayer.turnbased;

public abstract class TurnBasedMatchUpdateCallback {

	public abstract void onTurnBasedMatchReceived(TurnBasedMatch match);
}
