/*
 * Runs as a thread's loop that sleeps 30 ms at refresh 3 and 500 ms otherwise, then calls
 * postInvalidate so the view redraws on the UI thread. SetRunning( false ) or an interrupt ends
 * it.
 */
package au.quadalia.stripjack;

// While running, asks the view to redraw: fast while cards move (3), slowly otherwise (2).
public class RefreshHandler implements Runnable {

	private StripJackView mView;
	/**
	 * Volatile because the setters run on another thread than this loop.
	 */
	private volatile boolean mbRunning = true;
	private volatile int miRefresh = 2;

	public RefreshHandler( StripJackView view ){
		mView = view;
	}

	public void SetRunning( boolean running ){
		mbRunning = running;
	}

	public void SetRefresh( int refresh ){
		miRefresh = refresh;
	}

	@Override
	public void run(){
		while( mbRunning ){
			try {
				Thread.sleep( miRefresh == 3 ? 30 : 500 );
			} catch( InterruptedException e ){
				return;
			}
			mView.postInvalidate();
		}
	}
}
