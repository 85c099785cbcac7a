package au.quadalia.stripjack;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.Random;

public class StripJackView extends View
{

	private static final int MODE_NORMAL			= 1;
	private static final int MODE_MOVE_CARD			= 2;
	private static final int MODE_CARD_SELECT		= 3;
	private static final int MODE_TEXT				= 4;
	private static final int MODE_ANIMATE			= 5;
	private static final int MODE_WIN				= 6;
	private static final int MODE_WIN_STOP			= 7;
	private static final int MODE_OPPONENT_MOVE		= 8;
	private static final int MODE_OPPONENT_STOP		= 9;
	private static final int MODE_OPPONENT_MOVES	= 10;
	private static final int MODE_MY_MOVE			= 11;
	
	public static final int GAME_OVER		= 0;
	public static final int GAME_REGISTERED = 1;
	public static final int GAME_WON		= 2;
	
	private int mViewMode;
	private Rules mRules;
	public DrawMaster mDrawMaster;
	private MoveCard mMoveCard;
	private AnimateCard mAnimateCard;
	private SelectCard mSelectCard;
	private Speed mSpeed;
	private PointF mLastPoint;
	private PointF mDownPoint;
	private boolean mPaused;
	private boolean mTimePaused;
	private int mElapsed = 0;
	private TextView mTextView;
	private boolean mTextViewDown;
	private long mStartTime;
	private RefreshHandler mRefreshHandler;
	private Thread mRefreshThread;
	private Context mContext;
	public boolean	mbGameOverFor;
	public boolean	mbGameComplete;
	public int		miNumPlayers;
	public boolean	mbDrawYourTurn;
	public boolean	mbLeftGame;
	public boolean	mbPlayable;
	public boolean	mGameStarted;
	public boolean	mbDealDone;
	public int		miCurrentPlayer;
	public int		miCurrentPlayerPosition;
	public String	m_strGameOverPlayerName;
	public String	m_strGameWinnerPlayerName;
	public String	m_strCurrentPlayerName;
	public String	m_strPendingPlayerName;
	public TurnBasedMatch 	mMatch;
	ArrayList<Participant> m_MatchParticipants;
	public  StripJackTurn mTurnData;
	public MyMove		mMyMove;
	public CardAnchor[] mCardAnchor;
	
	public boolean[] mbGlobalShuffle;
	
