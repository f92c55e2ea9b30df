// Plain stand-in for the Microsoft Translator web service client (a remote service that can't be
// had here): every call fails, so callers take their "no translation" path.
package microsoft.translate.translate;

import microsoft.translate.language.Language;

public final class Translate {
    private Translate() {
    }

    public static String execute(String text, Language to) throws Exception {
        // Always throws here; the real client sends the text to the service and returns the
        // translation.
        throw new Exception("No translation service is reachable to translate into " + to);
    }
}
