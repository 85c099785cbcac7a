/*
 * Robolectric tests drive one or more Device objects against one match service to check the whole
 * game: starting a match, playing and passing turns, the animated opponent move, both shuffles,
 * running out of cards, navigation, the how-to-play text and the options. NATIVE graphics mode
 * draws real pixels, so a test can check colours on the drawn screen.
 */
package au.quadalia.stripjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class StripJackActivityTest {

	@Before
	public void EmptyServer(){
		// Each test starts with no matches, so match ids and inbox contents do not carry over.
		TurnBasedMultiplayerClient.reset();
	}

	private static boolean Shown( Device d, int id ){
		return d.activity.findViewById( id ).getVisibility() == View.VISIBLE;
	}

	private static Thread RefreshThread( StripJackView view ) throws Exception {
		// Reads the view's private refresh thread by reflection to see which one is running.
		java.lang.reflect.Field field = StripJackView.class.getDeclaredField( "mRefreshThread" );
		field.setAccessible( true );
		return (Thread) field.get( view );
	}

	// The README's start: the main screen, then a 2-player quick match; saves and prints the screen.
	@Test
	public void StartShowsTheBoardOfANewMatch() throws Exception {
		Device ann = new Device( "Ann" );
		assertTrue( Shown( ann, R.id.main_screen ) );
		assertFalse( Shown( ann, R.id.game_screen ) );
		assertTrue( ann.activity.mSoundYourPlay > 0 && ann.activity.mSoundNegative > 0 );

		ann.Click( R.id.quick_2 );
		Bitmap screen = ann.Frames();
		try( FileOutputStream out = new FileOutputStream( "target/stripjack.png" ) ){
			screen.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		StripJackView view = ann.view;
		System.out.println( "Strip Jack, " + view.miNumPlayers + "-player match; players " + view.mTurnData.participants
				+ " (" + ( view.miNumPlayers - view.mTurnData.participants.size() ) + " seat waiting for auto-match)" );
		System.out.println( "cards: my hand " + ann.Count( 0 ) + ", opposite " + ann.Count( 1 ) + ", middle " + ann.Count( 4 ) );
		System.out.println( "turn: " + view.m_strPendingPlayerName + ( view.mbDrawYourTurn ? " (mine: PLAY shown)" : "" )
				+ "; screen saved to target/stripjack.png" );

		assertTrue( Shown( ann, R.id.game_screen ) );
		// A 2-player deal gives 26 cards to each hand; anchor 4 is the middle pile.
		assertEquals( 26, ann.Count( 0 ) );
		assertEquals( 26, ann.Count( 1 ) );
		assertEquals( 0, ann.Count( 4 ) );
		assertTrue( view.mbDrawYourTurn );
		// the play button is drawn: its colour at its centre
		android.graphics.Rect play = view.mDrawMaster.GetButtonRects()[ Device.PLAY ];
		// Sampled 2 pixels in from the button's top-left corner, not at its centre where the label
		// is drawn.
		assertEquals( 0xFF1565C0, screen.getPixel( play.left + 2, play.top + 2 ) );
	}

	@Test
	public void PlayingPassesTheTurnAndTheOtherPlayerSeesTheCardMove() throws Exception {
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_2 );
		Thread refresh = RefreshThread( ann.view );
		ann.SetTop( 5 );
		ann.Tap( Device.PLAY );
		// the update that comes back starts a new refresh thread and stops the old one
		refresh.join( 1000 );
		assertFalse( refresh.isAlive() );
		assertTrue( RefreshThread( ann.view ).isAlive() );
		assertEquals( 25, ann.Count( 0 ) );
		assertEquals( 1, ann.Count( 4 ) );
		assertFalse( ann.view.mbDrawYourTurn );
		assertTrue( shadowOf( ann.activity.mSoundPool ).wasResourcePlayed( R.raw.your_play ) );
		// not my turn: the play button does nothing
		ann.Tap( Device.PLAY );
		assertEquals( 25, ann.Count( 0 ) );

		Device bob = new Device( "Bob" );
		bob.Click( R.id.quick_2 );
		assertEquals( Arrays.asList( "Ann", "Bob" ), bob.view.mTurnData.participants );
		assertEquals( 26, bob.Count( 0 ) );
		// From Bob's seat, anchor 1 is Ann's hand.
		assertEquals( 25, bob.Count( 1 ) );
		assertEquals( 5, bob.view.mCardAnchor[ 4 ].mCard[ 0 ].GetValue() );
		assertTrue( bob.view.mbDrawYourTurn );

		bob.SetTop( 7 );
		bob.Tap( Device.PLAY );
		assertFalse( bob.view.mbDrawYourTurn );
		// Ann gets Bob's move: his card is shown going to the middle, then it is her turn
		Device.Idle();
		assertTrue( ann.view.mMyMove.mbDontAdd );
		Bitmap screen = Bitmap.createBitmap( ann.view.getWidth(), ann.view.getHeight(), Bitmap.Config.ARGB_8888 );
		// Four draws bring AnimateCard to frame 4 of 8, halfway.
		for( int i = 0; i < 4; i++ ){
			ann.view.draw( new Canvas( screen ) );
		}
		// half way from Bob's hand to the middle, face down
		CardAnchor from = ann.view.mCardAnchor[ 1 ], to = ann.view.mCardAnchor[ 4 ];
		float scale = ann.view.getWidth() / 480f;
		// The midpoint of the two piles' top-left corners plus half a scaled card is the centre of
		// the moving back, which shows the back's inner colour.
		assertEquals( 0xFF8B1A1A, screen.getPixel( (int) ( ( from.GetX() + to.GetX() + Card.WIDTH * scale ) / 2 ),
				(int) ( ( from.GetNewY() + to.GetNewY() ) / 2 + Card.HEIGHT * scale / 2 ) ) );
		// The remaining frames end the move; as a shown-only move it clears mbDontAdd and adds
		// nothing, so Bob's card, already in the middle, is at index 1.
		ann.Frames();
		assertFalse( ann.view.mMyMove.mbDontAdd );
		assertEquals( 25, ann.Count( 1 ) );
		assertEquals( 7, ann.view.mCardAnchor[ 4 ].mCard[ 1 ].GetValue() );
		assertTrue( ann.view.mbDrawYourTurn );
	}

	@Test
	public void LocalShuffleReordersMyHandAndATouchElsewhereDoesNothing(){
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_2 );
		Card[] before = ann.view.mCardAnchor[ 0 ].GetCards().clone();
		// ( 1, 1 ) is outside every button, so nothing changes and no toast appears.
		ann.Touch( 1, 1 );
		assertTrue( Arrays.equals( before, ann.view.mCardAnchor[ 0 ].GetCards() ) );
		assertEquals( null, ShadowToast.getTextOfLatestToast() );

		ann.Tap( Device.LOCAL_SHUFFLE );
		Card[] after = ann.view.mCardAnchor[ 0 ].GetCards();
		assertFalse( Arrays.equals( before, after ) );
		// Same cards as a set, in a new order.
		assertEquals( new java.util.HashSet<>( Arrays.asList( before ) ), new java.util.HashSet<>( Arrays.asList( after ) ) );
		assertEquals( "Local Shuffle Done!", ShadowToast.getTextOfLatestToast() );
		assertEquals( 0, ann.Count( 4 ) );
	}

	@Test
	public void GlobalShuffleOnceOnMyTurnIsSeenByTheOthers(){
		Device[] players = Device.AnnPlaysThenBobJoins( 5 );
		Device ann = players[ 0 ], bob = players[ 1 ];
		assertTrue( bob.activity.IsGlobalShuffleAllowed() );

		bob.Tap( Device.GLOBAL_SHUFFLE );
		// A Global Shuffle moves no cards between piles, so the counts are unchanged.
		assertEquals( 26, bob.Count( 0 ) );
		assertEquals( 25, bob.Count( 1 ) );
		// The turn stays with Bob after the shuffle is sent.
		assertTrue( bob.view.mbDrawYourTurn );
		assertFalse( bob.activity.IsGlobalShuffleAllowed() );
		assertEquals( "Bob has called a Global Shuffle", ShadowToast.getTextOfLatestToast() );
		// Ann's copy of the turn data, received through the update, marks seat 1's shuffle as
		// used.
		assertTrue( ann.view.mTurnData.globalShuffle[ 1 ] );
		assertEquals( 25, ann.Count( 0 ) );
	}

	@Test
	public void OutOfCardsFinishesTheMatchAndTellsTheWinner(){
		Device[] players = Device.AnnPlaysThenBobJoins( 5 );
		Device ann = players[ 0 ], bob = players[ 1 ];
		// Bob keeps one card, not a picture card; Ann holds the rest
		bob.KeepOnly( 9 );

		bob.Tap( Device.PLAY );
		assertTrue( bob.view.mbGameOverFor );
		assertTrue( bob.view.mbGameComplete );
		assertEquals( "YOU ARE THE WINNER!", ShadowToast.getTextOfLatestToast() );
		assertTrue( ann.view.mbGameComplete );
		assertFalse( ann.view.mbGameOverFor );
		// match_1 is the only match created since the reset.
		assertEquals( TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE,
				TurnBasedMultiplayerClient.snapshot( "match_1", "Ann" ).getTurnStatus() );
		// Ann wins, so her wins count is 1; Bob, who ran out, only gets a game played.
		assertEquals( Long.valueOf( 1 ), LeaderboardsClient.SCORES.get( "leaderboard_wins/Ann" ) );
		assertTrue( LeaderboardsClient.SCORES.containsKey( "leaderboard_games_played/Bob" ) );
		assertFalse( LeaderboardsClient.SCORES.containsKey( "leaderboard_wins/Bob" ) );
	}

	// Bob, in seat 2 of 3, runs out while seat 3 is still open: the turn waits for auto-match
	@Test
	public void OutOfCardsBeforeTheLastSeatIsTakenLeavesTheTurnToAutoMatch(){
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_3 );
		ann.SetTop( 5 );
		ann.Tap( Device.PLAY );
		Device bob = new Device( "Bob" );
		bob.Click( R.id.quick_3 );
		bob.KeepOnly( 9 );

		bob.Tap( Device.PLAY );
		assertTrue( bob.view.mbGameOverFor );
		// Bob's next seat is the open third one, so the turn goes to auto-match, not back to Ann.
		assertFalse( ann.view.mbDrawYourTurn );
		Device cat = new Device( "Cat" );
		cat.Click( R.id.quick_3 );
		// Cat takes the third seat and gets the turn that was waiting.
		assertTrue( cat.view.mbDrawYourTurn );
	}

	@Test
	public void BackGoesToTheMainScreenAndCheckGamesOpensTheMatchAgain(){
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_2 );
		// Back returns to the main screen without finishing the activity.
		ann.activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		assertTrue( Shown( ann, R.id.main_screen ) );
		assertFalse( ann.activity.isGameViewOn );
		assertFalse( ann.activity.isFinishing() );

		ann.Click( R.id.check_games );
		Intent inbox = shadowOf( ann.activity ).getNextStartedActivityForResult().intent;
		// The inbox intent carries the open matches; returning the first one as chosen opens it
		// again through onActivityResult.
		ArrayList<TurnBasedMatch> matches = inbox.getParcelableArrayListExtra( "matches" );
		shadowOf( ann.activity ).receiveResult( inbox, android.app.Activity.RESULT_OK,
				new Intent().putExtra( Multiplayer.EXTRA_TURN_BASED_MATCH, matches.get( 0 ) ) );
		ann.Frames();
		assertTrue( Shown( ann, R.id.game_screen ) );
		assertEquals( 26, ann.Count( 0 ) );
		assertTrue( ann.view.mbDrawYourTurn );

		shadowOf( ann.activity ).clickMenuItem( android.R.id.home );
		assertTrue( Shown( ann, R.id.main_screen ) );
	}

	@Test
	public void FirstGameShowsHowToPlayUntilATap(){
		Device ann = new Device( "Ann" );
		// Cleared settings leave PlayedBefore false, so the how-to-play text appears.
		ann.activity.GetSettings().edit().clear().commit();
		ann.Click( R.id.quick_2 );
		View text = ann.activity.findViewById( R.id.text );
		assertEquals( View.VISIBLE, text.getVisibility() );
		ann.Tap( Device.PLAY ); // the tap only dismisses the text
		assertEquals( View.INVISIBLE, text.getVisibility() );
		assertEquals( 26, ann.Count( 0 ) );
		assertTrue( ann.activity.GetSettings().getBoolean( "PlayedBefore", false ) );
	}

	@Test
	public void OptionsTurnSoundsOffAndCardsBig(){
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_2 );
		// Card.WIDTH is static, so it is read before the toggle to compare after.
		int width = Card.WIDTH;
		shadowOf( ann.activity ).clickMenuItem( R.id.big_cards );
		assertTrue( ann.activity.GetSettings().getBoolean( "DisplayBigCards", false ) );
		assertNotEquals( width, Card.WIDTH );

		shadowOf( ann.activity ).clickMenuItem( R.id.play_sounds );
		assertFalse( ann.activity.GetSettings().getBoolean( "PlaySounds", true ) );
		ann.Tap( Device.PLAY );
		assertEquals( 25, ann.Count( 0 ) );
		// With sounds off, playing a card plays no turn sound.
		assertFalse( shadowOf( ann.activity.mSoundPool ).wasResourcePlayed( R.raw.your_play ) );
	}
}
