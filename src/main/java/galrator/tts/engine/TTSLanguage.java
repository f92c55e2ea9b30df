package galrator.tts.engine;

/**
 * A language of the engine (such as "en-US"), loaded in a session until deleted.
 */
public class TTSLanguage {
	private final TTSSession session;
	private long handle;
	private final String name;

	public TTSLanguage(TTSSession session, String name) throws TTSException {
		this.session = session;
		this.name = name;
		// A failed load throws from here, so no language object is ever built with handle 0.
		this.handle = session.loadLanguage(name);
	}

	long getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	/** Unloads the language; the object is of no use afterwards. */
	public void delete() {
		// Zero marks an unloaded language, so a second delete does nothing.
		if (handle != 0) {
			session.unload(handle);
			handle = 0;
		}
	}
}
