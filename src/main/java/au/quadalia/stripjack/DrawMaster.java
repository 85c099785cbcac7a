/*
 * Draws everything into a bitmap the size of the view, with layout coordinates on a 480 x 295 grid
 * that X and Y scale to pixels; DrawLastBoard copies that bitmap to the screen. Card faces and
 * backs are rounded rectangles with text. Buttons come from drawables decoded once, and their
 * rectangles are kept for hit tests. Name and count labels sit beside the view's anchors, which
 * are reached through the context, so the context must be a StripJackActivity.
 */
package au.quadalia.stripjack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

// Draws the board off screen, in a 480 x 295 layout scaled to the view.
public class DrawMaster {

	/**
	 * Indexed by card value, so slot 0 is unused and 1 is the Ace.
	 */
	private static final String[] VALUES = { "", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
	private static final String[] SUITS = { "\u2663", "\u2666", "\u2665", "\u2660" }; // clubs, diamonds, hearts, spades

	private Context mContext;
	private int miWidth;
	private int miHeight;
	private Bitmap mBoardBitmap;
	private Canvas mBoardCanvas;
	private Paint mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private Rect[] mButtonRects = new Rect[ 3 ]; // 0 play, 1 local shuffle, 2 global shuffle
	private Bitmap[] mButtonBitmaps = new Bitmap[ 3 ];

	public DrawMaster( Context context ){
		mContext = context;
		SetScreenSize( 1, 1 ); // a board to draw on until the view has its size
	}

	public void SetScreenSize( int w, int h ){
		miWidth = w;
		miHeight = h;
		// Each resize makes a new bitmap, so anything drawn before has to be drawn again.
		mBoardBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		mBoardCanvas = new Canvas( mBoardBitmap );
	}

	public Canvas GetBoardCanvas(){ return mBoardCanvas; }
	public int GetWidth(){ return miWidth; }
	public int GetHeight(){ return miHeight; }
	public Rect[] GetButtonRects(){ return mButtonRects; }

	public void DrawLastBoard( Canvas canvas ){
		canvas.drawBitmap( mBoardBitmap, 0, 0, null );
	}

	public void DrawCards( boolean big ){
		// Card.WIDTH and HEIGHT are static, so every card changes size together.
		Card.WIDTH = big ? 60 : 45;
		Card.HEIGHT = big ? 84 : 63;
	}

	public void DrawBackground( Canvas canvas ){
		canvas.drawColor( 0xFF0B6623 );
	}

	public void DrawShade( Canvas canvas ){
		canvas.drawColor( 0x80000000 );
	}

	/**
	 * Layout units to pixels; on a 960-pixel-wide view X( 45 ) is 45 * 960 / 480 = 90. The float
	 * argument keeps the arithmetic in float.
	 */
	private float X( float x ){ return x * miWidth / 480; }
	private float Y( float y ){ return y * miHeight / 295; }

	private RectF CardRect( float x, float y ){
		// x and y are already pixels, as cards store them; only the card's size is scaled.
		return new RectF( x, y, x + X( Card.WIDTH ), y + Y( Card.HEIGHT ) );
	}

	public void DrawCard( Canvas canvas, Card card ){
		RectF rect = CardRect( card.GetX(), card.GetY() );
		mPaint.setColor( Color.WHITE );
		canvas.drawRoundRect( rect, X( 4 ), X( 4 ), mPaint );
		// Suits 1 and 2 are diamonds and hearts, drawn red.
		int color = card.GetSuit() == 1 || card.GetSuit() == 2 ? Color.RED : Color.BLACK;
		DrawText( canvas, VALUES[ card.GetValue() ], rect.centerX(), rect.top + Y( 22 ), color, 18 );
		DrawText( canvas, SUITS[ card.GetSuit() ], rect.centerX(), rect.top + Y( 48 ), color, 18 );
	}

	public void DrawCardBack( Canvas canvas, float x, float y ){
		RectF rect = CardRect( x, y );
		mPaint.setColor( Color.WHITE );
		canvas.drawRoundRect( rect, X( 4 ), X( 4 ), mPaint );
		// Insetting the rectangle leaves a white border around the inner panel of the back.
		rect.inset( X( 3 ), X( 3 ) );
		mPaint.setColor( 0xFF8B1A1A );
		canvas.drawRoundRect( rect, X( 3 ), X( 3 ), mPaint );
	}

	public void DrawPlayButton( Canvas canvas, Resources res ){
		DrawButton( canvas, res, 0, R.drawable.play, "PLAY", 300 );
	}

	public void DrawLocalShuffleButton( Canvas canvas, Resources res ){
		DrawButton( canvas, res, 1, R.drawable.local_shuffle, "SHUFFLE", 110 );
	}

	public void DrawGlobalShuffleButton( Canvas canvas, Resources res ){
		DrawButton( canvas, res, 2, R.drawable.global_shuffle, "GLOBAL", 20 );
	}

	/**
	 * The drawable is decoded only the first time. All buttons share one row from layout y 250 to
	 * 280 and are 80 units wide from x; the play button spans layout x 300 to 380. The rectangle
	 * is stored so touches are matched against where the button was last drawn.
	 */
	private void DrawButton( Canvas canvas, Resources res, int index, int drawable, String word, float x ){
		if( mButtonBitmaps[ index ] == null ){
			mButtonBitmaps[ index ] = BitmapFactory.decodeResource( res, drawable );
		}
		Rect rect = new Rect( (int) X( x ), (int) Y( 250 ), (int) X( x + 80 ), (int) Y( 280 ) );
		canvas.drawBitmap( mButtonBitmaps[ index ], null, rect, null );
		DrawText( canvas, word, rect.exactCenterX(), rect.exactCenterY() + Y( 5 ), Color.WHITE, 14 );
		mButtonRects[ index ] = rect;
	}

	private void DrawText( Canvas canvas, String text, float x, float y, int color, float size ){
		mPaint.setColor( color );
		mPaint.setTextAlign( Paint.Align.CENTER );
		// Text size scales with the view's height, like the vertical layout.
		mPaint.setTextSize( Y( size ) );
		canvas.drawText( text, x, y, mPaint );
	}

	// each name by its hand, turned to my seat; the player whose turn it is in yellow
	public void DrawPlayerNames( Canvas canvas, ArrayList<String> names, String me, String pending,
			ArrayList<Participant> participants ){
		StripJackView view = ( (StripJackActivity) mContext ).mStripJackView;
		int iMe = names.indexOf( me );
		for( int i = 0; i < names.size(); i++ ){
			// Rotates seats so mine is anchor 0: with 3 players and me at index 1, name 0 goes to
			// anchor 2, name 1 to anchor 0 and name 2 to anchor 1.
			int iAnchor = ( i - iMe + view.miNumPlayers ) % view.miNumPlayers;
			CardAnchor anchor = view.mCardAnchor[ iAnchor ];
			// The name for anchor 2 goes below its pile; every other name goes just above its
			// pile.
			float y = iAnchor == 2 ? anchor.GetNewY() + Y( Card.HEIGHT + 14 ) : anchor.GetNewY() - Y( 4 );
			DrawText( canvas, names.get( i ), anchor.GetX() + X( Card.WIDTH ) / 2, y,
					names.get( i ).equals( pending ) ? Color.YELLOW : Color.WHITE, 12 );
		}
	}

	// the number of cards by a hand; gold while that player may still call a Global Shuffle
	public void DrawAnchorCounts( Canvas canvas, int anchor, int count, boolean canGlobalShuffle ){
		CardAnchor cardAnchor = ( (StripJackActivity) mContext ).mStripJackView.mCardAnchor[ anchor ];
		// The disc is centred 10 units right of the pile's right edge, with its top level with the
		// pile's top.
		float x = cardAnchor.GetX() + X( Card.WIDTH + 10 );
		float y = cardAnchor.GetNewY() + Y( 10 );
		mPaint.setColor( canGlobalShuffle ? 0xFFFFC107 : Color.LTGRAY );
		canvas.drawCircle( x, y, Y( 10 ), mPaint );
		DrawText( canvas, String.valueOf( count ), x, y + Y( 4 ), Color.BLACK, 11 );
	}

	public void DrawGameOverPlayer( Canvas canvas ){
		DrawBanner( canvas, "YOU ARE OUT OF CARDS" );
	}

	public void DrawGameOver( Canvas canvas, boolean lost ){
		DrawBanner( canvas, lost ? "GAME OVER - YOU LOST" : "GAME OVER - YOU WON" );
	}

	private void DrawBanner( Canvas canvas, String text ){
		mPaint.setColor( 0xC0000000 );
		// The banner spans the full width of the board.
		canvas.drawRect( 0, Y( 195 ), miWidth, Y( 220 ), mPaint );
		DrawText( canvas, text, miWidth / 2f, Y( 213 ), Color.YELLOW, 16 );
	}
}
