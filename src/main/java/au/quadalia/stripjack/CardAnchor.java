/*
 * Keeps a pile in a fixed array of up to 52 cards whose last filled slot is the top. Adding a card
 * moves it to the pile's position, and SetPosition moves the pile and every card in it together.
 * Draw shows only one card: the face of the top card for a face-up pile, a card back otherwise.
 */
package au.quadalia.stripjack;

import android.graphics.Canvas;

// A pile of cards; the top card is the last one.
public class CardAnchor {

	private static final int DISPLAY_FACE_UP = 1;

	/**
	 * Holds at most 52 cards; AddCard on a full pile throws ArrayIndexOutOfBoundsException.
	 */
	public Card[] mCard = new Card[ 52 ];
	public int mCardCount;
	public boolean mDontDrawTop;
	private int miDisplay;
	private float mfX;
	private float mfY;

	public static CardAnchor CreateAnchor( int type, int number, Rules rules, float widthSF, float heightSF ){
		return new CardAnchor();
	}

	// 2 face down (the players' piles), 1 face up (the middle)
	public void SetDisplay( int display ){
		miDisplay = display;
	}

	public void AddCard( Card card ){
		card.SetPosition( mfX, mfY );
		mCard[ mCardCount++ ] = card;
	}

	public void RemoveCard( Card card ){
		for( int i = 0; i < mCardCount; i++ ){
			if( mCard[ i ] == card ){
				// Shifts the cards above the removed one down a slot, keeping their order: with
				// count 5 and i 1, slots 2..4 move to 1..3 and slot 4 is then nulled.
				System.arraycopy( mCard, i + 1, mCard, i, mCardCount - i - 1 );
				mCard[ --mCardCount ] = null;
				return;
			}
		}
	}

	public Card[] GetCards(){ return mCard; }
	public int GetCount(){ return mCardCount; }
	public float GetX(){ return mfX; }
	public float GetNewY(){ return mfY; }

	public void SetPosition( float x, float y ){
		mfX = x;
		mfY = y;
		for( int i = 0; i < mCardCount; i++ ){
			mCard[ i ].SetPosition( x, y );
		}
	}

	public void Draw( DrawMaster drawMaster, Canvas canvas ){
		// while a card is on its way here, the middle shows the card under it
		int iTop = mDontDrawTop ? mCardCount - 2 : mCardCount - 1;
		if( iTop < 0 ){
			return;
		}
		if( miDisplay == DISPLAY_FACE_UP ){
			drawMaster.DrawCard( canvas, mCard[ iTop ] );
		}
		else {
			drawMaster.DrawCardBack( canvas, mfX, mfY );
		}
	}

	// only the face-up middle pile takes a dropped card
	public boolean DropSingleCard( Card card ){
		if( miDisplay != DISPLAY_FACE_UP ){
			return false;
		}
		AddCard( card );
		return true;
	}
}
