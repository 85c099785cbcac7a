/*
 * Drives Strip Jack games through Device objects, each signed in as its own player, against the
 * in-memory match server, and checks hands, the pile and whose turn it is on each device. The
 * devices share that server, so a turn taken on one reaches the others, and each test starts with
 * it empty. The tests cover paying a queen's penalty, three auto-matched players who each keep
 * their own cards, and the turn data's round trip through persist and unpersist.
 */
package au.quadalia.stripjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.TurnBasedMultiplayerClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class StripJackRulesTest {

	@Before
	public void EmptyServer(){
		// The stub keeps matches, listeners and scores in static fields, so without this a
		// createMatch in one test could join a waiting match left over from an earlier test.
		TurnBasedMultiplayerClient.reset();
	}

	// a hand as "value/suit" from the bottom to the top
	private static ArrayList<String> Hand( Device d, int anchor ){
		ArrayList<String> cards = new ArrayList<>();
		for( int i = 0; i < d.Count( anchor ); i++ ){
			Card c = d.view.mCardAnchor[ anchor ].mCard[ i ];
			// Turning cards into strings lets hands taken from different devices be compared by
			// value with assertEquals.
			cards.add( c.GetValue() + "/" + c.GetSuit() );
		}
		return cards;
	}

	@Test
	public void AQueenIsPaidWithTwoCardsThenThePileGoesBehindHerCards(){
		Device[] players = Device.AnnPlaysThenBobJoins( 12 );
		Device ann = players[ 0 ], bob = players[ 1 ];
		ArrayList<String> annsHand = Hand( ann, 0 );

		bob.SetTop( 5 );
		bob.Tap( Device.PLAY );
		// one card paid of two: Bob plays again
		assertTrue( bob.view.mbDrawYourTurn );
		assertFalse( ann.view.mbDrawYourTurn );
		// Anchor 4 is the pile, which now holds the queen and Bob's first card.
		assertEquals( 2, bob.Count( 4 ) );

		bob.SetTop( 6 );
		bob.Tap( Device.PLAY );
		assertFalse( bob.view.mbDrawYourTurn );
		assertEquals( 0, bob.Count( 4 ) );
		assertEquals( 24, bob.Count( 0 ) );
		// Listed bottom to top, the pile's last card comes first, so the pile is turned over and
		// put under Ann's existing cards.
		ArrayList<String> expected = new ArrayList<>( Arrays.asList( "6/0", "5/0", "12/0" ) );
		expected.addAll( annsHand );
		assertEquals( expected, Hand( ann, 0 ) );
		assertEquals( 0, ann.Count( 4 ) );
		assertTrue( ann.view.mbDrawYourTurn );
	}

	// Each seat of a 3-player match saves and reloads: every player gets back his own cards.
	@Test
	public void ThreePlayersJoinByAutoMatchAndKeepTheirOwnCards(){
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_3 );
		assertEquals( 17, ann.Count( 0 ) );
		assertEquals( 17, ann.Count( 1 ) );
		assertEquals( 17, ann.Count( 2 ) );
		ann.SetTop( 5 );
		ann.Tap( Device.PLAY );

		Device bob = new Device( "Bob" );
		bob.Click( R.id.quick_3 );
		// Each device shows the seats from its own player's side, so Ann's hand, anchor 0 on her
		// device, is anchor 2 on Bob's.
		assertEquals( Hand( ann, 0 ), Hand( bob, 2 ) );
		bob.SetTop( 6 );
		bob.Tap( Device.PLAY );
		assertFalse( bob.view.mbDrawYourTurn );
		ArrayList<String> bobsHand = Hand( bob, 0 );

		Device cat = new Device( "Cat" );
		cat.Click( R.id.quick_3 );
		// Bob and then Cat joined Ann's waiting match, so the participants stay in join order.
		assertEquals( Arrays.asList( "Ann", "Bob", "Cat" ), cat.view.mTurnData.participants );
		assertEquals( bobsHand, Hand( cat, 2 ) );
		assertEquals( Hand( ann, 0 ), Hand( cat, 1 ) );
		assertEquals( Hand( bob, 1 ), Hand( cat, 0 ) );
		assertEquals( 2, cat.Count( 4 ) );

		// Ann has left: Cat's turn passes over her to Bob
		cat.view.mTurnData.leftPlayer = "p_1";
		// The stub numbers participant ids in join order, so p_1 is Ann.
		cat.SetTop( 7 );
		cat.Tap( Device.PLAY );
		assertTrue( bob.view.mbDrawYourTurn );
		assertFalse( ann.view.mbDrawYourTurn );
		assertEquals( bobsHand, Hand( bob, 0 ) );
	}

	@Test
	public void TheTurnDataSurvivesTheServer(){
		StripJackTurn turn = new StripJackTurn();
		turn.data = "d";
		turn.turnCounter = 3;
		turn.cardCount = 2;
		turn.anchorCount = 5;
		turn.anchorCardCount = new int[]{ 1, 0, 0, 0, 1 };
		turn.value = new int[]{ 1, 13 };
		turn.suit = new int[]{ 2, 3 };
		turn.participants.addAll( Arrays.asList( "Ann", "Bob" ) );
		turn.numPlayers = 2;
		turn.gameStatus = 1;
		turn.prevPlayer = "Ann";
		turn.leftPlayer = "p_2";
		turn.globalShuffle = new boolean[]{ false, true };

		// Every field is set away from its default, so a field that persist drops or unpersist
		// misreads fails its assert.
		StripJackTurn back = StripJackTurn.unpersist( turn.persist() );
		assertEquals( "d", back.data );
		assertEquals( 3, back.turnCounter );
		assertEquals( 2, back.cardCount );
		assertEquals( 5, back.anchorCount );
		assertArrayEquals( turn.anchorCardCount, back.anchorCardCount );
		assertArrayEquals( turn.value, back.value );
		assertArrayEquals( turn.suit, back.suit );
		assertEquals( turn.participants, back.participants );
		assertEquals( 2, back.numPlayers );
		assertEquals( 1, back.gameStatus );
		assertEquals( "Ann", back.prevPlayer );
		assertEquals( "p_2", back.leftPlayer );
		assertArrayEquals( turn.globalShuffle, back.globalShuffle );
	}
}
