/*
 * Draws the chosen anchor's pile while one is set; Release clears it, so nothing is drawn after.
 */
package au.quadalia.stripjack;

import android.graphics.Canvas;

// The anchor whose cards are shown to choose from; Release lets it go.
public class SelectCard {

	private CardAnchor mCardAnchor;

	public void Release(){
		mCardAnchor = null;
	}

	public void Draw( DrawMaster drawMaster, Canvas canvas ){
		if( mCardAnchor != null ){
			mCardAnchor.Draw( drawMaster, canvas );
		}
	}
}
