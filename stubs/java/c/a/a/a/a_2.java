/*
 * Stand-in for the font library's default-font configuration (obfuscated names as the app calls
 * them): a_2 is the configuration, a_3 its builder, a(a_2) makes it the default for every
 * context wrapped by b_2.
 */
package c.a.a.a;

public class a_2 {

    private static a_2 defaultConfig;

    private final String fontPath;

    private a_2(String fontPath) {
        this.fontPath = fontPath;
    }

    /** Makes the configuration the default. */
    public static void a(a_2 config) {
        defaultConfig = config;
    }

    static String defaultFontPath() {
        return defaultConfig == null ? null : defaultConfig.fontPath;
    }

    /** Builder: a(String) sets the default font's asset path, a() builds. */
    public static class a_3 {
        private String fontPath;

        public a_3 a(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        public a_2 a() {
            return new a_2(fontPath);
        }
    }
}
