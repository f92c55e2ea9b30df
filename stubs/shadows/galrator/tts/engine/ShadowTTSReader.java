// Stand-in for the native Text-To-Speech engine's reader: a Robolectric shadow of TTSReader that
// produces no audio; each read ends at once with the end-of-speech event.
package galrator.tts.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each native call returns a fixed value, and nativeCreate hands out handle 1. nativeRead ignores
 * its async flag and fires the end-of-speech event through reflection on the caller's thread
 * before returning 0.
 */
@Implements(TTSReader.class)
public class ShadowTTSReader {
    @RealObject
    private TTSReader realReader;

    @Implementation
    protected long nativeCreate(long session) {
        return 1;
    }

    @Implementation
    protected int nativeRead(long reader, String text, boolean async, boolean fromFile) {
        ReflectionHelpers.callInstanceMethod(realReader, "onEngineEvent",
                ReflectionHelpers.ClassParameter.from(int.class, TTSConst.TTSEVT_ENDOFSPEECH),
                ReflectionHelpers.ClassParameter.from(Object.class, null));
        return 0;
    }

    @Implementation
    protected int nativeControl(long reader, int control) {
        return 0;
    }

    @Implementation
    protected boolean nativeDone(long reader) {
        return true;
    }

    @Implementation
    protected int nativeSetResource(long reader, long resource) {
        return 0;
    }

    @Implementation
    protected int nativeSetParam(long reader, String name, String value) {
        return 0;
    }

    @Implementation
    protected int nativeEnableEvent(long reader, int event, boolean enable) {
        return 0;
    }
}
