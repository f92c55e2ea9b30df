package galrator.tts.engine;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * A session of the native Text-To-Speech engine, opened from a session (ini) file. It knows the
 * installed voices and languages and loads them for the readers of the session.
 */
public class TTSSession {
	static {
		// The library loads once, when TTSSession is first used. Readers, voices and languages all
		// need a session object first, so the library is present before their native calls.
		System.loadLibrary("lttsengine");
	}

	private long handle;

	/**
	 * @param iniFile the session file that names the engine's data folders
	 * @throws TTSException when the engine cannot open the session
	 */
	public TTSSession(String iniFile) throws TTSException {
		handle = nativeOpen(iniFile);
		// Zero means the engine could not open the session.
		if (handle == 0) {
			throw new TTSException("cannot open TTS session " + iniFile);
		}
	}

	long getHandle() {
		return handle;
	}

	/**
	 * Asks the engine about its installed resources.
	 *
	 * @param fields the fields of each result, comma separated (e.g. "Id,MotherTongue")
	 * @param filter which resources ("*" for all)
	 * @param maxResults the longest result the engine may return
	 * @param onlyLoaded only resources already loaded
	 * @param voices voices (true) or languages (false)
	 * @param distinct drop repeated results
	 * @return the result strings; each holds ';'-separated entries of the requested fields
	 */
	public Iterator<String> query(String fields, String filter, int maxResults, boolean onlyLoaded,
			boolean voices, boolean distinct) {
		String[] results = nativeQuery(handle, fields, filter, maxResults, onlyLoaded, voices, distinct);
		// A null answer becomes an empty iterator, so callers need no null check.
		if (results == null) {
			return Collections.<String>emptyList().iterator();
		}
		// The iterator walks the returned array directly; its remove() is unsupported.
		return Arrays.asList(results).iterator();
	}

	long loadVoice(String name) throws TTSException {
		// The same native call loads voices (true) and languages (false). Zero means nothing was
		// loaded.
		long voice = nativeLoad(handle, name, true);
		if (voice == 0) {
			throw new TTSException("voice " + name + " cannot be loaded");
		}
		return voice;
	}

	long loadLanguage(String name) throws TTSException {
		long lang = nativeLoad(handle, name, false);
		if (lang == 0) {
			throw new TTSException("language " + name + " cannot be loaded");
		}
		return lang;
	}

	void unload(long resource) {
		// The handle must come from loadVoice or loadLanguage of this session.
		nativeUnload(handle, resource);
	}

	private static native long nativeOpen(String iniFile);

	private static native String[] nativeQuery(long session, String fields, String filter, int maxResults,
			boolean onlyLoaded, boolean voices, boolean distinct);

	private static native long nativeLoad(long session, String name, boolean voice);

	private static native void nativeUnload(long session, long resource);
}
