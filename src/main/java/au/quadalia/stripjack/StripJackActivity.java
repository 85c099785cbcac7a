/*
 * Owns sign-in, the turn-based match and the leaderboards, and switches between the main screen
 * and the game screen that holds StripJackView. A match from a quick-match button, the inbox, a
 * sent turn or an update to the open match goes through ShowMatch, which rebuilds the
 * StripJackTurn state and hands it to the view. The view calls back onDoneClicked, onFinishClicked
 * and the shuffle methods to send its state. Settings live in the private preferences named
 * StripJack.
 */
package au.quadalia.stripjack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;

import java.util.ArrayList;

public class StripJackActivity extends Activity
{
	private static final int RC_LOOK_AT_MATCHES = 10001;

	public StripJackView mStripJackView;
	/**
	 * True while a match is open on the game screen; only then are updates for that match shown
	 * instead of announced by a toast.
	 */
	public boolean isDoingTurn = false;
	public boolean isGameViewOn = false;
	public boolean mbCreate = false;
	public int[] m_playerTotals = new int[4];
	public boolean[] m_globalShuffleStatus = new boolean[4];
	public SoundPool mSoundPool;
	public int mSoundYourPlay;
	public int mSoundGameWin;
	public int mSoundGameLose;
	public int mSoundPositive;
	public int mSoundNegative;

