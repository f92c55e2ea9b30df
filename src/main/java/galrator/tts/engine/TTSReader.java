package galrator.tts.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads text aloud with the native engine. The engine reports its progress (audio data, end of
 * speech, errors, ...) as TTSEvents to the listeners added to the reader.
 */
public class TTSReader {
	private final long handle;
	/**
	 * Copy-on-write lets listeners be added or removed while onEngineEvent iterates. The loop then
	 * runs over the list as it was when it started.
	 */
	private final List<TTSListener> listeners = new CopyOnWriteArrayList<TTSListener>();

	public TTSReader(TTSSession session) throws TTSException {
		handle = nativeCreate(session.getHandle());
		// Zero means the engine created no reader.
		if (handle == 0) {
			throw new TTSException("cannot create TTS reader");
		}
	}

	public void addTTSListener(TTSListener listener) {
		listeners.add(listener);
	}

	public void removeTTSListener(TTSListener listener) {
		listeners.remove(listener);
	}

	/** Called by the engine for each event; hands it to every listener. */
	protected void onEngineEvent(int reason, Object data) {
		TTSEvent event = new TTSEvent(this, reason, data);
		// An exception from one listener stops delivery to the listeners after it.
		for (TTSListener l : listeners) {
			l.eventOccurred(event);
		}
	}

	/**
	 * Starts reading the text.
	 *
	 * @param async return at once (true) or when the text has been read
	 * @param fromFile the text is the path of a file to read
	 */
	public void read(String text, boolean async, boolean fromFile) throws TTSException {
		// Every native call returns 0 on success. check turns any other code into a TTSException
		// that carries the code.
		check(nativeRead(handle, text, async, fromFile), "read");
	}

	public void stop() throws TTSException {
		check(nativeControl(handle, CONTROL_STOP), "stop");
	}

	public void pause() throws TTSException {
		check(nativeControl(handle, CONTROL_PAUSE), "pause");
	}

	public void resume() throws TTSException {
		check(nativeControl(handle, CONTROL_RESUME), "resume");
	}

	/** Whether the reader has nothing left to read. */
	public boolean done() {
		return nativeDone(handle);
	}

	public void setVoice(TTSVoice voice) throws TTSException {
		check(nativeSetResource(handle, voice.getHandle()), "setVoice " + voice.getName());
	}

	public void setLanguage(TTSLanguage language) throws TTSException {
		check(nativeSetResource(handle, language.getHandle()), "setLanguage " + language.getName());
	}

	/** Sets an engine parameter such as "TextEncoding", "Speed" or "Volume". */
	public void setParam(String name, String value) throws TTSException {
		check(nativeSetParam(handle, name, value), "setParam " + name);
	}

	/** The speaking rate, 0..100 (50 is normal). */
	public void setSpeed(int speed) throws TTSException {
		// Sent as a decimal string, so 50 becomes "50". The range is not checked on this side.
		setParam("Speed", String.valueOf(speed));
	}

	/** The volume, 0..100. */
	public void setVolume(int volume) throws TTSException {
		setParam("Volume", String.valueOf(volume));
	}

	/** Turns the reporting of one kind of event (a TTSConst.TTSEVT_ code) on or off. */
	public void enableEvent(int event, boolean enable) throws TTSException {
		check(nativeEnableEvent(handle, event, enable), "enableEvent " + event);
	}

	/**
	 * Any non-zero result is a failure, and its code travels in the exception.
	 */
	private static void check(int result, String what) throws TTSException {
		if (result != 0) {
			throw new TTSException(what + " failed", result);
		}
	}

	/**
	 * The codes that nativeControl takes for stop, pause and resume.
	 */
	private static final int CONTROL_STOP = 0;
	private static final int CONTROL_PAUSE = 1;
	private static final int CONTROL_RESUME = 2;

	private native long nativeCreate(long session);

	private native int nativeRead(long reader, String text, boolean async, boolean fromFile);

	private native int nativeControl(long reader, int control);

	private native boolean nativeDone(long reader);

	private native int nativeSetResource(long reader, long resource);

	private native int nativeSetParam(long reader, String name, String value);

	private native int nativeEnableEvent(long reader, int event, boolean enable);
}
