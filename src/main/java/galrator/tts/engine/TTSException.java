package galrator.tts.engine;

/**
 * {@code TTSException} is the class used to indicate that an error occurred 
 * while using the Galrator TTS API.  
 * <p>
 * A {@code TTSException} object is constructed starting from a message describing the
 * occurred problem and can optionally carry an integer error number, stored in
 * the public {@code failure} field.
 * 
 */
public class TTSException extends Exception {
	private static final long serialVersionUID = -7146541941388878386L;
	/**
	 * Stays null when built from a message only, so check it before unboxing.
	 */
	public Integer failure = null;

	public TTSException(String errorMsg) {
		super(errorMsg);
	}

	public TTSException(String errorMsg, int failure) {
		super(errorMsg);
		this.failure = new Integer(failure);
	}

}
