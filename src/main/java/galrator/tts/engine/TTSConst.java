package galrator.tts.engine;

/* This class provides a namespace for Galrator TTS Constants */
public class TTSConst {
	/* Buffering mode */
	/** TTS Buffering mode */
	public static final int TTSBUFFER = 1;

	/** TTS File mode */
	public static final int TTSFILE = 2;
	
	/* Text encoding */
	/** ANSI text encoding */
	public static final int TTSANSI = 1;

	/** ISO text encoding */
	public static final int TTSISO = 2;
	
	/** UNICODE text encoding */
	public static final int TTSUNICODE = 3;
	
	/** UTF8 text encoding */
	public static final int TTSUTF8 = 4;
	
	/* Speak flag */
	/** Default speak mode */
	public static final int TTSDEFAULT = 0;
	
	/** Text is spoken maintaining multiple line sequences */
	public static final int TTSMULTILINE = 1;
	
	/** Text is spoken as a written paragraph */
	public static final int TTSPARAGRAPH = 2;
	
	/** Text is spoken as an SSML document */
	public static final int TTSSSML = 3;
	
	/** Text is spoken as an XML document */
	public static final int TTSXML = 4;
	
	/** Text is spoken detecting its type */
	public static final int TTSAUTODETECT = 10;
	
	/* Audiostart event */
	public static final int TTSEVT_AUDIOSTART = 0;
	
	/* Endofspeech event */
	public static final int TTSEVT_ENDOFSPEECH = 1;
	
	/* Languagephoneme event */
	public static final int TTSEVT_LANGUAGEPHONEME = 2;
	
	/* Voicephoneme event */
	public static final int TTSEVT_VOICEPHONEME = 3;
	
	/* Data event */
	public static final int TTSEVT_DATA = 4;
	
	/* Text event */
	public static final int TTSEVT_TEXT = 5;
	
	/* Sentence event */
	public static final int TTSEVT_SENTENCE = 6;
	
	/* Bookmark event */
	public static final int TTSEVT_BOOKMARK = 7;
	
	/* Tag event */
	public static final int TTSEVT_TAG = 8;
	
	/* Pause event */
	public static final int TTSEVT_PAUSE = 9;
	
	/* Resume event */
	public static final int TTSEVT_RESUME = 10;
	
	/* Freespace event */
	public static final int TTSEVT_FREESPACE = 11;
	
	/* Notsent event */
	public static final int TTSEVT_NOTSENT = 12;
	
	/* Audio event */
	public static final int TTSEVT_AUDIO = 13;
	
	/* Voicechange event */
	public static final int TTSEVT_VOICECHANGE = 14;
	
	/* Languagechange event */
	public static final int TTSEVT_LANGUAGECHANGE = 15;
	
	/* Error event */
	public static final int TTSEVT_ERROR = 16;
	
	/* Getlesout event */
	public static final int TTSEVT_GETLESOUT = 17;
	
	/* Jump event */
	public static final int TTSEVT_JUMP = 18;
	
	/* Unit_selection event */
	public static final int TTSEVT_UNIT_SELECTION = 19;
	
	/* Paragraph event */
	public static final int TTSEVT_PARAGRAPH = 20;
	
	/* TextEncoding event */
	public static final int TTSEVT_TEXTENCODING = 21;
	
	/* StyleChange event */
	public static final int TTSEVT_STYLECHANGE = 22;
	
	/* PersonaChange event */
	public static final int TTSEVT_PERSONACHANGE = 23;
	
	/* Reserved event */
	public static final int TTSEVT_RESERVED = 100;
	
	/* Debug event */
	public static final int TTSEVT_DEBUG = 113;
	
	/* Version of Galrator TTS */
	public static final String VERSION = "LTTSComponentVersion=7.12.4";
	
	/* JNI interface version of Galrator TTS */
	public static final String JNIVERSION = "7.12.4";

}
