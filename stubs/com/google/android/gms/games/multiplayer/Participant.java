// Stand-in for Play Games services (not served by any registry here): a player in a match.
package com.google.android.gms.games.multiplayer;

public class Participant {

	public static final int STATUS_JOINED = 2;
	public static final int STATUS_LEFT = 4;

	private final String mParticipantId;
	private final String mDisplayName;
	private final int mStatus;

	public Participant(String participantId, String displayName, int status) {
		mParticipantId = participantId;
		mDisplayName = displayName;
		mStatus = status;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getStatus() {
		return mStatus;
	}
}
