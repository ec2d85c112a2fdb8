package com.valnofen.lyt.capacitivekeys;

import com.valnofen.lyt.feedback.Feedback;

import java.util.Date;

/**
 * This class is to be seen as a listener for the 5 capacitive key pressed events. 
 * 
 * It will check any key event to see if it matches a predefined sequence of keys. 
 * To do that, it will keep a 3 second timeout between each key input, and try to 
 * create a sequence out of keys pressed under that time. 
 */
public class KeySequenceHandler {
	
	/**
	 * The key sequences currently predefined
	 */
	public enum KeySequence{
		PUT_WIFI_IN_HOTSPOT_MODE(new ECapacitiveKeys[]{ECapacitiveKeys.ECKEY_DOWN, ECapacitiveKeys.ECKEY_INNER_RIGHT, ECapacitiveKeys.ECKEY_INNER_LEFT, ECapacitiveKeys.ECKEY_DOWN, ECapacitiveKeys.ECKEY_OUTER_RIGHT, ECapacitiveKeys.ECKEY_OUTER_LEFT}), 
		ACTIVATE_SCENARIO_ONE(new ECapacitiveKeys[]{ECapacitiveKeys.ECKEY_OUTER_LEFT, ECapacitiveKeys.ECKEY_DOWN}), 
		ACTIVATE_SCENARIO_TWO(new ECapacitiveKeys[]{ECapacitiveKeys.ECKEY_INNER_LEFT, ECapacitiveKeys.ECKEY_DOWN}), 
		ACTIVATE_SCENARIO_THREE(new ECapacitiveKeys[]{ECapacitiveKeys.ECKEY_INNER_RIGHT, ECapacitiveKeys.ECKEY_DOWN}), 
		ACTIVATE_SCENARIO_FOUR(new ECapacitiveKeys[]{ECapacitiveKeys.ECKEY_OUTER_RIGHT, ECapacitiveKeys.ECKEY_DOWN}),
		ENNOVA_EVENT(new ECapacitiveKeys[]{ECapacitiveKeys.ECKEY_DOWN, ECapacitiveKeys.ECKEY_DOWN, ECapacitiveKeys.ECKEY_DOWN, ECapacitiveKeys.ECKEY_DOWN});
		
		private ECapacitiveKeys[] keySequence;
		KeySequence(ECapacitiveKeys[] key_sequence){
			keySequence = key_sequence;
		}
		
		
		/**
		 * Checks if a given sequence matches any of the predefined sequences. If so, returns it. 
		 * Also checks if the given sequence is a valid subset sequence for any of the predefined ones. 
		 * If it is not, sends a feedback for an incomplete key sequence.
		 * @param key_sequence The pressed sequence
		 * @return The KeySequence if one has been pressed fully, null if none found
		 */
		static KeySequence checkSequence(ECapacitiveKeys[] key_sequence){
			KeySequence rVal = null;
			// Starts true so that a null sequence skips the feedback; on non-null input it is
			// reset for every predefined sequence in the loop below.
			boolean subseq = true;
			
			
			if(key_sequence != null){
				for(KeySequence temp : KeySequence.values()){
					//if there is a sequence defined with the same size
					if(key_sequence.length == temp.keySequence.length){
						boolean match = true;
						//check for a match
						for (int i=0; i<key_sequence.length; i++){
							if (key_sequence[i] != temp.keySequence[i]) {
								match = false;
								break; //break loop
							}
						}
						//we found a match
						if(match){
							// Only the first exact match in declaration order is returned; each
							// sequence here has a distinct length or content, so at most one can
							// match.
							rVal = temp;
							break;
						}
					}
				}
				
				//check that if the given sequence is a subset of a predefined sequence
				for(KeySequence temp : KeySequence.values()){
					//check for a subset
					subseq = true;
					// A pressed sequence that is a prefix of any predefined one (equal length
					// included) counts as a subsequence, so a full match never sends incomplete
					// feedback.
					for (int i=0; i<key_sequence.length; i++){
						// The length test comes first, so a pressed sequence longer than a
						// predefined one is rejected before the array is indexed past its end.
						if (i >= temp.keySequence.length || key_sequence[i] != temp.keySequence[i]) {
							subseq = false;
							break; //break loop
						}
					}
					//we found a subsequence
					if(subseq){
						break;
					}
				}
				
				//if the pressed key combination is not a subset, then send feedback for an incomplete sequence
				if(!subseq){
					Feedback.getInstance().feedbackAction(Feedback.FEEDBACK_TYPE.INCOMPLETE_SEQUENCE);
				}
			}
			
			return rVal;
		}
	}

