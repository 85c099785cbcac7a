/*
 * Animates one card face down from where it lies to an anchor, one step per Draw call. On the last
 * frame it either adds the card to the anchor and lets the view finish the move or the game, or,
 * for a move that is only shown, clears the view's mMyMove.mbDontAdd flag. Only one move runs at a
 * time; a callback given while one runs is kept and run after it ends. The view must keep calling
 * Draw while GetAnimate is true.
 */
package au.quadalia.stripjack;

import android.graphics.Canvas;

// Moves one card, face down, from where it is to an anchor over a few frames drawn by the view.
public class AnimateCard {

	/**
	 * Number of Draw calls a move takes; the card goes an eighth of the way on each.
	 */
	private static final int FRAMES = 8;

	public boolean mbDontAdd; // an opponent's card, already in the middle: only shown moving
	private StripJackView mView;
	private Card mCard;
	private CardAnchor mDest;
	private float mfStartX;
	private float mfStartY;
	private int miFrame;
	private boolean mbAnimate;
	private boolean mbMoveDontAdd;
	private Runnable mWaiting;

	public AnimateCard( StripJackView view ){
		mView = view;
	}

	public void MoveCard( Card card, CardAnchor dest, Runnable callback ){
		if( mbAnimate ){
			// run it when this move ends
			mWaiting = callback;
			return;
		}
		mCard = card;
		mDest = dest;
		// Copied at the start so that a later change to mbDontAdd does not alter how this move
		// ends.
		mbMoveDontAdd = mbDontAdd;
		mfStartX = card.GetX();
		mfStartY = card.GetY();
		miFrame = 0;
		mbAnimate = true;
		mView.StartAnimating();
	}

	public void Draw( DrawMaster drawMaster, Canvas canvas ){
		if( !mbAnimate ){
			return;
		}
		miFrame++;
		// Fraction of the path done: frame 4 gives 4 / 8 = 0.5, halfway, and frame 8 lands exactly
		// on the anchor.
		float f = (float) miFrame / FRAMES;
		drawMaster.DrawCardBack( canvas, mfStartX + ( mDest.GetX() - mfStartX ) * f,
				mfStartY + ( mDest.GetNewY() - mfStartY ) * f );
		if( miFrame >= FRAMES ){
			Finish();
		}
	}

	public boolean GetAnimate(){
		return mbAnimate;
	}

	public void Cancel(){
		if( mbAnimate ){
			Finish();
		}
	}

	private void Finish(){
		mbAnimate = false;
		mView.StopAnimating();
		if( mbMoveDontAdd ){
			mView.mMyMove.mbDontAdd = false;
		}
		else {
			mDest.AddCard( mCard );
			if( mView.mCardAnchor[ 0 ].GetCount() == 0 && !mCard.IsPicture() ){
				mView.FinishGame( mCard );
			}
			else {
				mView.FinishMove( mCard );
			}
		}
		if( mWaiting != null ){
			Runnable waiting = mWaiting;
			mWaiting = null;
			waiting.run();
		}
	}
}
