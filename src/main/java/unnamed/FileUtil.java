/*
 * Supplies the fixed fallback name used when a download's file name cannot be found.
 */
package unnamed;

public final class FileUtil {

    private static final String DEFAULT_FILE_NAME = "download";

    /**
     * The name a download gets when nothing better is known.
     */
    public static String defaultFileName() {
        return DEFAULT_FILE_NAME;
    }
}