	/**
	 * The capacitive keys and their byte values
	 */
	public enum ECapacitiveKeys {
		ECKEY_DOWN(((byte) 0x01)),
		ECKEY_OUTER_RIGHT(((byte) 0x04)),
		ECKEY_INNER_RIGHT(((byte) 0x05)),
		ECKEY_INNER_LEFT(((byte) 0x02)),
		ECKEY_OUTER_LEFT(((byte) 0x03));

		byte byteVal;

		ECapacitiveKeys(byte byteVal) {
			this.byteVal = byteVal;
		}

		/**
		 * Returns the right ECapacitiveKey by HEX value ;)
		 * @param b the hex byte value of the corresponding ECapacitiveKey
		 * @return The corresponding key value, null if none matches
		 */
		public static ECapacitiveKeys getKeyPressed(byte b) {
			ECapacitiveKeys rVal = null;
			// Linear search over the five keys; a byte that matches no key gives null, which
			// keyPressed treats as no press.
			for (ECapacitiveKeys temp : ECapacitiveKeys.values()) {
				if (b == temp.byteVal) {
					rVal = temp;
					break;
				}
			}
			return rVal;
		}
	}
	
	/**
	 * The singleton instance
	 */
	private static KeySequenceHandler instance;
	
	/**
	 * current key sequence as being entered
	 */
	ECapacitiveKeys[] currentKeySequence;
	/**
	 * last time (keypressed event) a capacitive key was pressed 
	 */
	Date lastPressed;
	/**
	 * timeout delay in ms to go from one capacitive key press to another
	 */
	final int SEQUENCE_MS_TOUT = 3000;
	/**
	 * Monitor variable to ignore the capacitive key events
	 */
	boolean ignore_key = false;
	
	/**
	 * Private constructor for the singleton
	 */
	private KeySequenceHandler(){}
	
	/**
	 * Access to instance
	 * @return The only key sequence handler allowed 
	 */
	public synchronized static KeySequenceHandler getInstance(){
		if(instance == null)
			instance = new KeySequenceHandler();
		
		return instance;
	}
	
	/**
	 * Allows the ignoring of the keys pressed (or 'consume the key pressed event')
	 * @param value value of ignore key boolean monitor
	 */
	public synchronized void setIgnoreKeys(boolean value){
		ignore_key = value;
	}
	
	/**
	 * Returns the value of the ignore_key bool value
	 * @return true if key events are being ignored
	 */
	public synchronized boolean checkIgnoreKeys(){
		return ignore_key;
	}
	
	/**
	 * This is the function called by the activity that has been passed the activity key event
	 * All the valid events are coming from here. It will then process the key pressed, and 
	 * check the resulting sequence
	 * @param keypressed The key that has been pressed
	 * @return The completed KeySequence, null if none
	 */
	public KeySequence keyPressed(ECapacitiveKeys keypressed){
		KeySequence sequence = null;

		if(checkIgnoreKeys()){
			// While keys are ignored, clearing the time makes the next accepted press start a
			// fresh sequence instead of extending the old one.
			lastPressed = null;
		}
		else{				
			if(keypressed != null){
				Date now = new Date();

				if(lastPressed == null){
					//если первое нажатие
					currentKeySequence = new ECapacitiveKeys[1];
					currentKeySequence[0] = keypressed;
				} else {
					// A press more than SEQUENCE_MS_TOUT after the previous one starts a new
					// sequence; for example, a previous press at 10000 ms and this one at 13001 ms
					// gives a one-key sequence.
					if (now.after(new Date(lastPressed.getTime() + SEQUENCE_MS_TOUT))) {
						currentKeySequence = new ECapacitiveKeys[1];
						currentKeySequence[0] = keypressed;
					} else {
						// The sequence is never truncated after a match, so pressing on within the
						// timeout keeps growing it, and it then matches no predefined sequence.
						addkey(keypressed);
					}
				}

				// Updated only for non-null keys, so a null key neither extends the timeout nor
				// changes the sequence, but the current sequence is still checked again below.
				lastPressed = now;
			}

			//check if the key sequence matches a predefined sequence
			sequence = KeySequence.checkSequence(currentKeySequence);
		}
		
		return sequence;
	}
	
	/**
	 * Sets the timeout monitor back to never
	 */
	public void resetSequence(){
		// Only the timestamp is cleared; the old sequence stays in place until the next press
		// replaces it.
		lastPressed = null;
	}
	
	/**
	 * Simple key sequence expansion function
	 * @param newKey the key to add to the sequence
	 */
	private void addkey(ECapacitiveKeys newKey){
		// The array is copied into one a single element longer on each press, so for a sequence of
		// n keys this costs n copies.
		ECapacitiveKeys[] newsequence = new ECapacitiveKeys[currentKeySequence.length + 1];
		int i = 0;
		for(i=0; i<currentKeySequence.length; i++)
		{
			newsequence[i] = currentKeySequence[i];
		}
		newsequence[i] = newKey;
		currentKeySequence = newsequence;
	}
}
