/*
 * Test helper standing for one player's phone: it sets the account name the activity signs in
 * with, builds the activity and marks the how-to-play text as seen. Its methods click widgets and
 * tap drawn buttons by their stored rectangles. After each action it runs the main looper and
 * draws frames, so card moves and sent turns complete before the test checks state. The hand
 * helpers rewrite this device's anchors directly to set up a position.
 */
package au.quadalia.stripjack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.Robolectric;

// One player's device: the activity signed in under that player's name, driven as he would.
class Device {

	/**
	 * Indexes into the button rectangles DrawMaster keeps.
	 */
	static final int PLAY = 0, LOCAL_SHUFFLE = 1, GLOBAL_SHUFFLE = 2;

	final StripJackActivity activity;
	final StripJackView view;

	Device( String name ){
		GoogleSignIn.sDeviceAccountName = name;
		activity = Robolectric.buildActivity( StripJackActivity.class ).setup().get();
		view = activity.mStripJackView;
		// Set after setup, so the first match does not show the how-to-play text, which would
		// swallow the first tap.
		activity.GetSettings().edit().putBoolean( "PlayedBefore", true ).commit();
	}

	// Ann starts a 2-player match and plays a card of that value; Bob joins it and has the turn
	static Device[] AnnPlaysThenBobJoins( int value ){
		Device ann = new Device( "Ann" );
		ann.Click( R.id.quick_2 );
		ann.SetTop( value );
		ann.Tap( PLAY );
		Device bob = new Device( "Bob" );
		bob.Click( R.id.quick_2 );
		return new Device[]{ ann, bob };
	}

	static void Idle(){
		shadowOf( Looper.getMainLooper() ).idle();
	}

	void Click( int id ){
		activity.findViewById( id ).performClick();
		Frames();
	}

	// what the screen would show: enough frames for a card's move, each followed by what it sent
	Bitmap Frames(){
		Idle();
		Bitmap screen = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );
		// Twelve frames cover AnimateCard's eight-frame move with room to spare; idling after each
		// lets posted work and match updates run.
		for( int i = 0; i < 12; i++ ){
			view.draw( new Canvas( screen ) );
			Idle();
		}
		return screen;
	}

	void Touch( float x, float y ){
		// A down and an up at the same point form one tap.
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, x, y, 0 ) );
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, x, y, 0 ) );
		Frames();
	}

	void Tap( int button ){
		Rect rect = view.mDrawMaster.GetButtonRects()[ button ];
		Touch( rect.exactCenterX(), rect.exactCenterY() );
	}

	int Count( int anchor ){
		return view.mCardAnchor[ anchor ].GetCount();
	}

	// my hand down to one card of that value; the rest go to the next player
	void KeepOnly( int value ){
		CardAnchor hand = view.mCardAnchor[ 0 ];
		while( hand.GetCount() > 1 ){
			// Cards are taken from the bottom, index 0, so the top card stays for SetTop to
			// replace.
			Card c = hand.GetCards()[ 0 ];
			hand.RemoveCard( c );
			view.mCardAnchor[ 1 ].AddCard( c );
		}
		SetTop( value );
	}

	// puts a card of that value on top of my hand, in place of the top one
	void SetTop( int value ){
		CardAnchor hand = view.mCardAnchor[ 0 ];
		// Overwrites the top slot instead of adding, so the count is unchanged.
		hand.mCard[ hand.mCardCount - 1 ] = new Card( value, 0 );
	}
}
