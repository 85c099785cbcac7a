/*
 * Builds one card per value and suit for each deck, shuffles them in place, and deals from the end
 * of the array.
 */
package au.quadalia.stripjack;

import java.util.Arrays;
import java.util.Collections;

public class Deck {

	private Card[] mCard;
	private int miCardCount;

	// that many 52-card decks, shuffled
	public Deck( int decks ){
		mCard = new Card[ decks * 52 ];
		for( int d = 0; d < decks; d++ ){
			for( int suit = 0; suit < 4; suit++ ){
				for( int value = 1; value <= 13; value++ ){
					mCard[ miCardCount++ ] = new Card( value, suit );
				}
			}
		}
		// Arrays.asList is backed by the array, so shuffling the list reorders mCard itself.
		Collections.shuffle( Arrays.asList( mCard ) );
	}

	public Card PopCard(){
		// Returns null once every card is dealt.
		return miCardCount > 0 ? mCard[ --miCardCount ] : null;
	}
}
