/*
 * Wraps a text-to-speech engine session and reader behind a small state machine, and routes the
 * engine's events and errors to three optional listener callbacks. Call init first: it opens the
 * session, attaches an AndroidAudioDestination to the reader, builds the voice and language lookup
 * maps, and creates the synthesis thread. speak hands text to that thread, which starts one
 * asynchronous read per utterance and then sleeps on its own monitor until the next request or
 * close. eventOccurred keeps the state field in step with the engine, and setVoice and setLanguage
 * act only while it is IDLE.
 */
package galrator.tts.wrapper;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import galrator.tts.engine.TTSEvent;
import galrator.tts.engine.TTSException;
import galrator.tts.engine.TTSLanguage;
import galrator.tts.engine.TTSListener;
import galrator.tts.engine.TTSReader;
import galrator.tts.engine.TTSSession;
import galrator.tts.engine.TTSVoice;

public class LTTSWrapper implements TTSListener{
    	
    private final static String ERROR="TTSError: ";
    private final static String EVENT="TTSEvent ";
    
    private LTTSWrapper self;
    
    /**
     * eventOccurred, pause, resume and stop move between these states; init sets IDLE only once
     * the session exists.
     */
    private enum TTSState {
        UNINITIALIZED,	// TTS is not yet initialized.
        IDLE,			// Default state. Used for querying. Synth is not running.
        SPEAKING,		// Synth is running.
        PAUSED			// Synth is paused, and can be resumed.
    }
    
    /**
     * Maps each voice id to its language, as filled by initLangVoices.
     */
    private HashMap<String, String> voiceLangs = null;
    /**
     * Maps each language to one voice; when several voices share a language, the last one read
     * wins.
     */
    private HashMap<String, String> langVoices = null;
    /**
     * Maps each alias name to the voice language it resolves to; setLanguage and queryLanguages
     * use this map.
     */
    private HashMap<String, String> langAliases = null;

    /**
     * Pushed to the audio destination during init through setSampleRate.
     */
    private int sampleRate = 16000;
    private int speechRate = 50;
    private int defaultVolume = 50;
    private String language = "en-US";
    /**
     * An empty value means no voice has been chosen yet, and setLanguage then picks the default
     * voice for the language.
     */
    private String voice = ""; // note - you may want to set the value according to your requirements
    private String textFormat = "plain";
    
    private final ReentrantLock speechQueueLock = new ReentrantLock();
    private final ReentrantLock synthesizerLock = new ReentrantLock();
    
    private TTSSession hSession = null;
    private TTSReader hReader = null;
    private AndroidAudioDestination audioDest = null;
    private ArrayList<SpeechItem> speechQueue;
    private TTSState state = TTSState.UNINITIALIZED;
    private SynthThread synthThread = null;
    /**
     * Static, so the path is shared by every instance, and a default filled in by one init stays
     * in place for later instances.
     */
    private static String iniFile = "";
    private TTSLanguage ttsLang = null;
    private TTSVoice ttsVoice = null;
    /**
     * Holds the array returned by the latest queryLanguages call.
     */
    private String[] myLangs;
    
	private SpeechCompletedListener speechCompletedCallback = null;
	private ErrorListener errorCallback = null;
	private EventListener eventCallback = null;
    
    public final static String LOGTAG = "LTTS";
    private final static String ACTION = "galrator.intent.action.USE_LTTS";
	private final static String CATEGORY = "galrator.intent.category.LTTS";

	/**
	 * Creates no engine objects, so every engine-backed call needs init first.
	 */
	public LTTSWrapper() {
		
    	Log.d(LOGTAG,"LTTS starting");
    	self = this;
    	state = TTSState.UNINITIALIZED;
    	this.speechQueue = new ArrayList<SpeechItem>();
		
	}
	
	public void setOnSpeechCompletedListener(SpeechCompletedListener listener) {
		speechCompletedCallback = listener;
	}

	public void setOnErrorListener(ErrorListener listener) {
		errorCallback = listener;
	}
	
