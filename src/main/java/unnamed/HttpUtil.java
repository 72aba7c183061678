/*
 * Pulls the file name out of a Content-Disposition header value by finding the filename parameter,
 * cutting at the next parameter, and unquoting it.
 */
package unnamed;

public final class HttpUtil {

    /**
     * Returns the value of the "filename=" parameter of a Content-Disposition header value, up to
     * the next ';', trimmed and without surrounding double quotes. For example,
     * "attachment; filename=\"a b.jar\"" gives "a b.jar". A value that names no file gives the
     * default file name.
     */
    public static String fileNameFromDisposition(String contentDisposition) {
        final String TAG = "filename=";
        // The search ignores case, so "FILENAME=" also matches, but the offset is applied to the
        // original string so the name keeps its case; a null value throws here.
        int i = contentDisposition.toLowerCase().indexOf(TAG);
        if (i == -1) {
            return FileUtil.defaultFileName();
        }
        String name = contentDisposition.substring(i + TAG.length());
        if ((i = name.indexOf(';')) != -1) {
            name = name.substring(0, i);
        }
        name = name.trim();
        // The length check keeps a lone '"' from reaching substring(1, 0), which would throw.
        if ((name.length() >= 2) && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        // A name that ends up empty, as from filename="" or filename=;, also falls back to the
        // default.
        return StringUtil.isEmpty(name) ? FileUtil.defaultFileName() : name;
    }
}
