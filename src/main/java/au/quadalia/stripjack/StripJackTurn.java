/*
 * Holds one turn of game state and turns it into bytes and back so it can be passed between
 * devices. The hands are kept as parallel value and suit arrays in one flat list in anchor order,
 * with anchorCardCount giving how many entries each anchor owns. Participant order is what
 * NormalStripJack.Init uses to find each player's seat. persist writes every field to a JSON
 * object and encodes it as UTF-16. unpersist decodes with the same charset and key names, so the
 * two must be changed together.
 */
package au.quadalia.stripjack;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A way to encode data to pass from device to device.
 * 
 */
public class StripJackTurn {

    /**
     * Log tag used for the JSON dumps written by persist and unpersist.
     */
    public final static String TAG = "BMNTurn";
    public int turnCounter;
    public String data;
    public int cardCount;
    /**
     * Sets how many entries of anchorCardCount are written; Init needs at least 5.
     */
    public int anchorCount;
    /**
     * Entries should add up to cardCount, because Init reads value and suit in one pass using
     * these counts.
     */
    public int[] anchorCardCount;
    public int gameStatus;
    
    public int[] 	value;
    public int[] 	suit;
    public String prevPlayer;
    public String leftPlayer;
    public ArrayList<String> participants;
    public int numPlayers;
    /**
     * One entry per player; persist writes numPlayers entries.
     */
    public boolean[]globalShuffle;
    public int playerCount;
    
    public StripJackTurn() {
        // Strings start empty and participants starts as an empty list, so a turn read from
        // incomplete JSON never has null strings or a null list; the int arrays stay null until
        // set.
        this.data = "";
        turnCounter = 0;
        this.prevPlayer = "";
        this.leftPlayer = "";
        this.participants = new ArrayList<String>();
    }

    /**
     * Store the game state in a byte array so that it can be transmitted to
     * other players in the game.
     * 
     * @return A byte array that represents the game state.
     */
    public byte[] persist() {
        JSONObject retVal = new JSONObject();
        JSONArray   JSONanchorCardCount = new JSONArray() , JSONvalue = new JSONArray() , JSONsuit = new JSONArray(), JSONparticipants = new JSONArray(), JSONglobalShuffle = new JSONArray() ;
        // Each loop uses its count field as the length, so value, suit, anchorCardCount and
        // globalShuffle must be non-null and at least that long whenever the count is above zero,
        // or the loop throws.
        for( int i=0; i < participants.size(); i++ ){
        	JSONparticipants.put(  participants.get(i)  );
        }
        for( int i=0; i < anchorCount ; i++ ){
        	JSONanchorCardCount.put( anchorCardCount[ i ] );
        }
        for( int i=0; i < cardCount ; i++ ){
            JSONvalue.put( value[i] );
            JSONsuit.put( suit[i] );
        }
        for( int i=0; i < numPlayers ; i++ ){
        	JSONglobalShuffle.put( globalShuffle[ i ] );
        }
        try {
           
            retVal.put("data", data);
            retVal.put("turnCounter", turnCounter);
           retVal.put("cardCount", cardCount);
           retVal.put("anchorCount", anchorCount);
           retVal.put( "anchorCardCount", JSONanchorCardCount );
            retVal.put("value", JSONvalue);
            retVal.put("suit", JSONsuit);
            retVal.put("participants", JSONparticipants);
            retVal.put( "numplayers", numPlayers );
            retVal.put( "gameStatus", gameStatus );
            retVal.put( "prevplayer", prevPlayer );
            retVal.put( "leftplayer", leftPlayer );
            retVal.put( "globalShuffle", JSONglobalShuffle  );
        } catch (JSONException e) {
            // If a put fails, the error is only printed and the fields written so far are still
            // sent.
            e.printStackTrace();
        }
        String st = retVal.toString();
        Log.d( TAG, "==== PERSISTING\n" + st );
        // The UTF-16 charset writes a byte-order mark, and the reading side decodes with the same
        // charset.
        return st.getBytes(Charset.forName("UTF-16"));
    }

