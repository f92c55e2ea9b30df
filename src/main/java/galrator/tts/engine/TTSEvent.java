package galrator.tts.engine;

import java.util.EventObject;

/**
 * {@code TTSEvent} is the class used to handle Text-To-Speech Engine events.
 * <p>
 * A {@code TTSEvent} object is constructed starting from an <code>int</code> which indicates the event type,
 * and from an {@code Object} which embeds data connected to the event. The data can be obtained using the 
 * {@link #getData()} method or {@link #getStringData()} method (when it is known it is a String). 
 * <p>
 * Available event types are the following:
 *  <ul>
 *  <li> {@link TTSConst#TTSEVT_AUDIOSTART TTSEVT_AUDIOSTART}
 *  <li> {@link TTSConst#TTSEVT_ENDOFSPEECH TTSEVT_ENDOFSPEECH} 
 *  <li> {@link TTSConst#TTSEVT_LANGUAGEPHONEME TTSEVT_LANGUAGEPHONEME} 
 *  <li> {@link TTSConst#TTSEVT_VOICEPHONEME TTSEVT_VOICEPHONEME} 
 *  <li> {@link TTSConst#TTSEVT_DATA TTSEVT_DATA} 
 *  <li> {@link TTSConst#TTSEVT_TEXT TTSEVT_TEXT} 
 *  <li> {@link TTSConst#TTSEVT_SENTENCE TTSEVT_SENTENCE} 
 *  <li> {@link TTSConst#TTSEVT_BOOKMARK TTSEVT_BOOKMARK} 
 *  <li> {@link TTSConst#TTSEVT_TAG TTSEVT_TAG} 
 *  <li> {@link TTSConst#TTSEVT_PAUSE TTSEVT_PAUSE} 
 *  <li> {@link TTSConst#TTSEVT_RESUME TTSEVT_RESUME} 
 *  <li> {@link TTSConst#TTSEVT_FREESPACE TTSEVT_FREESPACE} 
 *  <li> {@link TTSConst#TTSEVT_NOTSENT TTSEVT_NOTSENT} 
 *  <li> {@link TTSConst#TTSEVT_AUDIO TTSEVT_AUDIO} 
 *  <li> {@link TTSConst#TTSEVT_VOICECHANGE TTSEVT_VOICECHANGE} 
 *  <li> {@link TTSConst#TTSEVT_LANGUAGECHANGE TTSEVT_LANGUAGECHANGE} 
 *  <li> {@link TTSConst#TTSEVT_ERROR TTSEVT_ERROR} 
 *  <li> {@link TTSConst#TTSEVT_GETLESOUT TTSEVT_GETLESOUT} 
 *  <li> {@link TTSConst#TTSEVT_JUMP TTSEVT_JUMP} 
 *  <li> {@link TTSConst#TTSEVT_UNIT_SELECTION TTSEVT_UNIT_SELECTION} 
 *  <li> {@link TTSConst#TTSEVT_PARAGRAPH TTSEVT_PARAGRAPH} 
 *  <li> {@link TTSConst#TTSEVT_TEXTENCODING TTSEVT_TEXTENCODING} 
 *  <li> {@link TTSConst#TTSEVT_STYLECHANGE TTSEVT_STYLECHANGE} 
 *  <li> {@link TTSConst#TTSEVT_PERSONACHANGE TTSEVT_PERSONACHANGE} 
 *  <li> {@link TTSConst#TTSEVT_DEBUG TTSEVT_DEBUG} 
 *  </ul>
 *
 */
public class TTSEvent extends EventObject {
	private static final long serialVersionUID = 3455572305522851220L;
	private Integer _reason = null;
	private Object _data = null;

	/**
	 * The source is the reader that raised the event; eventReason is one of the TTSConst event
	 * codes.
	 */
	public TTSEvent(TTSReader reader, int eventReason, Object eventData) {
		super(reader);
		// Boxed once here, so getReason never returns null for a constructed event.
		_reason = new Integer(eventReason);
		// Data may be null; its type depends on the event reason.
		_data = eventData;
	}

	/**
	 * Returns the data connected to the event
	 * 
	 * @return the data
	 */
	public Object getData() {
		return _data;
	}

	/**
	 * Returns the event type 
	 * 
	 * @return event type
	 */
	public Integer getReason() {
		// Compare with TTSConst values via intValue or equals, not ==, because this is a boxed
		// Integer.
		return _reason;
	}

	/**
	 * Returns a String object representing the data connected to the event.
	 * <p>
	 * This method can be used only if it is known that the {@code TTSEvent} contains
	 * a String as data 
	 * 
	 *  @return the data
	 */
	public String getStringData() { return _data.toString(); }

}
