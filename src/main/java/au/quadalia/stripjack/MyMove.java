/*
 * Runs one card animation and acts as its own completion callback. StartMove records the card,
 * target anchor and start anchor index, then Play passes the card to AnimateCard.MoveCard with
 * this object as the Runnable, and run calls Play again for as long as mIsPlaying is set.
 */
package au.quadalia.stripjack;

public class MyMove implements Runnable {
	
	private CardAnchor mCardAnchor;
	private Card mCard;
	private boolean mIsPlaying;
	private int miAnchor;
	private StripJackView mView;
	private AnimateCard mAnimateCard;
	public boolean mbDontAdd   ;
	
	public MyMove( StripJackView v, AnimateCard ac ){
		mView = v;
		mAnimateCard = ac;
		mIsPlaying = false;
		miAnchor=0;
		mbDontAdd = false;
	}
	
	
	
	public void StartMove( Card card, CardAnchor dest, int iAnchorStart ){
		mCard = card;
		mIsPlaying = true;
		miAnchor = iAnchorStart;
		mCardAnchor = dest;
		// The flag is copied to the shared AnimateCard before Play, so it applies to the move
		// being started.
		mAnimateCard.mbDontAdd = mbDontAdd;
		Play();
	}
	//-----------------------------------------------
	public void StartMove( CardAnchor dest, int iAnchorStart ){
		mCard = new Card( 1, 1 ); // placeholder card, placed at the start anchor
		// The card starts at the start anchor's x and at the y that GetNewY gives for that anchor.
		mCard.SetPosition( mView.mCardAnchor[ iAnchorStart].GetX(), mView.mCardAnchor[iAnchorStart].GetNewY() );
	
		mIsPlaying = true;
		miAnchor = iAnchorStart;
		mCardAnchor = dest;
		mAnimateCard.mbDontAdd = mbDontAdd;
		Play();
	}
	//----------------------------------------------
	public void Play(){
		if( true == mIsPlaying ){
			mAnimateCard.MoveCard( mCard, mCardAnchor, this );
		}
		else {
			mIsPlaying = false;
			mView.StopAnimating();
			mView.miCurrentPlayer = 0;
			mView.RepositionHands();
		}
	}

	//--------------------------------------
	@Override
	public void run() {
		if( mIsPlaying ){
			Play();
		}		
	}
}
