// Plain stand-in for the iFlytek Chinese text-to-speech engine (a native speech device): it loads
// no voice and speaks nothing; bReading tells callers that nothing is being read.
package com.iflytek.tts.TtsService;

public final class Tts {
    public static boolean bReading = false;

    private Tts() {
    }

    public static void InitTTS(Object owner, String speaker, String resourcePath) {
        bReading = false;
    }

    public static void ReadTest(String sentence) {
        bReading = false;
    }

    public static void Stop() {
        bReading = false;
    }
}