    /**
     * Read the game state from a byte array received in a turn from another
     * player in the game.
     * 
     * @param byteArray
     *            A byte array that represents the game state.
     * @return A new StripJackTurn that represents the game state that was
     *         received from another player in the game.
     */
    public static StripJackTurn unpersist(byte[] byteArray) {
        StripJackTurn retVal = new StripJackTurn();
        // Null input returns an empty default turn, not null; null is returned only when the
        // charset cannot be found.
        if (byteArray == null) {
            Log.d( TAG , "Empty array---possible bug." );
        } else {
            String st = "";
            try {
                st = new String(byteArray, "UTF-16");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return null;
            }
            Log.d( TAG , "====UNPERSIST \n" + st );

            try {
                JSONObject obj = new JSONObject(st);
                // Each key is read only if present, so missing keys keep the defaults: counts 0,
                // strings empty, arrays null. The key names, some lower case, must match persist.
                if (obj.has("data")) {
                    retVal.data = obj.getString("data");
                }
                if (obj.has("prevplayer")) {
                    retVal.prevPlayer = obj.getString("prevplayer");
                }
                if (obj.has("leftplayer")) {
                    retVal.leftPlayer = obj.getString("leftplayer");
                }

                if ( obj.has("turnCounter")) {
                    retVal.turnCounter = obj.getInt("turnCounter");
                }
                if ( obj.has("cardCount")) {
                    retVal.cardCount = obj.getInt("cardCount");
                }
                if (obj.has("anchorCount")) {
                    retVal.anchorCount = obj.getInt("anchorCount");
                }
                if (obj.has("numplayers")) {
                    retVal.numPlayers = obj.getInt("numplayers");
                }
                if (obj.has("gameStatus")) {
                    retVal.gameStatus = obj.getInt("gameStatus");
                }
                if (obj.has("anchorCardCount") ) {
                	JSONArray JSONanchorCardCount = obj.getJSONArray("anchorCardCount");
                	// Array lengths come from the JSON, not from anchorCount or cardCount, so the
                	// two can disagree in a malformed turn.
                	int anchorCardCount[] = new int[ JSONanchorCardCount.length() ];
                	for( int i=0; i < JSONanchorCardCount.length(); i++ ){
                		// optInt gives 0 for an entry that is not a number, so bad entries read as
                		// zero and do not throw.
                		anchorCardCount[ i ] = JSONanchorCardCount.optInt( i );
                	}
                	retVal.anchorCardCount = anchorCardCount;
                }                
                if (obj.has("value") ) {
                	JSONArray JSONvalue = obj.getJSONArray("value");
                	int value[] = new int[ JSONvalue.length() ];
                	for( int i=0; i < JSONvalue.length(); i++ ){
                		value[ i ] = JSONvalue.optInt( i );
                	}
                	retVal.value = value;
                }
                if (obj.has("suit") ) {
                	JSONArray JSONsuit = obj.getJSONArray("suit");
                	int suit[] = new int[ JSONsuit.length() ];
                	for( int i=0; i < JSONsuit.length(); i++ ){
                		suit[ i ] = JSONsuit.optInt( i );
                	}
                	retVal.suit = suit;
                }
                if (obj.has("participants") ) {
                	JSONArray JSONparticipants = obj.getJSONArray("participants");
                	ArrayList<String> participants = new ArrayList<String>();
                	for( int i=0; i < JSONparticipants.length(); i++ ){
                		// getString throws on a bad entry; the catch below then leaves the fields
                		// read so far and returns the partial turn.
                		participants.add( JSONparticipants.getString( i ) );
                	}
                	retVal.participants = participants;
                }                
                if (obj.has("globalShuffle") ) {
                	JSONArray JSONglobalShuffle = obj.getJSONArray("globalShuffle");
                	boolean[] globalShuffle = new boolean[ JSONglobalShuffle.length() ];
                	for( int i=0; i < JSONglobalShuffle.length(); i++ ){
                		// Entries that are not booleans read as false.
                		globalShuffle[ i ] = JSONglobalShuffle.optBoolean( i, false );
                	}
                	retVal.globalShuffle = globalShuffle;
                }
            } catch (JSONException e) {
                // A parse error is only printed; the caller still gets a turn, possibly with only
                // some fields set.
                e.printStackTrace();
            }
        }
        return retVal;
    }
}