	public void setOnEventListener(EventListener listener) {
		eventCallback = listener;
	}

	public void setIniFile(String aIniFile) {
		iniFile = aIniFile;
	}
	
    /**
     * Initializes the TTS engine.
     *
     * It creates the TTS session and the TTS reader, and attaches a new AndroidAudioDestination
     * to the reader to handle the audio output.
     * 
	 * @param initListener notified once the engine has been initialized.
	 * If no iniFile has been set by the user, the engine will look for a default session
	 * under /data/data/PACKAGE/default.session, where PACKAGE is the package of the listener's class.
     */
    public void init(InitListener initListener)
    {
		// An empty path means none was set; for a listener in package x.y this gives
		// "/data/data/x.y/default.session".
		if (iniFile.equals("")) {
			String packName = initListener.getClass().getPackage().getName();
			iniFile = "/data/data/" + packName + "/default.session";
			Log.d(LOGTAG,"LTTSWrapper(): iniFile=" + iniFile);
		}
		try {
			Log.d(LOGTAG, "starting LTTS session");
			hSession= new TTSSession(iniFile);

			if (hSession != null) {
				// Failures while building the reader or audio output are reported through
				// dispatchError, but init still goes on to build the maps and calls onInit(0).
				try
				{
					hReader = new TTSReader(hSession);
					audioDest = new AndroidAudioDestination(hReader, "_Android");

					hReader.addTTSListener(self);
					setSampleRate(sampleRate);
					hReader.setVolume(defaultVolume);
					Log.d(LOGTAG, "init - setting default volume=" + defaultVolume);
				}
				catch(Exception ttsErr)
				{
				  ttsErr.printStackTrace();
				  dispatchError(ttsErr.getMessage());
				}

				initLangVoices(); // Init lang<->voice map
				state = TTSState.IDLE;
				// The thread is only created here; the first speak starts it.
				synthThread = new SynthThread();
				synthThread.setPriority(Thread.MIN_PRIORITY);
				initListener.onInit(0);
			}
		} catch (TTSException ttsErr) {
			ttsErr.printStackTrace();
			dispatchError(ttsErr.getMessage());
		}
    }

