/*
 * Keeps cards taken from one anchor. Release puts them back on that anchor in order, DumpCards
 * hands them out as a new array, and Draw shows them face up; after either Release or DumpCards
 * none are held.
 */
package au.quadalia.stripjack;

import android.graphics.Canvas;

import java.util.Arrays;

// Cards held from one anchor while they are dragged; Release gives them back.
public class MoveCard {

	private CardAnchor mCardAnchor;
	private Card[] mCard = new Card[ 52 ];
	private int miCardCount;

	public int GetCount(){ return miCardCount; }
	public CardAnchor GetAnchor(){ return mCardAnchor; }

	// hands the held cards over; none are held after it
	public Card[] DumpCards( boolean unhide ){
		Card[] cards = Arrays.copyOf( mCard, miCardCount );
		miCardCount = 0;
		return cards;
	}

	public void Release(){
		for( int i = 0; i < miCardCount; i++ ){
			mCardAnchor.AddCard( mCard[ i ] );
		}
		miCardCount = 0;
	}

	public void Draw( DrawMaster drawMaster, Canvas canvas ){
		for( int i = 0; i < miCardCount; i++ ){
			drawMaster.DrawCard( canvas, mCard[ i ] );
		}
	}
}
