package galrator.tts.engine;

import java.util.EventListener;

/**
 * {@code TTSListener} is an interface used for the handling of speech events.
 * 
 * <p>
 * This interface must be implemented by the classes in which user needs to handle events.
 * 
 */

public interface TTSListener extends EventListener {
	/**
	* This method is called when a speech event occurs.
	* 
	* @param evt event to be handled
	*/
	public void eventOccurred(TTSEvent evt);
}
