/*
 * Keeps no state, so Reset has nothing to clear.
 */
package au.quadalia.stripjack;

// Speed of a touch; cards are played with the play button, not flung, so none is measured.
public class Speed {

	public void Reset(){
	}
}
