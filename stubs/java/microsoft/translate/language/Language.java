// Stand-in for the Microsoft Translator client's Language (outside code, not served): the target
// languages the app asks for, with their service codes.
package microsoft.translate.language;

public enum Language {
    /**
     * Only three languages here; the real client's enum lists many more.
     */
    ENGLISH("en"), CHINESE_SIMPLIFIED("zh-CHS"), FRENCH("fr");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
