package galrator.tts.engine;

/**
 * A voice of the engine, loaded in a session until deleted.
 */
public class TTSVoice {
	private final TTSSession session;
	private long handle;
	private final String name;

	public TTSVoice(TTSSession session, String name) throws TTSException {
		this.session = session;
		this.name = name;
		// A failed load throws from here, so no voice object is ever built with handle 0.
		this.handle = session.loadVoice(name);
	}

	long getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	/** Unloads the voice; the object is of no use afterwards. */
	public void delete() {
		// Zero marks an unloaded voice, so a second delete does nothing.
		if (handle != 0) {
			session.unload(handle);
			handle = 0;
		}
	}
}
