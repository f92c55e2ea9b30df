package galrator.tts.wrapper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import galrator.tts.engine.TTSConst;
import galrator.tts.engine.TTSEvent;
import galrator.tts.engine.TTSException;
import galrator.tts.engine.TTSReader;

/**
 * Plays the audio of a TTSReader on the Android audio output: the PCM data of each audio event
 * goes to an AudioTrack, which is started at the start of the speech.
 */
public class AndroidAudioDestination {
	private final String name;
	private AudioTrack track;
	private boolean speaking = false;
	private boolean paused = false;

	/**
	 * @param reader the reader whose audio is played; its events reach this object through
	 *               eventOccurred, which the reader's listener calls
	 * @param name   the name of the output
	 */
	public AndroidAudioDestination(TTSReader reader, String name) {
		// The reader is not kept. Whoever adds the listener must pass its events to eventOccurred.
		this.name = name;
	}

	/**
	 * Sets the format of the audio: 16-bit "linear" PCM at sampleRate Hz on 1 or 2 channels.
	 */
	public synchronized void setAudio(int sampleRate, String format, int channels) throws TTSException {
		// The format is checked before the current track is released, so a refused format leaves
		// the old track playing.
		if (!"linear".equalsIgnoreCase(format)) {
			throw new TTSException("audio format " + format + " is not supported by " + name);
		}
		release();
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds at least sampleRate bytes. At 22050 Hz mono 16-bit, that is about half
		// a second of audio.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, sampleRate), AudioTrack.MODE_STREAM);
	}

	/** Takes the reader's events: audio start and end, and the PCM data to play. */
	public void eventOccurred(TTSEvent event) {
		int reason = event.getReason();
		if (reason == TTSConst.TTSEVT_AUDIOSTART) {
			synchronized (this) {
				speaking = true;
				paused = false;
				if (track != null) {
					track.play();
				}
			}
		} else if (reason == TTSConst.TTSEVT_AUDIO && event.getData() instanceof byte[]) {
			byte[] pcm = (byte[]) event.getData();
			AudioTrack t;
			synchronized (this) {
				t = track;
			}
			if (t != null) {
				t.write(pcm, 0, pcm.length);
			}
		} else if (reason == TTSConst.TTSEVT_ENDOFSPEECH) {
			synchronized (this) {
				speaking = false;
			}
		}
	}

	/** Whether audio is still being played (or held by pause). */
	public synchronized boolean isSpeaking() {
		return speaking;
	}

	public synchronized void pause() {
		// Pausing happens only while speaking. That way paused marks a real pause, and resume
		// won't start an idle track.
		if (track != null && speaking) {
			track.pause();
			paused = true;
		}
	}

	public synchronized void resume() {
		if (track != null && paused) {
			track.play();
			paused = false;
		}
	}

	/** Drops the audio not yet played. */
	public synchronized void stop() {
		if (track != null) {
			// flush drops queued data only on a paused or stopped track, so pause comes first.
			track.pause();
			track.flush();
		}
		speaking = false;
		paused = false;
	}

	/** Makes the output ready for the next speech. */
	public synchronized void unlock() {
		paused = false;
		// Only a paused track is flushed; a playing track keeps its data.
		if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			track.flush();
		}
	}

	private void release() {
		if (track != null) {
			track.release();
			track = null;
		}
	}

	/** Frees the audio output. */
	@Override
	public synchronized void finalize() {
		release();
		speaking = false;
	}
}
