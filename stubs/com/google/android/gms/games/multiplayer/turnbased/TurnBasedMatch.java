// Stand-in for Play Games services (not served by any registry here): a turn-based match as the
// player who asked sees it at that moment.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class TurnBasedMatch implements Parcelable {

	public static final int MATCH_STATUS_ACTIVE = 1;
	public static final int MATCH_STATUS_COMPLETE = 2;
	public static final int MATCH_TURN_STATUS_MY_TURN = 1;
	public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
	public static final int MATCH_TURN_STATUS_COMPLETE = 3;

	private final String mMatchId;
	private final String mViewer;
	private final byte[] mData;
	private final int mStatus;
	private final int mTurnStatus;
	private final ArrayList<Participant> mParticipants;
	private final String mPendingParticipantId;
	private final int mAutoMatchSlots;

	public TurnBasedMatch(String matchId, String viewer, byte[] data, int status, int turnStatus,
			ArrayList<Participant> participants, String pendingParticipantId, int autoMatchSlots) {
		mMatchId = matchId;
		mViewer = viewer;
		mData = data;
		mStatus = status;
		mTurnStatus = turnStatus;
		mParticipants = participants;
		mPendingParticipantId = pendingParticipantId;
		mAutoMatchSlots = autoMatchSlots;
	}

	public String getMatchId() {
		return mMatchId;
	}

	public byte[] getData() {
		return mData;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getTurnStatus() {
		return mTurnStatus;
	}

	public ArrayList<Participant> getParticipants() {
		return mParticipants;
	}

	public String getPendingParticipantId() {
		return mPendingParticipantId;
	}

	public int getAvailableAutoMatchSlots() {
		return mAutoMatchSlots;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the id and the viewer are written, and createFromParcel looks the match up on the
		// in-memory server, so an unparcelled match shows the match as it is when read; Play Games
		// writes the whole match.
		dest.writeString(mMatchId);
		dest.writeString(mViewer);
	}

	public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
		@Override
		public TurnBasedMatch createFromParcel(Parcel source) {
			return TurnBasedMultiplayerClient.snapshot(source.readString(), source.readString());
		}

		@Override
		public TurnBasedMatch[] newArray(int size) {
			return new TurnBasedMatch[size];
		}
	};
}
