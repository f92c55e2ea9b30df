// Stand-in for the native Text-To-Speech engine (library "lttsengine"): a Robolectric shadow of
// TTSSession whose session opens with no voices or languages installed, so that nothing can be loaded.
package galrator.tts.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TTSSession.class)
public class ShadowTTSSession {

    @Implementation
    protected static long nativeOpen(String iniFile) {
        return 1;
    }

    @Implementation
    protected static String[] nativeQuery(long session, String fields, String filter, int maxResults,
            boolean onlyLoaded, boolean voices, boolean distinct) {
        return new String[0];
    }

    @Implementation
    protected static long nativeLoad(long session, String name, boolean voice) {
        return 0;
    }

    @Implementation
    protected static void nativeUnload(long session, long resource) {
    }
}