	/**
	 * Does nothing before init, and engine errors here are only printed, not sent to the error
	 * listener.
	 */
	public void enableEvent(int aEvent, boolean enable)
	{
		try {
			if (hReader != null) {
				hReader.enableEvent(aEvent, enable);
			}
		} catch (TTSException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Also runs from finalize, so each step checks for null and the finally block drops every
     * engine reference, whether or not the reader stop fails.
     */
    public void close() {
    	Log.d(LOGTAG, "close() - closing TTS");
		if (audioDest != null) {
	        audioDest.finalize();
			Log.d(LOGTAG,"close() - closing audio dest");
		}
		if (synthThread != null && synthThread.isAlive()) {
			Log.d(LOGTAG,"close - ending synthThread");
            // ending is set and notify is called inside the thread's monitor, which wakes run() if
            // it is waiting after a read.
            synchronized(synthThread) {
       			synthThread.ending = true;
            	synthThread.notify();
            }

		}
		try {
	    	// hReader is null after an earlier close() or a failed init, and then the stop is skipped.
	    	if (hReader != null) {
	    		hReader.stop();
	    	}
			Log.d(LOGTAG,"close() - reader stopped");
		} catch (TTSException e) {
			e.printStackTrace();
			dispatchError(e.getMessage());
		} finally {
			synthThread = null;
			audioDest = null;
			hReader = null;
			hSession = null;
			Log.d(LOGTAG,"close() - finally DONE");
		}
    }
    
    @Override
    protected void finalize() {
        close();
    }
    
    /**
     * Does nothing without a session, so the maps stay null until init has opened one.
     */
    private void initLangVoices() {
		if (hSession != null) {
			voiceLangs = new HashMap<String, String>();
			langVoices = new HashMap<String, String>();
			langAliases = new HashMap<String, String>();
			Iterator aIt = hSession.query("Id,MotherTongue", "*", 1024, false, true, true);
			String aVoice, aLang;
			while (aIt.hasNext()) {
				aVoice = aIt.next().toString();
				Log.d(LOGTAG,"initLV query voice=" + aVoice);
				// A result shorter than three characters ends the loop, along with any results
				// after it.
				if (aVoice.length() < 3) {
					break;
				}
				String[] voices = aVoice.split(";");
				for (int i = 0; i < voices.length; i++) {
					String[] voiceLang = voices[i].split(",");
					// Each entry must hold a comma, or indexing voiceLang[1] throws; for example
					// "v1,en-US;v2,de-DE" gives v1->en-US and v2->de-DE, plus the reverse pairs in
					// langVoices.
					voiceLangs.put(voiceLang[0], voiceLang[1]);
					langVoices.put(voiceLang[1], voiceLang[0]);
					Log.d(LOGTAG,"initLV lang=" + voiceLang[1] + " voice=" + voiceLang[0]);
				}
			}
			// Each alias group is kept only if it contains, as a substring, one of the languages
			// found above.
			aIt = hSession.query("Language", "*", 1024, false, false, false);
	        while (aIt.hasNext()) {
	            aLang = aIt.next().toString();
				Log.d(LOGTAG,"initLV langAliases=" + aLang);
	            if (aLang.length() < 3) {
	            	break;
	            }
	       		String[] langs = aLang.split(";");
		       	for (int j = 0; j < langs.length; j++) {
		       		Log.d(LOGTAG,"initLV langalias=" + langs[j]);
		       		Collection<String> coll = voiceLangs.values();
		       		Iterator<String> aIt2 = coll.iterator();
		       		while (aIt2.hasNext()) {
		       			String tmpLang = aIt2.next().toString();
		       			Log.d(LOGTAG,"initLV voiceLang=" + tmpLang);
		       			// Because this is a substring test, group "en-US,en,english" matches
		       			// language "en-US", and all three names then map to "en-US".
		       			if (langs[j].indexOf(tmpLang) >= 0) {
		       				String[] langAlias = langs[j].split(",");
		       				for (int i = 0; i<langAlias.length; i++) {
		       					langAliases.put(langAlias[i], tmpLang);
								Log.d(LOGTAG,"initLV alias=" + langAlias[i] + " lang=" + tmpLang);
		       				}
		       				// Only the first matching language is used, and the order of HashMap
		       				// values is unspecified.
		       				break;
		       			}
		       		}
				}
	        }
		}
    }
    
    /**
     * The rate is stored even before init, and init then applies it with mono linear output.
     */
    public void setSampleRate(int sampleRate) {
		Log.d(LOGTAG,"setSampleRate rate=" + sampleRate);
		this.sampleRate = sampleRate;
		try {
			if (audioDest != null)
				audioDest.setAudio(sampleRate, "linear", 1);
		} catch (TTSException e) {
			e.printStackTrace();
			dispatchError(e.getMessage());
		}
    }

    /**
     * Calls hReader without a null check, so it needs a successful init.
     */
    public void setSpeed(int value) {
    	Log.d(LOGTAG,"setSpeed value= " + value);
    	this.speechRate = value;
		try {
            hReader.setSpeed(value);
		} catch (TTSException e) {
			e.printStackTrace();
			dispatchError(e.getMessage());
		}
    }
    
    public void setSpeechRate(int rate) {
       	setSpeed(rate);
    }
    
    public void setVolume(int value) {
    	Log.d(LOGTAG,"setVolume value= " + value);
    	this.speechRate = value;
		try {
			hReader.setVolume(value);
		} catch (TTSException e) {
			e.printStackTrace();
			dispatchError(e.getMessage());
		}
    }
    
    public String getVoice() {
    	return voice;
    }
    
    /**
     * Outside IDLE the call is ignored with no error; the name must be a key of voiceLangs.
     */
    public void setVoice(String aVoice) {
    	Log.d(LOGTAG,"setVoice IN - voice=" + aVoice);
    	if (state == TTSState.IDLE) {
    		if (hSession == null) {
    			return;
    		}
    		if (voiceLangs.get(aVoice) != null) {
    			try {
    	    		if (ttsVoice != null) {
    	    			Log.d(LOGTAG,"setVoice deleting former voice");
    	    			ttsVoice.delete();
    	    		}
					ttsVoice = new TTSVoice(hSession, aVoice);
                    hReader.setVoice(ttsVoice);
    				this.voice = aVoice;
    				Log.d(LOGTAG,"setVoice IN - voice=" + aVoice + " set!");
				} catch (TTSException e) {
					// The former voice has already been deleted, so no voice object is kept, while
					// the voice field still holds the earlier name.
					ttsVoice = null;
					e.printStackTrace();
					dispatchError("setVoice " + e.getMessage());
				}
    		} else {
				dispatchError("voice "+ aVoice +" not available.");
    		}
		}
    }
    
    /**
     * Both query methods build the maps lazily through initLangVoices, which only does so once a
     * session exists.
     */
    public String[] queryVoices() {
    	if (voiceLangs == null) {
    		initLangVoices();
    	}
    	return voiceLangs.keySet().toArray(new String[0]);
    }

    public String[] queryLanguages() {
    	if (langAliases == null) {
    		initLangVoices();
    	}
    	Set<String> keys = langAliases.keySet();
    	myLangs = keys.toArray(new String[0]);
    	return myLangs;
    }
    
    public void setParam(String paramName, String paramValue) {
		Log.d(LOGTAG,"setParam IN - " + paramName + "=" + paramValue);
		if (hReader != null) {
			try {
			hReader.setParam(paramName, paramValue);
			} catch (TTSException e) {
				e.printStackTrace();
				dispatchError(e.getMessage());
			}
			Log.d(LOGTAG,"setParam DONE");
		}
    }
    
    public void pause() {
    	Log.d(LOGTAG,"pause state=" + state);
    	// audioDest is only queried when it is non-null and the state is not SPEAKING.
    	// If only audio is still playing, just the audio is paused and the state is unchanged.
    	if (hReader != null && ( state == TTSState.SPEAKING || (audioDest != null && audioDest.isSpeaking()) ) ) {
    		try {
    			if (state == TTSState.SPEAKING) {
    				hReader.pause();
    				state = TTSState.PAUSED;
    			}
    			if (audioDest != null) audioDest.pause();
    		} catch (TTSException e) {
    			e.printStackTrace();
    			dispatchError(e.getMessage());
    		}
    	}
    }
    
    /**
     * From IDLE it resumes the reader and audio but leaves the state IDLE; this matches pause(),
     * which pauses only the audio when the state is not SPEAKING.
     */
    public void resume() {
    	Log.d(LOGTAG,"resume state=" + state);
    	if (hReader != null && (state == TTSState.PAUSED || state == TTSState.IDLE) ) {
			try {
				hReader.resume();
				if (audioDest != null) audioDest.resume();
				if (state == TTSState.PAUSED)
					state = TTSState.SPEAKING;
			} catch (TTSException e) {
				e.printStackTrace();
				dispatchError(e.getMessage());
			}
    	}
    }
        
    /**
     * The name is resolved through langAliases, so an alias such as "en" selects the voice
     * language it maps to.
     */
    public void setLanguage(String aLang) {
    	Log.d(LOGTAG,"setLanguage IN - lang=" + aLang);
    	if (state == TTSState.IDLE) {
    		String tmpLang = langAliases.get(aLang);
    		if (tmpLang != null) {
				try {
		    		if (ttsLang != null) {
		    			ttsLang.delete();
		    		}
                    ttsLang = new TTSLanguage(hSession, tmpLang);
                    hReader.setLanguage(ttsLang);
					language = tmpLang;
					Log.d(LOGTAG,"setLanguage lang=" + language + " set!");
					// A default voice is loaded only while no voice has been chosen; after that,
					// language changes keep the current voice.
					if (voice.equals("")) {
						String aVoice = langVoices.get(language);
						if (aVoice != null) {
			    			if (ttsVoice != null) {
			    				Log.d(LOGTAG,"setLanguage deleting former voice");
			    				ttsVoice.delete();
			    			}
							Log.d(LOGTAG,"setLanguage loading voice=" + aVoice + "...");
			    			ttsVoice = new TTSVoice(hSession, aVoice);
			                hReader.setVoice(ttsVoice);
							Log.d(LOGTAG,"setLanguage voice=" + aVoice + " set!");
			    			voice = aVoice;
						}
					}
				} catch (TTSException e) {
					e.printStackTrace();
					dispatchError("setLanguage " + e.getMessage());
				}
    		} else {
				dispatchError("language "+ aLang +" not available.");
    		}
		}
    }
    
    /**
     * The queue is cleared on every call, even when nothing is playing.
     */
    public void stop() {
    	Log.d(LOGTAG,"Stopping state=" + state);
        speechQueue.clear();
		if (state == TTSState.SPEAKING || state == TTSState.PAUSED || (audioDest != null && audioDest.isSpeaking()) ) {
			int i=0;
			if(hReader != null) {
				try {
					Log.d(LOGTAG,"Stopping reader");
					hReader.stop();
					// With audio still playing, only the audio is stopped and the state is left
					// for later engine events to update.
					if(!audioDest.isSpeaking()) {
						//loop until hReader is ready again or 1sec timeout
						while (i<10 && !hReader.done()) {
							Log.d(LOGTAG,"waiting for the reader to recover " + i);
							synchronized(this) {
								try {
									this.wait(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							i++;
						}
						Log.d(LOGTAG,"TTS is now idle");
						// Set even if done() never became true within the ten tries.
						state = TTSState.IDLE;
					}
					else {
						audioDest.stop();
					}
				} catch (TTSException e) {
					e.printStackTrace();
					dispatchError(e.getMessage());
				}
			}
			Log.d(LOGTAG,"Stopped");
		}
    }
    	
    /**
     * The audio destination sees each event before the state changes and before the listeners are
     * called.
     */
    public void eventOccurred(TTSEvent event) {
        int aEvt = event.getReason();
        // Reason 4 is dropped completely: the audio destination and the listeners never see it.
        if (aEvt != 4) {
	    	Log.d(LOGTAG," eventOccurred aEvt=" + aEvt);
	        audioDest.eventOccurred(event);
	        // Reason 1 also goes to onSpeechCompleted in dispatchCallbacks; reasons not listed
	        // here leave the state as it is.
	        if (aEvt==1) {
	            state= TTSState.IDLE;
	        } else if (aEvt==9) {
                state= TTSState.PAUSED;
	        } else if (aEvt==10 || aEvt==0){
	            state= TTSState.SPEAKING;
	        }
            dispatchCallbacks(event);
        }
    }
    
    //private.. does not stop if already speaking
    private void speakInternalOnly(String text) {
    	// Thread.start() may be called only once per thread object, so only the first call after
    	// init starts it; later calls wake the waiting thread instead.
    	synthThread.setText(text);
        if (!synthThread.isAlive()) {
        	synthThread.start();
        } else {
           // pending stops run() from waiting if this notify arrives before it reaches wait(), so
           // the new text is read on the next pass.
           synchronized(synthThread) {
              	synthThread.pending = true;
              	synthThread.notify();
            }
        }
    }

	/**
	 * hReader may be null here, for example when the session failed to open.
	 */
	private void dispatchError(String errMsg) {
		// 16 is the error event reason
		TTSEvent event = new TTSEvent(hReader, 16, errMsg);
		dispatchCallbacks(event);
	}

	/**
	 * Reason 16 goes to the error listener, but only when the event carries data; reason 1 calls
	 * onSpeechCompleted without the event; all others go to the event listener; an unset listener
	 * means the event is dropped.
	 */
	private void dispatchCallbacks(TTSEvent event)
	{
		if (event.getReason().equals(16)) {
			if ( errorCallback != null ){
				if(event.getData()!=null){
					errorCallback.onError(event.getData().toString());
				}
			}
		} else if(event.getReason().equals(1)){
			if(speechCompletedCallback!=null){
				speechCompletedCallback.onSpeechCompleted();
			}
        }else{
			if ( eventCallback != null ){
				eventCallback.onEvent(event);
			}
		}
	}

    /**
     * Only SPEAKING or PAUSED trigger a stop; when only audio is still playing, the state is IDLE
     * and the new text is queued without stopping it.
     */
    public void speak(String text) {
    	if (state == TTSState.SPEAKING || state == TTSState.PAUSED) {
    		stop();
    	}
    	speakInternalOnly(text);
    }

    class SynthThread extends Thread {
		private String text = "";
		/**
		 * pending and ending are read and written inside this thread's monitor by run(),
		 * speakInternalOnly() and close().
		 */
		private boolean pending = false;
		private boolean ending = false;

		public void setText(String aText) {
			this.text = aText;
		}

		/**
		 * Loops once per utterance: it takes the synthesizer lock, starts an asynchronous read,
		 * then waits on this thread's monitor until speakInternalOnly() or close() notifies it.
		 * The lock is taken on the first pass, kept across later passes, and released once in
		 * finally.
		 */
		@Override
		public void run() {
			boolean synthAvailable = false;

	 		try {
	 			while(true) {
					// After the first success the short-circuit skips tryLock, so the lock is held
					// once; while it is unavailable the loop retries at once without sleeping.
					synthAvailable = synthAvailable || synthesizerLock.tryLock();
					if (!synthAvailable) {
						Log.w(LOGTAG,"SynthThread synth not available!");
						continue;
					}

					Log.d(LOGTAG,"SynthThread started");

	                if(audioDest != null) {
	                    audioDest.unlock(); //very important!
	                }

		    		Log.d(LOGTAG,"SynthThread reader done=" + hReader.done());
	                hReader.read(text, true, false);
					Log.d(LOGTAG,"SynthThread - read started");
	                
					synchronized(this) {
						Log.d(LOGTAG,"SynthThread wait after read");
						// The thread waits only when no new text is pending and no close is
						// requested; pending is cleared on either path.
						if (!pending && !ending) {
							this.wait();
						}
						pending = false;
					}
	                // close() sets this thread's ending inside the same monitor before it notifies,
	                // so the flag is visible here, also when it came before the wait.
	                if (ending) {
	                	break;
	                }
	 			}
	 		} catch (InterruptedException e) {
				Log.d(LOGTAG,"SynthThread interrupted!");
 			} catch (TTSException e) {
	 			e.printStackTrace();
				dispatchError(e.getMessage());
	 		} catch (Exception e) {
	 			e.printStackTrace();
				dispatchError(e.getMessage());
	 		} finally {
	 			// Any exception ends the loop, and the lock is released here only if it was taken.
	 			if (synthAvailable) {
	 				synthesizerLock.unlock();
	 			}
	 			Log.d(LOGTAG,"SynthThread DONE");
	    	}
		}
    }

    /**
     * Also true while only the audio is still playing and the state is IDLE.
     */
    public boolean isSpeaking() {
    	return (state == TTSState.SPEAKING || state == TTSState.PAUSED || (audioDest != null && audioDest.isSpeaking()));
    }
    
    private class SpeechItem {
    	public String text;
    	public ArrayList<String> params;
    	public SpeechItem(String text, ArrayList<String> params){
    		this.text = text;
    		this.params = params;
    	}
    }
    
    // callbacks

    public interface ErrorListener {
    	public void onError(String errMsg);
    }
    
    public interface EventListener {
    	public void onEvent(TTSEvent event);
    }
    
    /**
     * init only ever passes 0 as the status.
     */
    public interface InitListener {
    	public void onInit(int status);
    }
      
    public interface SpeechCompletedListener {
    	public void onSpeechCompleted();
    }
}
