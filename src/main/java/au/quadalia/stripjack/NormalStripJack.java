/*
 * Sets up a five-anchor Strip Jack table on the view. Init fills the anchors either from a
 * received StripJackTurn, turning the saved hands so the local player sits on anchor 0, or from a
 * freshly dealt deck. Resize places anchor 0 bottom centre, 1 at the left, 2 at the top, 3 at the
 * right and 4 in the middle. Event handlers do nothing while mIgnoreEvents is set during Init;
 * event 8 signals the player's own move. Fling drops a single dragged card on one of anchors 2 to
 * 4.
 */
package au.quadalia.stripjack;

class NormalStripJack extends Rules {
	
	
	public NormalStripJack()  {
	}
	public void Init( StripJackTurn data, boolean bStart, int iNumPlayers, String currentPlayerName ){
	
		mIgnoreEvents = true;
		
		mCardCount = 52;
		mCardAnchorCount = 5;
		mCardAnchor = new CardAnchor[ mCardAnchorCount ];
		
		// Scale factors against a 480 by 295 reference layout; a display 960 pixels wide gives
		// fWidthSF 2.0.
		float fWidthSF  = (float)mView.getContext().getResources().getDisplayMetrics().widthPixels /480;
		float fHeightSF  = (float)mView.getContext().getResources().getDisplayMetrics().heightPixels /295;		
		
		
		mCardAnchor[0] = CardAnchor.CreateAnchor( 1, 0, this, fWidthSF, fHeightSF );
		mCardAnchor[1] = CardAnchor.CreateAnchor( 2, 1, this, fWidthSF, fHeightSF );
		mCardAnchor[2] = CardAnchor.CreateAnchor( 3, 2, this, fWidthSF, fHeightSF );
		mCardAnchor[3] = CardAnchor.CreateAnchor( 0, 3,  this, fWidthSF, fHeightSF );
		mCardAnchor[4] = CardAnchor.CreateAnchor( 4, 4,  this, fWidthSF, fHeightSF );
		
		mCardAnchor[0].SetDisplay(2);
		mCardAnchor[1].SetDisplay(2);
		mCardAnchor[2].SetDisplay(2);
		mCardAnchor[3].SetDisplay(2);
		mCardAnchor[4].SetDisplay(1);
			
		boolean madeCards = false;
		
		if( data != null ){
			// Saved state is used only if it has all five anchors and at least 51 cards, since a
			// three-player deal holds 51.
			if( data.anchorCount >= 5 && data.cardCount >= 51 ){ // allow for 3 players
				int[] cardCount = data.anchorCardCount;
				int[] value = data.value;
				int[] suit = data.suit;
				int index = 0;
				int i;
				int iPlayerPosition = 0 ;
				// If the local name is not found, the position stays 0 and the hands are not
				// turned.
				for( i=0; i < data.participants.size() ; i++ ){
					if( currentPlayerName.equalsIgnoreCase(  data.participants.get( i ) )   ){
						iPlayerPosition = i; // find the current player's position
						break;
					}
				}
				
				// value and suit are read as one flat list in anchor order, and index moves
				// through it by each anchor's count.
				for( i=0; i < data.anchorCount ; i++ ){
					if( i <= 4 ){
						for( int j=0 ; j < cardCount[ i ]; j++ ){
							Card c = new Card( value[ index ], suit[ index ] );
							int iAnchor = i;
							// Only hand anchors are turned, so the local player's hand lands on
							// anchor 0. With 4 players and the local player at position 2, saved
							// anchor 1 gives 1 - 2 = -1, then +4 = 3. Anchors at or above
							// iNumPlayers, such as the middle anchor 4, keep their index.
							if( i < iNumPlayers ){
								iAnchor -= iPlayerPosition;
								if( iAnchor < 0 ){
									iAnchor += iNumPlayers;
								}
							}
							mCardAnchor[ iAnchor  ].AddCard(c);
							index++;
						}
					}
				}
				madeCards = true;
			}
		}
		if( false == madeCards ){
			mDeck = new Deck( 1 );
			int iNumCards = 52;
			// With three players one card is left out, so each hand gets 17.
			if( iNumPlayers == 3){
				iNumCards = 51;
			}
			for( int i = 0; i < iNumCards ; i++ ){
				// Deals round-robin: card i goes to hand i % iNumPlayers, so only anchors 0 to
				// iNumPlayers-1 get cards.
				mCardAnchor[0+(i % iNumPlayers)].AddCard( mDeck.PopCard() );
			}
		}

		// Events are accepted again only once every anchor is filled.
		mIgnoreEvents = false;
}
	
	
	public void Resize( int w, int h ){
		float fWidthSF  = (float)w/480;
		float fHeightSF  = (float)h/ 295;		
		
		// Each x subtracts half a scaled card width, so the card is centred on the screen's
		// middle.
		mCardAnchor[2].SetPosition( ((float)w/2)-( Card.WIDTH * fWidthSF/2), 3 ); 
		
		mCardAnchor[0].SetPosition( ((float)w/2)-( Card.WIDTH * fWidthSF/2)
				, h-( Card.HEIGHT * fHeightSF)-12); 
		
		mCardAnchor[3].SetPosition( w-( Card.WIDTH * fWidthSF)-12
				, ( h*0.5f) - (Card.HEIGHT * fHeightSF/2) ); 

		mCardAnchor[1].SetPosition( 12, ((float)h/2)-( Card.HEIGHT * fHeightSF/2) ); 
		
		mCardAnchor[4].SetPosition( (w/2)-( Card.WIDTH * fWidthSF/2)
				, (h/2)-( Card.HEIGHT * fHeightSF/2)    ); 
		
	}

	
	public void EventProcess( int event, CardAnchor anchor ){
		if( false ==  mIgnoreEvents ){
			mView.StopAnimating();
		}
	}
	//--------------------------------------------------------------------------------
	public void EventProcess( int event, CardAnchor anchor, Card card  ){
		if( false ==  mIgnoreEvents ){
			mView.StopAnimating();
		}
	}
	//--------------------------------------------------------------------------------
	public void EventProcess( int event, int anchor, Card card ){
		if( false ==  mIgnoreEvents ){
			mView.StopAnimating();
			// Only event 8 starts the local move; every other event just stops the animation.
			if( event == 8 ){
				SignalMyMove( anchor, card );
			}
			else {
				mView.StopAnimating();
			}
		}
	}
	//--------------------------------------------------------------------------------
	public void EventProcess( int event ){
		if( false ==  mIgnoreEvents ){
			mView.StopAnimating();
		}		
	}
	//----------------------------------------------------------------------------------
	public boolean Fling( MoveCard mc  ){
		// Only a single card can be flung; a stack is released and false is returned.
		if( mc.GetCount() == 1 ){
			CardAnchor source = mc.GetAnchor();
			Card[] cards = mc.DumpCards( false );
			Card c = cards[ 0 ];
			
			// Tries anchors 2, 3 and 4 in order, and the first one that takes the card raises
			// event 3 with the source anchor.
			for( int i = 0; i < mCardAnchorCount - 2; i++ ){
				if( true == mCardAnchor[ 2+i  ].DropSingleCard( c )    ){
					EventAlert( 3, source, c ); 
					return true;
				}
			}
			// the card cannot be dropped here, put it back home
			source.AddCard( c );
			return false;
		}
		else {
			mc.Release();			
		}
		return false;
	}
}
