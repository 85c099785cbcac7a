/*
 * Base of the game's rules; CreateRules always builds a NormalStripJack, gives it the view and
 * calls Init. Events are not handled when raised: EventAlert stores one event with its anchor and
 * card, replacing any earlier one, and HandleEvents later passes it to the EventProcess overload
 * that matches whether a card was given.
 */
package au.quadalia.stripjack;

public abstract class Rules {

	protected StripJackView mView;
	protected CardAnchor[] mCardAnchor;
	protected int mCardAnchorCount;
	protected int mCardCount;
	protected Deck mDeck;
	protected boolean mIgnoreEvents;

	// the one pending event; 0 is none
	private int miEvent;
	private CardAnchor mEventAnchor;
	private Card mEventCard;

	public static Rules CreateRules( StripJackView view, StripJackTurn turnData, AnimateCard animateCard,
			boolean bStart, int iNumPlayers, String playerName ){
		Rules rules = new NormalStripJack();
		rules.mView = view;
		rules.Init( turnData, bStart, iNumPlayers, playerName );
		return rules;
	}

	public abstract void Init( StripJackTurn data, boolean bStart, int iNumPlayers, String currentPlayerName );
	public abstract void Resize( int w, int h );
	public abstract void EventProcess( int event, CardAnchor anchor );
	public abstract void EventProcess( int event, CardAnchor anchor, Card card );
	public abstract void EventProcess( int event, int anchor, Card card );
	public abstract void EventProcess( int event );

	public void EventAlert( int event, CardAnchor anchor ){
		EventAlert( event, anchor, null );
	}

	public void EventAlert( int event, CardAnchor anchor, Card card ){
		miEvent = event;
		mEventAnchor = anchor;
		mEventCard = card;
	}

	public void HandleEvents(){
		// While events are ignored the stored event is kept, not dropped, and runs on the first
		// HandleEvents after ignoring ends.
		if( miEvent == 0 || mIgnoreEvents ){
			return;
		}
		int event = miEvent;
		// Cleared before dispatch, so an EventAlert raised while processing is kept for the next
		// HandleEvents instead of being wiped.
		miEvent = 0;
		if( mEventCard == null ){
			EventProcess( event, mEventAnchor );
		}
		else {
			EventProcess( event, mEventAnchor, mEventCard );
		}
	}

	public void ClearEvent(){
		miEvent = 0;
	}

	public void SetIgnoreEvents( boolean ignore ){
		mIgnoreEvents = ignore;
	}

	public void SignalMyMove( int anchor, Card card ){
		mView.MyMove( anchor, card );
	}

	public int GetCardCount(){ return mCardCount; }
	public CardAnchor[] GetAnchorArray(){ return mCardAnchor; }

	public void RefreshOptions(){
		DrawMaster drawMaster = mView.GetDrawMaster();
		drawMaster.DrawCards( mView.GetSettings().getBoolean( "DisplayBigCards", false ) );
		// Width 1 is the board made before the view has its size, so no resize is done then.
		if( drawMaster.GetWidth() > 1 ){
			Resize( drawMaster.GetWidth(), drawMaster.GetHeight() );
		}
	}
}