	private String m_strPlayerName;
	private TurnBasedMultiplayerClient mTurnBasedClient;
	private LeaderboardsClient mLeaderboardsClient;
	private TurnBasedMatch mMatch;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main );
		mStripJackView = (StripJackView) findViewById( R.id.stripjack_view );
		mStripJackView.SetTextView( (TextView) findViewById( R.id.text ) );

		// Up to four sounds can play at once; the load ids are kept for the view to play.
		mSoundPool = new SoundPool.Builder().setMaxStreams( 4 ).build();
		mSoundYourPlay = mSoundPool.load( this, R.raw.your_play, 1 );
		mSoundGameWin = mSoundPool.load( this, R.raw.game_win, 1 );
		mSoundGameLose = mSoundPool.load( this, R.raw.game_lose, 1 );
		mSoundPositive = mSoundPool.load( this, R.raw.positive, 1 );
		mSoundNegative = mSoundPool.load( this, R.raw.negative, 1 );

		// sign in once: this device's account, its clients and its name
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount( this );
		m_strPlayerName = account.getDisplayName();
		mTurnBasedClient = Games.getTurnBasedMultiplayerClient( this, account );
		mLeaderboardsClient = Games.getLeaderboardsClient( this, account );
		mTurnBasedClient.registerTurnBasedMatchUpdateCallback( new TurnBasedMatchUpdateCallback() {
			@Override
			public void onTurnBasedMatchReceived( TurnBasedMatch match )
			{
				if( isDoingTurn && mMatch != null && mMatch.getMatchId().equals( match.getMatchId() ) )
				{
					ShowMatch( match );
				}
				else
				{
					Toast.makeText( StripJackActivity.this, "A match has been updated", 2000 ).show();
				}
			}
		} );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if( isGameViewOn )
		{
			mStripJackView.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if( isGameViewOn )
		{
			mStripJackView.onResume();
		}
	}

	public SharedPreferences GetSettings()
	{
		return getSharedPreferences( "StripJack", MODE_PRIVATE );
	}

	// quick match buttons; the tag is the number of players
	public void onQuickMatchClicked( View button )
	{
		int iNumPlayers = Integer.parseInt( (String) button.getTag() );
		// Minimum and maximum auto-match opponents are both players minus one, so the 2-player
		// button asks for exactly one opponent; 0 sets no exclusive role bits.
		Bundle criteria = TurnBasedMatchConfig.createAutoMatchCriteria( iNumPlayers - 1, iNumPlayers - 1, 0 );
		mTurnBasedClient.createMatch( TurnBasedMatchConfig.builder().setAutoMatchCriteria( criteria ).build() )
				.addOnSuccessListener( this::ShowMatch );
	}

	public void onCheckGamesClicked( View button )
	{
		mTurnBasedClient.getInboxIntent().addOnSuccessListener(
				intent -> startActivityForResult( intent, RC_LOOK_AT_MATCHES ) );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == RC_LOOK_AT_MATCHES && resultCode == RESULT_OK )
		{
			ShowMatch( data.getParcelableExtra( Multiplayer.EXTRA_TURN_BASED_MATCH ) );
		}
	}

	// Shows the match as it now is: a new one is dealt, a joined one gets my name in its seat.
	void ShowMatch( TurnBasedMatch match )
	{
		mMatch = match;
		ArrayList<Participant> players = match.getParticipants();
		// Seats are those taken plus open auto-match slots: a new 3-player match with only me has
		// 1 participant and 2 slots, so 3.
		int iNumPlayers = players.size() + match.getAvailableAutoMatchSlots();
		// No data means nobody has taken a turn yet, so this device deals.
		boolean bStart = match.getData() == null;
		boolean bFirstLook = bStart;
		StripJackTurn turn;
		if( bStart )
		{
			turn = new StripJackTurn();
			turn.participants.add( m_strPlayerName );
			turn.numPlayers = iNumPlayers;
			turn.globalShuffle = new boolean[iNumPlayers];
			mbCreate = true;
		}
		else
		{
			turn = StripJackTurn.unpersist( match.getData() );
			// A player seeing the match for the first time is appended, so the list grows in the
			// order players first open it.
			bFirstLook = !turn.participants.contains( m_strPlayerName );
			if( bFirstLook )
			{
				turn.participants.add( m_strPlayerName );
			}
		}
		// Stays empty when no participant matches the pending id.
		String strPending = "";
		for( Participant p : players )
		{
			if( p.getParticipantId().equals( match.getPendingParticipantId() ) )
			{
				strPending = p.getDisplayName();
			}
		}
		mStripJackView.mbGameComplete = match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE;
		isDoingTurn = true;
		// shown first so that the view can take focus; it is laid out after InitGame
		isGameViewOn = true;
		findViewById( R.id.main_screen ).setVisibility( View.GONE );
		findViewById( R.id.game_screen ).setVisibility( View.VISIBLE );
		getActionBar().setDisplayHomeAsUpEnabled( true );
		mStripJackView.InitGame( bStart, iNumPlayers, turn, m_strPlayerName, strPending,
				match.getTurnStatus(), players );
		// The how-to-play text appears only on a first look and only until PlayedBefore is set.
		if( bFirstLook && !GetSettings().getBoolean( "PlayedBefore", false ) )
		{
			mStripJackView.DisplayText( getString( R.string.how_to_play ) );
		}
	}

	public void SetMainView()
	{
		isGameViewOn = false;
		findViewById( R.id.game_screen ).setVisibility( View.GONE );
		findViewById( R.id.main_screen ).setVisibility( View.VISIBLE );
	}

	// The next seat after mine that is still in the game; null while it is an open auto-match
	// slot; my own when nobody else is left.
	public String getNextParticipantId()
	{
		StripJackTurn turn = mStripJackView.mTurnData;
		ArrayList<Participant> players = mMatch.getParticipants();
		int iNumPlayers = mStripJackView.miNumPlayers;
		for( int i = 1; i < iNumPlayers; i++ )
		{
			// seat i places after mine is local anchor i
			int iSeat = ( mStripJackView.miCurrentPlayerPosition + i ) % iNumPlayers;
			// A seat at or past the end of the participant list has not been taken yet.
			if( iSeat >= players.size() )
			{
				return null;
			}
			Participant p = players.get( iSeat );
			// A player is gone if the service marks him left or the turn data names him as
			// leftPlayer.
			boolean bLeft = p.getStatus() == Participant.STATUS_LEFT || turn.leftPlayer.equals( p.getParticipantId() );
			// With 3 players and me in seat 2, i 1 checks seat 0 and i 2 seat 1. A player with an
			// empty hand is passed over unless he is prevPlayer.
			if( !bLeft && ( mStripJackView.mCardAnchor[i].GetCount() > 0 || turn.prevPlayer.equals( p.getDisplayName() ) ) )
			{
				return p.getParticipantId();
			}
		}
		// Nobody else can play, so the turn comes back to me.
		return players.get( mStripJackView.miCurrentPlayerPosition ).getParticipantId();
	}

	// sends the state; the turn goes to the participant in that seat, or to auto-match below 0
	public void onDoneClicked( StripJackView view, int iNextSeat )
	{
		String strNext = iNextSeat < 0 ? null : mMatch.getParticipants().get( iNextSeat ).getParticipantId();
		// On success ShowMatch redraws from the match the service returns.
		mTurnBasedClient.takeTurn( mMatch.getMatchId(), view.mTurnData.persist(), strNext )
				.addOnSuccessListener( this::ShowMatch );
	}

	public void onFinishClicked( StripJackView view )
	{
		// The final state is sent the same way; ShowMatch then shows the finished match.
		mTurnBasedClient.finishMatch( mMatch.getMatchId(), view.mTurnData.persist() )
				.addOnSuccessListener( this::ShowMatch );
	}

	// once per player, on his turn
	public boolean IsGlobalShuffleAllowed()
	{
		// globalShuffle is indexed by seat, so each seat's flag is set once and then stays set.
		return mStripJackView.mbDrawYourTurn
				&& !mStripJackView.mTurnData.globalShuffle[mStripJackView.miCurrentPlayerPosition];
	}

	public void GlobalShuffle()
	{
		mStripJackView.GlobalShuffle();
		// Set after shuffling and saved before sending, so the persisted data carries the flag to
		// the others.
		mStripJackView.mTurnData.globalShuffle[mStripJackView.miCurrentPlayerPosition] = true;
		mStripJackView.SaveGame();
		// the turn stays mine; the others are told
		onDoneClicked( mStripJackView, mStripJackView.miCurrentPlayerPosition );
	}

	public void updateWinsLeaderboard()
	{
		// The submitted score is this device's running count, raised by one first.
		mLeaderboardsClient.submitScore( getString( R.string.leaderboard_wins ), CountUp( "Wins" ) );
	}

	public void updateGamesLeaderboard()
	{
		mLeaderboardsClient.submitScore( getString( R.string.leaderboard_games ), CountUp( "GamesPlayed" ) );
	}

	private int CountUp( String strKey )
	{
		int iCount = GetSettings().getInt( strKey, 0 ) + 1;
		// commit writes synchronously, so the next read sees the new count.
		GetSettings().edit().putInt( strKey, iCount ).commit();
		return iCount;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.options, menu );
		// Defaults are sounds on, big cards off, the same as where the settings are read.
		menu.findItem( R.id.play_sounds ).setChecked( GetSettings().getBoolean( "PlaySounds", true ) );
		menu.findItem( R.id.big_cards ).setChecked( GetSettings().getBoolean( "DisplayBigCards", false ) );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Up arrow: leaves the match, so later updates are announced by a toast again.
		if( item.getItemId() == android.R.id.home )
		{
			isDoingTurn = false;
			SetMainView();
			getActionBar().setDisplayHomeAsUpEnabled( false );
			return true;
		}
		// Any other item counts as a toggle: play_sounds flips PlaySounds, every other item
		// DisplayBigCards.
		boolean bSounds = item.getItemId() == R.id.play_sounds;
		String strKey = bSounds ? "PlaySounds" : "DisplayBigCards";
		// The default is true only for PlaySounds, so the first toggle turns sounds off and big
		// cards on.
		boolean bOn = !GetSettings().getBoolean( strKey, bSounds );
		item.setChecked( bOn );
		GetSettings().edit().putBoolean( strKey, bOn ).commit();
		if( mStripJackView.GetRules() != null )
		{
			mStripJackView.RefreshOptions();
		}
		return true;
	}
}