	public StripJackView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		mDrawMaster = new DrawMaster(context);
		mMoveCard = new MoveCard();
		mSelectCard = new SelectCard();
		mViewMode = MODE_NORMAL;
		mLastPoint = new PointF();
		mDownPoint = new PointF();
		mRefreshHandler = new RefreshHandler(this);
		mRefreshThread = new Thread(mRefreshHandler);
		mAnimateCard = new AnimateCard(this);
		mSpeed = new Speed();
		mMyMove = new MyMove(this, mAnimateCard );
		mContext = context;
		mTextViewDown = false;
		mRefreshThread.start();
		mbPlayable = false;
		mGameStarted = false;
		mbDealDone = false;
		mbDrawYourTurn = false;
		mbGameOverFor = false;
		mbGameComplete = false;
		mbLeftGame = false;
		miCurrentPlayer = 0;
		miCurrentPlayerPosition = 0;
		m_strCurrentPlayerName = "";
		m_strPendingPlayerName = "";
		miNumPlayers = 0;
		mMatch = null;
	}
	
    // must be called after class instance created
	public void InitGame( boolean bStart, int iNumPlayers, StripJackTurn turndata, String strPlayerName, 
			String strPendingPlayerName, int turnstatus, ArrayList<Participant> Players )
    {		
		// stop the refresh thread started before this call
		mRefreshHandler.SetRunning(false);
		mAnimateCard = null;
		mMyMove = null;
		mRefreshThread = null;
		mRefreshHandler = null;
		mSelectCard = null;
		mSpeed = null;
		mMoveCard = null;
		// make instances
		mMoveCard = new MoveCard();
		mSelectCard = new SelectCard();
		mRefreshHandler = new RefreshHandler(this);
		mRefreshThread = new Thread(mRefreshHandler);
		mAnimateCard = new AnimateCard(this);
		mSpeed = new Speed();
		mMyMove = new MyMove(this, mAnimateCard );

		mRefreshThread.start();

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// It is my turn only when the match reports MY_TURN; this gates the play button.
		mbDrawYourTurn = (turnstatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
		ChangeViewMode(MODE_NORMAL);

		// set initial data
		mTurnData = turndata;
		miNumPlayers = iNumPlayers;
		m_strCurrentPlayerName = strPlayerName;
		m_strPendingPlayerName = strPendingPlayerName;
		m_MatchParticipants = Players;
		String myParticipantId = "";
		
		// One Global Shuffle flag per player, all false; used as the turn data's flags when it
		// carries none.
		mbGlobalShuffle = new boolean[miNumPlayers];
		// if no Global Shuffle data exists
		if( (mTurnData != null && mTurnData.globalShuffle == null) || mTurnData.globalShuffle.length == 0 )
		{
			// initialize it
			mTurnData.globalShuffle = mbGlobalShuffle;
		}
		
		// get current player
		for( int i = 0; i < Players.size(); i++ )
		{
			if( strPlayerName.contentEquals( Players.get(i).getDisplayName() ) )
			{
				// get status of player this device is used for
				mbLeftGame = Players.get(i).getStatus() == Participant.STATUS_LEFT;
				myParticipantId = Players.get(i).getParticipantId();
				break;
			}
		}
		// if friend has left game
		if( mTurnData.leftPlayer.length() > 0 && mTurnData.leftPlayer.contentEquals(myParticipantId) )
		{
			mbLeftGame = true;
			mbGameOverFor = true;
		}
		
		// get current player position in 'turndata'
		for( int i = 0; i < mTurnData.participants.size(); i++ )
		{
			if( strPlayerName.contentEquals( mTurnData.participants.get(i) ) )
			{
				miCurrentPlayerPosition = i;
				break;
			}
		}
		
		// create the rules
		mRules = Rules.CreateRules(this, mTurnData, mAnimateCard, bStart, iNumPlayers, strPlayerName );
		mDrawMaster.DrawCards(GetSettings().getBoolean("DisplayBigCards", false));
		// DrawAnchor
		mCardAnchor = mRules.GetAnchorArray();
		// Resize only once the draw master has a real size; otherwise onSizeChanged does it.
		if( mDrawMaster.GetWidth() > 1 )
		{
			mRules.Resize(mDrawMaster.GetWidth(), mDrawMaster.GetHeight());
			Refresh();
		}
		
		// if my hand is empty and I did not play the last card
		if( mCardAnchor[0].GetCount() == 0 && !mTurnData.prevPlayer.contentEquals(m_strCurrentPlayerName) )
		{
			mbGameOverFor = true;
		}
		
		// if the game is over
		if( IsGameOver() )
		{
			// if I didn't leave game
			if( !mbLeftGame && !mbGameOverFor && mbGameComplete )
			{
				if( GetSettings().getBoolean("PlaySounds", true) )
				{
					AudioManager audioManager = (AudioManager) getContext()
							.getSystemService(Context.AUDIO_SERVICE);
				         // Get current volume
					float curVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
				         // Get the maximum volume
					float maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		                 // Get volume in a range of 0.0 to 1.0
					float volume = curVolume / maxVolume;
					
					((StripJackActivity)getContext()).mSoundPool.play(
							((StripJackActivity)getContext()).mSoundGameWin, volume, volume, 1, 0, 1);
				}
			}
			// if the match is not complete
			if (turnstatus != TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE )
			{
				if( !mbGameOverFor )
				{
					Toast.makeText(mContext, "YOU ARE THE WINNER!", 2000 ).show();
					updateWinsLeaderboard();
					updateGamesLeaderboard();
				}
				((StripJackActivity)mContext).onFinishClicked(this);
			}
		}
		
		// if did not leave game and game is not complete and my hand has grown since last turn
		if( !mbLeftGame && !mbGameComplete && 
				((StripJackActivity)mContext).m_playerTotals[0] > 0 && 
				((StripJackActivity)mContext).m_playerTotals[0] < mCardAnchor[0].GetCount() )
		{
			if( GetSettings().getBoolean("PlaySounds", true) )
			{
				AudioManager audioManager = (AudioManager) getContext()
						.getSystemService(Context.AUDIO_SERVICE);
			         // Get current volume
				float curVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			         // Get the maximum volume
				float maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	                 // Get volume in a range of 0.0 to 1.0
				float volume = curVolume / maxVolume;
				
				((StripJackActivity)getContext()).mSoundPool.play(
						((StripJackActivity)getContext()).mSoundPositive, volume, volume, 1, 0, 1);
			}
		}
		// for all players other than me
		for( int i = 1; i < 4; i++ )
		{
			// if this player's card count dropped by one
			if( ((StripJackActivity)mContext).m_playerTotals[i] == 
				(mCardAnchor[i].GetCount() + 1) )
			{
				// just shown card is played
				mMyMove.mbDontAdd = true;
				// if played card anchor card count is not zero
				if( mCardAnchor[4].GetCount() > 0 && mCardAnchor[i].GetCount() > 0 )
				{
					mMyMove.StartMove( mCardAnchor[4], i );
				}
				break;
			}
		}
		
		// copy new data
		for( int i = 0; i < 4; i++ )
		{
			((StripJackActivity)mContext).m_playerTotals[i] = mCardAnchor[i].GetCount();
		}

		// for all players
		for (int i = 0; i < miNumPlayers; i++) {
			// if this is NOT create and Global shuffle is changed
			if (!((StripJackActivity) mContext).mbCreate
					&& ((StripJackActivity) mContext).m_globalShuffleStatus[i] != mTurnData.globalShuffle[i]) {
				// if player is not myself
				if (i != miCurrentPlayerPosition) {
					// show toast
					Toast.makeText(
							mContext,
							mTurnData.participants.get(i)
									+ " has called a Global Shuffle",
							2000).show();
				}
			}
		}

		// draw the game
		invalidate();
    }
	
	public void Refresh()
	{
	}
	
	public void PlayCard( Card cardPlay, int iCardAnchor )
	{
		miCurrentPlayer = iCardAnchor;
		// remove card
		mCardAnchor[iCardAnchor].RemoveCard( cardPlay );
		// move card
		mMyMove.mbDontAdd = false;
		mMyMove.StartMove( cardPlay, mCardAnchor[4], iCardAnchor );
	}

	public boolean GoNextPlayer()
	{
		boolean bNextPlayer = false;
		// if middle is empty
		if( mCardAnchor[4].GetCount() == 0 )
		{
			return bNextPlayer;
		}
		// get cards in middle
		Card[] cardMiddle = mCardAnchor[4].GetCards();
		// for the last five cards
		for( int i = 0; i < 5; i++ )
		{
			// check card #
			int iCard = mCardAnchor[4].GetCount()-1-i;
			// Fewer than five cards in the middle; offsets below the bottom are skipped.
			if( iCard < 0 )
			{
				continue;
			}
			// if card is picture
			if( cardMiddle[iCard].IsPicture() )
			{
				// get face value
				switch( cardMiddle[iCard].GetValue() )
				{
				case 1:
					if( i == 0 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 1 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 2 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 3 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 4 )
					{
						// move middle
						MoveMiddle();
						return bNextPlayer;
					}
					break;
				case 11:
					if( i == 0 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 1 )
					{
						// move middle
						MoveMiddle();
						return bNextPlayer;
					}
					break;
				case 12:
					if( i == 0 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 1 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 2 )
					{
						// move middle
						MoveMiddle();
						return bNextPlayer;
					}
					break;
				case 13:
					if( i == 0 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 1 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 2 )
					{
						// play again
						bNextPlayer = true;
						return bNextPlayer;
					}
					if( i == 3 )
					{
						// move middle
						MoveMiddle();
						return bNextPlayer;
					}
					break;
				default:
					break;
				}
			}
		}
		return bNextPlayer;
	}
	
	public void MoveMiddle()
	{
		if( mCardAnchor[4].GetCount() == 0 )
		{
			return;
		}
		int iAnchor = 0;
		
		// get prev player position
		int iPrevPlayerPosition = 0;
		int iCurrentPlayerPosition = 0;
		for( int i = 0; i < mTurnData.participants.size(); i++ )
		{
			if( mTurnData.prevPlayer.contentEquals( mTurnData.participants.get(i) ) )
			{
				iPrevPlayerPosition = i;
				break;
			}
		}
		for( int i = 0; i < mTurnData.participants.size(); i++ )
		{
			if( m_strCurrentPlayerName.contentEquals( mTurnData.participants.get(i) ) )
			{
				iCurrentPlayerPosition = i;
				break;
			}
		}
		
		// Offset of the previous player from me, wrapped into 0..miNumPlayers-1; e.g. previous at
		// 1, me at 3 of 4 players gives -2 + 4 = 2, so the pile goes to local anchor 2.
		iAnchor = iPrevPlayerPosition-iCurrentPlayerPosition;
		if( iAnchor < 0 )
		{
			iAnchor += miNumPlayers;
		}
		
		// The hand is cloned before being emptied so its cards can be put back after the middle
		// cards.
		Card[] CardHold = mCardAnchor[iAnchor].GetCards().clone();
		
		while( mCardAnchor[iAnchor].GetCount() > 0 )
		{
			mCardAnchor[iAnchor].RemoveCard( mCardAnchor[iAnchor].GetCards()[0] );
		}

		// middle cards
		while( mCardAnchor[4].GetCount() > 0 )
		{
			// add cards to pile
			mCardAnchor[iAnchor].AddCard( mCardAnchor[4].GetCards()[mCardAnchor[4].GetCount()-1] );
			// remove cards from middle
			mCardAnchor[4].RemoveCard( mCardAnchor[4].GetCards()[mCardAnchor[4].GetCount()-1] );
		}
		
		for( int i = 0; i < CardHold.length; i++ )
		{
			if( CardHold[i] != null )
			{
				// add card
				mCardAnchor[iAnchor].AddCard( CardHold[i] );
			}
		}
		
		if( GetSettings().getBoolean("PlaySounds", true) )
		{
			AudioManager audioManager = (AudioManager) getContext()
					.getSystemService(Context.AUDIO_SERVICE);
		         // Get current volume
			float curVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
		         // Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                 // Get volume in a range of 0.0 to 1.0
			float volume = curVolume / maxVolume;
			
			((StripJackActivity)getContext()).mSoundPool.play(
					((StripJackActivity)getContext()).mSoundNegative, volume, volume, 1, 0, 1);
		}
		
		// Clearing prevPlayer means the checks in InitGame and IsGameOver no longer treat anyone
		// as having just played the last card.
		mTurnData.prevPlayer = "";
		
	}

	public void RepositionHands()
	{
		int iHeight = mDrawMaster.GetHeight();
		int iWidth = mDrawMaster.GetWidth();
		// Sizes are scaled from a 480 x 295 layout; a 960 wide screen gives a factor of 2.
		float fWidthScaleFactor = iWidth / 480.f;
		float fHeightScaleFactor = iHeight / 295.f;
		
		// 0-BOTTOM, 1-LEFT, 2-TOP, 3-RIGHT, 4-MIDDLE
		mCardAnchor[2].SetPosition( ((iWidth / 2) - 
			(Card.WIDTH * fWidthScaleFactor) / 2) -
				(mCardAnchor[2].mCardCount / 2) * 15 * fWidthScaleFactor, 3 );
		mCardAnchor[0].SetPosition( ((iWidth / 2) - 
			(Card.WIDTH * fWidthScaleFactor) / 2) -
				(mCardAnchor[0].mCardCount / 2) * 35 * fWidthScaleFactor, 
					iHeight - (Card.HEIGHT * fHeightScaleFactor) - 3 );
		mCardAnchor[3].SetPosition( iWidth - (Card.WIDTH * fWidthScaleFactor) - 10, 
			((iHeight * .40f) - (Card.HEIGHT *  fHeightScaleFactor) / 2)-
				(mCardAnchor[3].mCardCount / 2) * 9 * fHeightScaleFactor );
		mCardAnchor[1].SetPosition( 10,
			((iHeight * .40f) - (Card.HEIGHT *  fHeightScaleFactor) / 2) -
				(mCardAnchor[1].mCardCount / 2) * 9 * fHeightScaleFactor );
	}

	public void LocalShuffle()
	{
		// shuffle local anchor
		int n = mCardAnchor[0].mCardCount - 1;
		int d = 0;
		Random rand = new Random();
		Card tempCard;
		// Swaps slot n with a random slot in 0..n, for n from count-1 down to 1, so every order is
		// equally likely.
		while (n > 0) {
			d = rand.nextInt(n + 1);
			tempCard = mCardAnchor[0].mCard[d];
			mCardAnchor[0].mCard[d] = mCardAnchor[0].mCard[n];
			mCardAnchor[0].mCard[n] = tempCard;
			n--;
		}
		// tell user
		Toast.makeText(mContext, "Local Shuffle Done!", 2000 ).show();
	}

	public boolean GlobalShuffle()
	{
		// Each player's count is kept so the same number of cards is dealt back; e.g. counts 10, 8
		// and 6 pool 24 cards and return 10, 8 and 6. The middle anchor is not touched.
		int[] iAnchorCounts = new int[miNumPlayers];
		int iTotalCardCount = 0;
		// counts all the cards
		for( int j = 0; j < miNumPlayers; j++ )
		{
			iAnchorCounts[j] = mCardAnchor[j].GetCount();
			iTotalCardCount += iAnchorCounts[j];
		}
		Card[] CardHold = new Card[iTotalCardCount];
		// remove cards from anchors
		int iCounter = 0;
		for( int j = 0; j < miNumPlayers; j++ )
		{
			Card[] c = mCardAnchor[j].GetCards().clone();
			// copy the cards
			for( int k = 0; k < iAnchorCounts[j]; k++ )
			{
				// add card
				CardHold[iCounter] = c[k];
				iCounter++;
			}
			// clear the anchor
			while (mCardAnchor[j].GetCount() > 0) {
				mCardAnchor[j].RemoveCard(mCardAnchor[j].GetCards()[0]);
			}
		}
		// shuffle all the cards
		int n = iTotalCardCount-1;
		int d = 0;
		Random rand = new Random();
		Card tempCard;
		while (n > 1) {
			d = rand.nextInt(n);
			tempCard = CardHold[d];
			CardHold[d] = CardHold[n];
			CardHold[n] = tempCard;
			n--;
		}

		iCounter = 0;
		// deal;
		for( int j = 0; j < miNumPlayers; j++ )
		{
			// adds back into anchors
			for( int k = 0; k < iAnchorCounts[j]; k++ )
			{
				mCardAnchor[j].AddCard( CardHold[iCounter] );
				iCounter++;
			}
		}
		// Tell user it's done
		Toast.makeText(mContext, "Global Shuffle Done!", 2000 ).show();
		return true;
	}
	
	public DrawMaster GetDrawMaster()
	{
		return mDrawMaster;
	}
	
	public Rules GetRules()
	{
		return mRules;
	}

	public void ClearGameStarted()
	{
		mGameStarted = false;
	}
	
	public void SetTextView( TextView textView )
	{
		mTextView = textView;
	}

	public SharedPreferences GetSettings() {
		return ( (StripJackActivity) mContext ).GetSettings();
	}
	
	public void StopAnimating()
	{
		// Each running mode drops to its stopped form; other modes are left as they are.
		if( mViewMode == MODE_ANIMATE )
		{
			ChangeViewMode( MODE_NORMAL );
		}
		else if( mViewMode == MODE_WIN )
		{
			ChangeViewMode( MODE_WIN_STOP );
		}
		else if( mViewMode == MODE_OPPONENT_MOVE )
		{
			ChangeViewMode( MODE_OPPONENT_STOP );
		}
	}

	public void DisplayText( CharSequence text )
	{
		ChangeViewMode( MODE_TEXT );
		mTextView.setVisibility(VISIBLE);
		mTextView.setText(text);
		Refresh();
	}
	
	public void DisplayMove()
	{
		mRules.SetIgnoreEvents(true);
	}
	
	public void MyMove( int anchor, Card card )
	{
		ChangeViewMode(MODE_MY_MOVE);
		mRules.SetIgnoreEvents(true);
		PlayCard( card, anchor );
	}
		
	public void DrawBoard()
	{
		if( ((StripJackActivity)mContext).isGameViewOn )
		{
			Canvas boardCanvas = mDrawMaster.GetBoardCanvas();
			mDrawMaster.DrawBackground(boardCanvas);
			mCardAnchor[4].mDontDrawTop = mMyMove.mbDontAdd;
			// draw cards
			for (int i = 0; i < mCardAnchor.length; i++) {
				mCardAnchor[i].Draw(mDrawMaster, boardCanvas);
			}
	
			// Make sure you can play
			if (mbDrawYourTurn && !mbGameComplete) {
				mDrawMaster.DrawPlayButton(boardCanvas, mContext
						.getResources());
			}
	
			// If game over for opponent
			if (mbGameOverFor && !mbGameComplete) {
				mDrawMaster.DrawGameOverPlayer(boardCanvas);
			}
	
			// If end of Game
			if (mbGameComplete) {
				mDrawMaster.DrawGameOver(boardCanvas, mbGameOverFor);
			}
	
			if( !mbGameComplete )
			{
				mDrawMaster.DrawLocalShuffleButton(boardCanvas, mContext
						.getResources());
			}
			if( !mbGameComplete && ((StripJackActivity)mContext).IsGlobalShuffleAllowed() )
			{			
				mDrawMaster.DrawGlobalShuffleButton(boardCanvas, mContext
						.getResources());
			}
			
			if (mTurnData != null) {
				mDrawMaster.DrawPlayerNames(boardCanvas, mTurnData.participants,
						m_strCurrentPlayerName, m_strPendingPlayerName, m_MatchParticipants );
				for (int i = 0; i < miNumPlayers; i++) {
					// Local anchor i maps to turn-data position i + miCurrentPlayerPosition,
					// wrapped; the count badge marks players whose Global Shuffle flag is not set.
					int iAnchor = i + miCurrentPlayerPosition;
					if (iAnchor >= miNumPlayers) {
						iAnchor -= miNumPlayers;
					}
					mDrawMaster.DrawAnchorCounts(boardCanvas, i, mCardAnchor[i]
							.GetCount(), !mTurnData.globalShuffle[iAnchor]);
				}
			}
		}
	}

	public boolean DoINeedToPlay()
	{
		return false;
	}

	public boolean IsGameOver()
	{
		boolean bGameOver = false;
		// Players who left, and players with no cards who did not play the last card, are not
		// counted. The game is over when exactly one remains and there is more than one
		// participant.
		int iLiveCount = 0;
		if( mTurnData != null )
		{
			// find me
			int iPlayerPosition = 0;
			String strPlayerName;
			for( int i = 0; i < miNumPlayers; i++ )
			{
				// Seats with no participant yet are named "Auto-Pick" and so match no real player.
				strPlayerName = "Auto-Pick";
				if( i < mTurnData.participants.size() )
				{
					strPlayerName = mTurnData.participants.get(i);
				}
				if( m_strCurrentPlayerName.contentEquals( strPlayerName ) )
				{
					iPlayerPosition = i;
					break;
				}
			}
			
			// count players still in the game
			for( int i = 0; i < miNumPlayers; i++ )
			{
				strPlayerName = "Auto-Pick";
				if( i < mTurnData.participants.size() )
				{
					strPlayerName = mTurnData.participants.get(i);
				}
				boolean bLeftGame = false;
				int iAnchor = i - iPlayerPosition;
				if( iAnchor < 0 )
				{
					iAnchor += miNumPlayers;
				}
				// check whether player has left the game
				for( int j = 0; j < m_MatchParticipants.size(); j++ )
				{
					if( strPlayerName.contentEquals( m_MatchParticipants.get(j).getDisplayName() ) )
					{
						// get state of this player
						if( m_MatchParticipants.get(j).getStatus() == Participant.STATUS_LEFT )
						{
							bLeftGame = true;
						}
						else
						{
							bLeftGame = false;
						}
						// if friend has left game
						if( mTurnData.leftPlayer.length() > 0 && mTurnData.leftPlayer.contentEquals(m_MatchParticipants.get(j).getParticipantId()) )
						{
							bLeftGame = true;
						}
						break;
					}
				}
				// skip players who have left
				if( bLeftGame )
				{
					continue;
				}
				if( mCardAnchor[iAnchor].GetCount() == 0 
						&& !mTurnData.prevPlayer.contentEquals( mTurnData.participants.get(i) ) )
				{
					continue;
				}
				iLiveCount++;
			}
			if( iLiveCount == 1 && mTurnData.participants.size() > 1 )
			{
				bGameOver = true;
			}
		}
		
		return bGameOver;
	}
	
	public int GetNextAnchor()
	{
		int iAnchor = 0;
		if (mTurnData != null) {
			// find next player
			int iPlayerPosition = -1;
			// for all players
			String strParticipantId = ((StripJackActivity) mContext)
					.getNextParticipantId();
			if (strParticipantId != null) {
				for (int i = 0; i < m_MatchParticipants.size(); i++) {
					if (strParticipantId.contentEquals(m_MatchParticipants.get(i)
							.getParticipantId())) {
						iPlayerPosition = i;
						break;
					}
				}
				// Returns the next player's offset from me, wrapped; e.g. next at 0, me at 2 of 3
				// gives 1. Returns -1 while waiting for an automatch.
				iAnchor = iPlayerPosition - miCurrentPlayerPosition;
				if (iAnchor < 0) {
					iAnchor += miNumPlayers;
				}
			} else {
				// waiting for an automatch
				iAnchor = -1;
				Toast.makeText(mContext, "Waiting for an Auto Match", 2000 ).show();
			}
		}
		
		return iAnchor;
	}
	
	public void StartAnimating()
	{
		DrawBoard();
		// Animation does not replace a win, an animation already running or text being shown.
		if( mViewMode != MODE_WIN && mViewMode != MODE_ANIMATE && mViewMode != MODE_TEXT )
		{
			ChangeViewMode( MODE_ANIMATE );
		}
	}
	
	@Override public void onDraw( Canvas canvas )
	{
		// Draw the board
		DrawBoard();
		
		// Draw special handling modes
		switch( mViewMode )
		{
		case MODE_MOVE_CARD:
			mMoveCard.Draw( mDrawMaster, mDrawMaster.GetBoardCanvas() );			
			break;
		case MODE_CARD_SELECT:
			mSelectCard.Draw( mDrawMaster, mDrawMaster.GetBoardCanvas() );			
			break;
		case MODE_ANIMATE:
			mAnimateCard.Draw( mDrawMaster, mDrawMaster.GetBoardCanvas() );			
			break;
		case MODE_TEXT:
		case MODE_WIN:
		case MODE_WIN_STOP:
		case MODE_OPPONENT_STOP:
		case MODE_OPPONENT_MOVES:
		case MODE_MY_MOVE:
			mDrawMaster.DrawShade( mDrawMaster.GetBoardCanvas() );
			break;
		default:
			break;
		}
		// During refresh, just draw the last board
		mDrawMaster.DrawLastBoard(canvas);

		mRules.HandleEvents();
	}

	public void onPause()
	{

		mPaused = true;
		// Shut down the refresh handler
		if( mRefreshThread != null )
		{
			mRefreshHandler.SetRunning(false);
			mRules.ClearEvent();
			mRules.SetIgnoreEvents(true);
			try {
				// Waits at most one second for the refresh thread to stop.
				mRefreshThread.join(1000);
			} catch (InterruptedException e) {
				// do nothing
			}
			mRefreshThread = null;
			// Stop animating if it is on
			if( mAnimateCard.GetAnimate() )
			{
				mAnimateCard.Cancel();
			}
	
			// If we are not in a win state
			if( mViewMode != MODE_WIN && mViewMode != MODE_WIN_STOP  )
			{
				// Change views, release handler in current mode
				ChangeViewMode( MODE_NORMAL );
			}
			if( mViewMode != MODE_OPPONENT_MOVES && mViewMode != MODE_MY_MOVE && mViewMode != MODE_OPPONENT_STOP )
			{
				// Change views, release handler in current mode
				ChangeViewMode( MODE_NORMAL );
			}
		}
	}

	public void onResume()
	{
		// reinitialize refresh handler
		mRefreshHandler.SetRunning(true);
		// make refresh thread
		mRefreshThread = new Thread(mRefreshHandler);
		mRefreshThread.start();
		mRules.SetIgnoreEvents(false);
		mPaused = false;
	}

	@Override protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		mDrawMaster.SetScreenSize( w, h );
		mRules.Resize( w, h );
	}

	public void RestartGame() {
		mRules.SetIgnoreEvents(true);
		mRules.SetIgnoreEvents(false);
		Refresh();
	}
	
	@Override public boolean onKeyDown( int keyCode, KeyEvent msg )
	{
		boolean bRet = false;
		// Do accelerator event handling
		switch( keyCode )
		{
		// Back is consumed here and returns to the main view instead of closing the activity.
		case KeyEvent.KEYCODE_BACK:
			((StripJackActivity)mContext).isDoingTurn = false;
			((StripJackActivity)mContext).SetMainView();
			((StripJackActivity)mContext).getActionBar().setDisplayHomeAsUpEnabled(false);
			bRet = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SEARCH:
			// We're in a text mode, got back to normal
			if( mViewMode == MODE_TEXT )
			{
				ChangeViewMode( MODE_NORMAL );
			}
			else if( mViewMode == MODE_NORMAL )
			{
				// our turn
				mRules.EventAlert(1, mCardAnchor[0]);
				Refresh();
			}
			bRet = true;
			break;
		default:
			mRules.HandleEvents();
			return super.onKeyDown( keyCode, msg );
		}
		return bRet;
	}

	@Override public boolean onTouchEvent( MotionEvent event )
	{
		boolean result = false;

		if( mPaused )
			return false;

		if( mViewMode == MODE_TEXT )
		{
			// Switch out of text mode when the screen touch is let go after a touch was started
			if( event.getAction() == MotionEvent.ACTION_UP && mTextViewDown )
			{
				SharedPreferences.Editor editor = GetSettings().edit();
				editor.putBoolean("PlayedBefore", true);
				editor.commit();
				mTextViewDown = false;
				ChangeViewMode( MODE_NORMAL );
			}
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				// Set flag that user touched text view screen
				mTextViewDown = true;
			}
			result = true;
			return result;
		}

		switch( event.getAction() )
		{
		case MotionEvent.ACTION_DOWN:
			mSpeed.Reset();
			result = onDown( event.getX(), event.getY() );
			mDownPoint.set( event.getX(), event.getY() );
			break;
		}

		// Save this last motion for use in scrolling
		mLastPoint.set( event.getX(), event.getY() );
		// process Rule and  events
		mRules.HandleEvents();

		return result;
	}

	private void ChangeViewMode( int newMode )
	{
		// First undoes the mode being left, then sets the refresh rate for the new one.
		// Card-moving and win modes get 3, static modes get 2. MODE_OPPONENT_MOVES and
		// MODE_MY_MOVE keep the current rate.
		switch( mViewMode )
		{
		case MODE_NORMAL:
			if( newMode != MODE_NORMAL )
			{
				DrawBoard();
			}
			break;
		case MODE_MOVE_CARD:
			mMoveCard.Release();
			DrawBoard();
			break;
		case MODE_CARD_SELECT:
			mSelectCard.Release();
			DrawBoard();
			break;
		case MODE_TEXT:
			mTextView.setVisibility(INVISIBLE);
			break;
		case MODE_WIN:
		case MODE_WIN_STOP:
		case MODE_OPPONENT_STOP:
		case MODE_OPPONENT_MOVES:
		case MODE_MY_MOVE:
			if( newMode != MODE_WIN_STOP )
			{
				mTextView.setVisibility(INVISIBLE);
			}
			DrawBoard();
			break;
		case MODE_ANIMATE:
			mRefreshHandler.SetRefresh(2);
			break;
		default:
			break;
		}
		mViewMode = newMode;
		// set the refresh type for the new mode
		switch( mViewMode )
		{
		case MODE_NORMAL:
		case MODE_TEXT:
		case MODE_WIN_STOP:
		case MODE_OPPONENT_STOP:
			mRefreshHandler.SetRefresh(2);
			break;
		case MODE_MOVE_CARD:
		case MODE_CARD_SELECT:
		case MODE_ANIMATE:
		case MODE_WIN:
			mRefreshHandler.SetRefresh(3);
			break;
		default:
			break;
		}
	}

	public void UpdateTime()
	{
		int t;

		// Did we pause time or are we in a win condition 
		if( !mTimePaused )
		{
			// Calculate a new time from real time
			t = (int)(SystemClock.uptimeMillis() - mStartTime);
			// If seconds have changed, do a refresh
			if( (t/1000) > (mElapsed/1000) )
			{
				Refresh();
			}
			mElapsed = t;
		}
	}	
    
    public void RefreshOptions()
    {
    	mRules.RefreshOptions();
    }

	public boolean onDown( float x, float y )
	{
		if( !mbGameComplete && !mbGameOverFor && mTurnData != null )
		{
			// Test if it's my turn and the play button is touched
			if( mbDrawYourTurn && OverWhichButton( x, y ) == 0 )
			{
				mbDrawYourTurn = false;
				mbGameOverFor = false;
				// get the card
				Card card = mCardAnchor[0].mCard[mCardAnchor[0].GetCount()-1];
				// play the card
				PlayCard( card, 0 );
				// play sound
				if (GetSettings().getBoolean("PlaySounds", true)) {
					AudioManager audioManager = (AudioManager) getContext()
							.getSystemService(Context.AUDIO_SERVICE);
					// Get current volume
					float curVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Get the maximum volume
					float maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Get volume in a range of 0.0 to 1.0
					float volume = curVolume / maxVolume;

					((StripJackActivity) getContext()).mSoundPool.play(
							((StripJackActivity) getContext()).mSoundYourPlay,
							volume, volume, 1, 0, 1);
				}
			}
			// Test if mouse on button
			if( 1 == OverWhichButton( x, y ) )
			{
				LocalShuffle();
			}
			if( ((StripJackActivity)mContext).IsGlobalShuffleAllowed() && 2 == OverWhichButton( x, y ) )
			{
				((StripJackActivity)mContext).GlobalShuffle();
			}
		}
		return true;
	}

	public void FinishMove( Card card )
	{
		int iNextPlayer;
		
		// Save current view state after finishing move
		mViewMode = MODE_NORMAL;
		// if a picture card
		if( card.IsPicture() )
		{
			mbDrawYourTurn = false;
			mTurnData.prevPlayer = m_strCurrentPlayerName;
			SaveGame();
			iNextPlayer = GetNextAnchor();
			// if waiting for an auto match
			if( iNextPlayer < 0 )
			{
				// not done with turn
				((StripJackActivity)mContext).onDoneClicked(this, iNextPlayer);
			}
			else
			{
				// done with turn
				iNextPlayer += miCurrentPlayerPosition;
				if( iNextPlayer >= miNumPlayers )
				{
					iNextPlayer -= miNumPlayers;
				}			
				((StripJackActivity)mContext).onDoneClicked(this, iNextPlayer);
			}
		}
		else
		{
			// else it's next player
			mbDrawYourTurn = GoNextPlayer();
			if( mbDrawYourTurn )
			{
				iNextPlayer = 0;
			}
			else
			{
				iNextPlayer = GetNextAnchor();				
			}
			// save the game before going to next player
			SaveGame();
			// if waiting for an auto match
			if( iNextPlayer < 0 )
			{
				// not done with turn
				((StripJackActivity)mContext).onDoneClicked(this, iNextPlayer);
			}
			else
			{
				// done with turn
				iNextPlayer += miCurrentPlayerPosition;
				if( iNextPlayer >= miNumPlayers )
				{
					iNextPlayer -= miNumPlayers;
				}
				((StripJackActivity)mContext).onDoneClicked(this, iNextPlayer);
			}
		}
	}
	
	public void FinishGame( Card card )
	{
		int iNextPlayer;
		
		// Save current view state after finishing move
		mViewMode = MODE_NORMAL;
		// the game is over for me
		m_strGameOverPlayerName = m_strCurrentPlayerName;
		SaveGame();

		mbGameOverFor = true;
		updateGamesLeaderboard();
		if( GetSettings().getBoolean("PlaySounds", true) )
		{
			AudioManager audioManager = (AudioManager) getContext()
					.getSystemService(Context.AUDIO_SERVICE);
		         // Get current volume
			float curVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
		         // Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                 // Get volume in a range of 0.0 to 1.0
			float volume = curVolume / maxVolume;
			
			((StripJackActivity)getContext()).mSoundPool.play(
					((StripJackActivity)getContext()).mSoundGameLose, volume, volume, 1, 0, 1);
		}
		// as in FinishMove, -1 (waiting for an auto match) is passed on as it is
		iNextPlayer = GetNextAnchor();
		if( iNextPlayer >= 0 )
		{
			iNextPlayer += miCurrentPlayerPosition;
		}
		if( iNextPlayer >= miNumPlayers )
		{
			iNextPlayer -= miNumPlayers;
		}			
		((StripJackActivity)mContext).onDoneClicked(this, iNextPlayer);
		// if the game is over
		if( IsGameOver() )
		{
			((StripJackActivity)mContext).onFinishClicked(this);
		}
	}

	void updateWinsLeaderboard() {
		((StripJackActivity)getContext()).updateWinsLeaderboard();
	}

	void updateGamesLeaderboard() {
		((StripJackActivity)getContext()).updateGamesLeaderboard();
	}

	// 0 = PLAY BUTTON
	// 1 = LOCAL SHUFFLE BUTTON
	// 2 = GLOBAL SHUFFLE BUTTON
	// else = NOT ON BUTTON
	private int OverWhichButton(float x, float y)
	{
		Rect[] rRect = mDrawMaster.GetButtonRects();
		// Only the first three rects are buttons: 0 play, 1 local shuffle, 2 global shuffle; -1
		// means none was hit.
		for( int i = 0; i < 3; i++ )
		{
			if( rRect != null && rRect[i] != null && rRect[i].contains( (int)x, (int)y ) )
			{
				return i;
			}
		}
		return -1;
	}

	public void SaveGame( )
	{
		// if games rules exist
		if( mRules != null && mViewMode == MODE_NORMAL )
		{
			int iCardCount = mRules.GetCardCount();
			int[] iSuit = new int[iCardCount];
			int[] iValue = new int[iCardCount];
			int[] iAnchorCardCount = new int[mCardAnchor.length];
			// Totals kept here are compared on the next InitGame to detect grown hands and
			// opponent plays.
			for( int i = 0; i < 4; i++ )
			{
				((StripJackActivity)mContext).m_playerTotals[i] = mCardAnchor[i].GetCount();
			}
			for (int i = 0; i < miNumPlayers; i++) {
				((StripJackActivity) mContext).m_globalShuffleStatus[i] = mTurnData.globalShuffle[i];
			}
			
			iCardCount = 0;
			((StripJackActivity)mContext).mbCreate = false;
			// get my position in turn data
			int iPlayerPosition = 0;
			for( int i = 0; i < mTurnData.participants.size(); i++ )
			{
				if( m_strCurrentPlayerName.equalsIgnoreCase( mTurnData.participants.get(i) ) )
				{
					iPlayerPosition = i;
					break;
				}
			}
			// for all player anchors and the middle
			for( int i = 0; i < mCardAnchor.length; i++ )
			{
				// Hands are stored in turn-data order, each taken from its local anchor. With me at
				// position 2 of 4, position 2 is local 0, position 3 local 1 and position 0 local 2.
				// The middle keeps its index.
				int iAnchor = i;
				if( i < miNumPlayers )
				{
					iAnchor = i-iPlayerPosition;
					if( iAnchor < 0 )
					{
						iAnchor += miNumPlayers;
					}
				}

				iAnchorCardCount[i] = mCardAnchor[iAnchor].GetCount();
				Card[] card = mCardAnchor[iAnchor].GetCards();
				for( int j = 0; j < mCardAnchor[iAnchor].GetCount(); j++ )
				{
					iValue[iCardCount] = card[j].GetValue();
					iSuit[iCardCount] = card[j].GetSuit();
					iCardCount++;					
				}
			}
			
			mTurnData.anchorCount = mCardAnchor.length;
			mTurnData.cardCount = iCardCount;
			mTurnData.anchorCardCount = iAnchorCardCount;
			mTurnData.suit = iSuit;
			mTurnData.value = iValue;
			mTurnData.numPlayers = miNumPlayers;

			// set save data valid after your set data
			SharedPreferences.Editor editor = GetSettings().edit();
			editor.putBoolean("StripJackSaveValid", true);
			editor.commit();			
		}
	}
	
}
