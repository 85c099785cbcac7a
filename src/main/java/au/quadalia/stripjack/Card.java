/*
 * Holds a card's value, suit and drawing position. The static size is shared by every card, so
 * changing it resizes all cards at once.
 */
package au.quadalia.stripjack;

public class Card {

	// size in the 480 x 295 layout; DrawMaster.DrawCards switches it
	public static int WIDTH = 45;
	public static int HEIGHT = 63;

	private int miValue; // 1 Ace .. 10, 11 Jack, 12 Queen, 13 King
	private int miSuit;  // 0..3
	private float mfX;
	private float mfY;

	public Card( int value, int suit ){
		miValue = value;
		miSuit = suit;
	}

	/**
	 * Pixel position, set by the anchor that takes the card; AnimateCard reads it as the start of
	 * a move.
	 */
	public void SetPosition( float x, float y ){
		mfX = x;
		mfY = y;
	}

	public float GetX(){ return mfX; }
	public float GetY(){ return mfY; }
	public int GetValue(){ return miValue; }
	public int GetSuit(){ return miSuit; }

	// the cards that demand a penalty: Ace, Jack, Queen and King
	public boolean IsPicture(){
		return miValue == 1 || miValue > 10;
	}
}
