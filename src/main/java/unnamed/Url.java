/*
 * Parses URL strings into scheme, authority, user info, host, port, path, query and fragment,
 * resolves relative references against a base, and rebuilds strings with assemble; it also offers
 * percent encoding and decoding, $-variable expansion, host/path splitting and download-link
 * arrays. In resolve, the base string becomes a Url, then the private base-taking constructor
 * builds the target. That constructor trims the input, detects a scheme, copies the base's fields
 * when inheriting and cuts off the fragment. It then calls parseInto, which works out query,
 * authority and path and stores every field through _update. assemble reads those fields back into
 * a string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import multime.MultiME;

/**
 * Fields are filled once per instance by the constructor through parseInto and _update; host and
 * path are public and may be changed afterwards, which assemble will then reflect.
 */
public final class Url {

    static {
        // Runs once at class load; staticClinitSuperClone makes the same MultiME.classLoaded call.
        MultiME.classLoaded("bg");
    }

    /**
     * Parses an absolute string with no base and without escaping the path.
     */
    public Url(String urlStr) {
        this(null, urlStr);
    }

    /**
     * When escPath is true, parseInto percent-encodes the final path through escape.
     */
    public Url(String urlStr, boolean escPath) {
        this(null, urlStr, escPath);
    }

    private Url(Url baseURL, String urlStr) {
        this(baseURL, urlStr, false);
    }

    /**
     * Works on index bounds over urlStr rather than copying it: pathStart moves past blanks, an
     * optional "url:" prefix and a scheme, while endIndex shrinks past trailing blanks and later
     * past the fragment.
     */
    private Url(Url baseURL, String urlStr, boolean escPath) {

        this.escapePath = escPath;
        int pathStart = 0;
        String scheme = null;

        boolean fragmentOnly = false;
        boolean inheritFromBase = false;

        // Any char at or below ' ' counts as blank, so control characters are trimmed along with
        // spaces.
        int endIndex = urlStr.length();
        while ((endIndex > 0) && (urlStr.charAt(endIndex - 1) <= ' ')) {
            endIndex--;
        }
        while ((pathStart < endIndex) && (urlStr.charAt(pathStart) <= ' ')) {
            pathStart++;
        }
        if (urlStr.regionMatches(true, pathStart, "url:", 0, 4)) {
            pathStart += 4;
        }
        // A reference starting with '#' (e.g. "#top") skips the scheme scan and keeps everything
        // from the base.
        if ((pathStart < urlStr.length()) && (urlStr.charAt(pathStart) == '#')) {
            fragmentOnly = true;
        }
        for (int i = pathStart; !fragmentOnly && (i < endIndex); i++) {
            char ch = urlStr.charAt(i);
            if (ch == '/') {
                break;
            }
            if (ch == ':') {
                String s = urlStr.substring(pathStart, i).toLowerCase();
                boolean isValidProtocol = "http".equals(s)
                        || "wtai".equals(s)
                        || "https".equals(s)
                        || "sms".equals(s)
                        || "smsto".equals(s);

                if (isValidProtocol) {
                    scheme = s;
                    pathStart = i + 1;
                }
                break;
            }
        }
        this.scheme = scheme;
        int hashIndex;
        // Inheritance happens only with a base, and only when the reference has no scheme or
        // repeats the base's scheme.
        if ((baseURL != null) && (scheme == null || scheme.equals(baseURL.scheme))) {
            // a base with an absolute path makes a same-scheme reference relative
            if ((baseURL.path != null) && baseURL.path.startsWith("/")) {
                scheme = null;
            }
            if (scheme == null) {
                // Query and fragment are not copied here; the base query is kept only for an empty
                // reference, below.
                this.scheme = baseURL.scheme;
                this.authority = baseURL.authority;
                this.userInfo = baseURL.userInfo;
                this.host = baseURL.host;
                this.port = baseURL.port;
                this.pathQuery = baseURL.pathQuery;
                this.path = baseURL.path;
                inheritFromBase = true;
            }
        }
        // The fragment ends at the trimmed end, so trailing blanks are excluded, and endIndex is
        // moved to the '#' so parseInto never sees it.
        hashIndex = urlStr.indexOf('#', pathStart);

        if (hashIndex >= 0) {
            this.fragment = urlStr.substring(hashIndex + 1, endIndex);
            endIndex = hashIndex;
        }
        // An empty reference such as "" or "#x" keeps the base query, and the base fragment unless
        // it carries its own.
        if (inheritFromBase && (pathStart == endIndex)) {
            this.query = baseURL.query;
            if (this.fragment == null) {
                this.fragment = baseURL.fragment;
            }
        }
        parseInto(this, urlStr, pathStart, endIndex);

    }

    /**
     * Only letters, digits and characters outside the long safe list become %XX, and spaces become
     * '+'; on an exception the input is returned as it was.
     */
    private static String escape(String s) {
        String encStr;
        try {
            encStr = encode(s, "/\\@#?%~!$^&*()_+-={}|[]:;,.");
        } catch (Exception ex) {
            encStr = s;
        }
        return encStr;
    }

    /**
     * Starts from root's current fields, which are either the inherited base values or the
     * defaults, and replaces only the parts found in s between pathStart and end.
     */
    private void parseInto(Url root, String s, int pathStart, int end) {
        String authority = root.authority;
        String userInfo = root.userInfo;
        String host = root.host;
        int port = root.port;
        String path = root.path;
        String query = root.query;
        String fragment = root.fragment;

        boolean isRelPath = false;
        boolean queryStarts = false;

        if (pathStart < end) {
            // The '?' is searched from the start of the whole string, not from pathStart.
            // queryStarts is set only when the reference itself begins with '?'.
            int start = s.indexOf('?');
            queryStarts = (start == pathStart);
            // start < end ignores a '?' that lies inside the already removed fragment.
            if ((start != -1) && (start < end)) {
                query = s.substring(start + 1, end);
                // Each '&' part is split at its first '='; key and value are escaped separately
                // and parts without '=' are copied raw, so "a=b c&d" becomes "a=b+c&d". An empty
                // query stays "" rather than null, so assemble still writes '?'.
                if (!StringUtil.isEmpty(query)) {
                    StringBuffer querybuffer = new StringBuffer();
                    String[] q = StringUtil.split(query, "&");
                    int len = q.length;
                    for (int i = 0; i < len; i++) {
                        int index = q[i].indexOf('=');
                        if (index != -1) {
                            String key = q[i].substring(0, index);
                            String value = q[i].substring(index + 1);
                            querybuffer.append(escape(key)).append('=').append(escape(value));
                        } else {
                            querybuffer.append(q[i]);
                        }
                        if (i != len - 1) {
                            querybuffer.append('&');
                        }
                    }
                    query = querybuffer.toString();
                }
                // start is already below end here, so end becomes the '?' position; cutting s
                // there keeps later searches out of the query.
                end = start > end ? end : start;
                s = s.substring(0, start);
            }
        }

        // A leading "//" starts an authority, which runs to the next '/' and otherwise to a '?' or
        // the end of the reference.
        if ((pathStart <= end - 2) && (s.charAt(pathStart) == '/') && (s.charAt(pathStart + 1) == '/')) {
            pathStart += 2;
            int ns = s.indexOf('/', pathStart);
            if ((ns < 0) || (ns > end)) {
                if (((ns = s.indexOf('?', pathStart)) < 0) || (ns > end)) {
                    ns = end;
                }
            }
            // The authority keeps user info and port; host starts as a copy and is trimmed below.
            host = authority = s.substring(pathStart, ns);

            int at;
            if ((at = authority.indexOf('@')) != -1) {
                userInfo = authority.substring(0, at);
                host = authority.substring(at + 1);
            } else {
                userInfo = null;
            }
            if (host != null) {
                // The port follows the first ':' in host. "h:" keeps port -1 and becomes host "h".
                // A port parsed as 0 leaves the ":0" text in host.
                int p = host.indexOf(':');
                port = -1;
                if (p >= 0) {
                    if (host.length() > (p + 1)) {
                        port = StringUtil.parseInt(host.substring(p + 1));
                    }
                    if (port != 0) {
                        host = host.substring(0, p);
                    }
                }
            } else {
                host = "";
            }
            // A parsed port below -1 rejects the whole URL with IllegalArgumentException.
            if (port < -1) {
                throw new IllegalArgumentException();
            }
            pathStart = ns;
            if (authority != null && authority.length() > 0) {
                path = "";
            }
        }
        if (host == null) {
            host = "";
        }

        // An absolute path replaces the base path. A relative one is appended to the base
        // directory (up to and including its last '/'), so "c/d" against "/a/b" gives "/a/c/d".
        // With no base path, a '/' is prefixed only when an authority is present.
        if (pathStart < end) {
            if (s.charAt(pathStart) == '/') {
                path = s.substring(pathStart, end);
            } else if ((path != null) && (path.length() > 0)) {
                isRelPath = true;
                int ind = path.lastIndexOf('/');
                String separator = "";
                if ((ind == -1) && (authority != null)) {
                    separator = "/";
                }
                path = path.substring(0, ind + 1) + separator + s.substring(pathStart, end);
            } else {
                String separator = (authority != null) ? "/" : "";
                path = separator + s.substring(pathStart, end);
            }
        } else if (queryStarts && (path != null)) {
            int ind = path.lastIndexOf('/');
            if (ind < 0) {
                ind = 0;
            }
            path = path.substring(0, ind) + "/";
        }
        if (path == null) {
            path = "";
        }

        // Dot segments are collapsed only for paths merged from a base.
        if (isRelPath) {
            int ind;
            // remove embedded /./
            while ((ind = path.indexOf("/./")) >= 0) {
                // For example "/a/./b": ind is 2, so "/a" + "/b" gives "/a/b".
                path = new StringBuffer(path.substring(0, ind)).append(path.substring(ind + 2)).toString();
            } // remove embedded /../ if possible
            // Each "/../" at index i > 0 drops the segment before it and the scan restarts from 0.
            // "/a/b/../c" has i = 4 and ind2 = 2, giving "/a" + "/c". A "/../" at index 0 ends the
            // loop, and one with no earlier '/' is skipped.
            for (int i = 0;;) {
                i = path.indexOf("/../", i);
                if (i <= 0) {
                    break;
                }
                int ind2 = path.lastIndexOf('/', i - 1);
                if (ind2 >= 0) {
                    path = new StringBuffer().append(path.substring(0, ind2)).append(path.substring(i + 3)).toString();
                    i = 0;
                } else {
                    i = i + 3;
                }
            }
            // remove trailing .. if possible
            while (path.endsWith("/..")
                    && (ind = path.lastIndexOf('/', path.indexOf("/..") - 1)) >= 0) {

                path = path.substring(0, ind + 1);
            }
            // remove starting . 
            if (path.startsWith("./") && (path.length() > 2)) {
                path = path.substring(2);
            }
            // remove trailing .
            if (path.endsWith("/.")) {
                path = path.substring(0, path.length() - 1);
            }
        }
        // Applies to every path: a single leading "/../" is reduced to "/", so "/../x" becomes
        // "/x".
        if (path.startsWith("/../")) {
            path = path.substring(3, path.length());
        }

        // path is never null at this point, since it was defaulted to "" above.
        if (escapePath && (path != null)) {
            path = escape(path);
        }
        // root.scheme is passed through, so the scheme chosen by the constructor is never changed
        // here.
        _update(root, root.scheme, host, port, path, fragment, query, userInfo, authority);
    }

    private static void _update(Url root, String scheme, String host, int port, String path, String ref, String query, String userInfo, String authority) {
        root.scheme = scheme;
        root.host = host;
        root.port = port;
        // pathQuery joins path and query with '?' whenever a query exists, including an empty one.
        root.pathQuery = (query == null) ? path : path + "?" + query;
        root.userInfo = userInfo;
        root.path = path;
        root.fragment = ref;
        root.query = query;
        root.authority = authority;
    }

    /**
     * The buffer capacity is estimated from the same parts that are appended below.
     */
    public static String assemble(Url url) {
        int tlen = (url.scheme == null ? 0 : url.scheme.length()) + 1;
        tlen = (url.authority != null && url.authority.length() > 0) ? tlen + (2 + url.authority.length()) : tlen;
        tlen = (url.path != null) ? tlen + url.path.length() : tlen;
        tlen = (url.query != null) ? tlen + (1 + url.query.length()) : tlen;
        tlen = (url.fragment != null) ? tlen + (1 + url.fragment.length()) : tlen;
        StringBuffer result = new StringBuffer(tlen);
        if (url.scheme != null) {
            result.append(url.scheme);
            result.append(":");
        }
        if (url.authority != null && url.authority.length() > 0) {
            result.append("//");
            result.append(url.authority);
        }
        if (url.path != null) {
            result.append(url.path.length() == 0 ? "/" : url.path);
        }
        if (url.query != null) {
            result.append('?');
            result.append(url.query);
        }
        if (url.fragment != null) {
            result.append("#");
            result.append(url.fragment);
        }
        return result.toString();
    }

    /**
     * Maps '+' to a space and decodes each run of consecutive %XX escapes into one byte array,
     * which is converted with enc (or the platform default when enc is null) so that multibyte
     * sequences decode together. For example "%E2%82%AC" yields three bytes and one string.
     */
    public final static String decode(String s, String enc)
            throws UnsupportedEncodingException {

        boolean needToChange = false;
        StringBuffer sb = new StringBuffer();
        int numChars = s.length();
        int i = 0;
        char c;
        byte[] bytes = null;
        while (i < numChars) {

            switch (c = s.charAt(i)) {
                case '+':
                    sb.append(' ');
                    i++;
                    needToChange = true;
                    break;
                case '%':
                    try {
                        if (bytes == null) {
                            // Allocated once at the first '%' with room for all remaining escapes;
                            // later runs start further right, so they need no more room.
                            bytes = new byte[(numChars - i) / 3];
                        }
                        int pos = 0;
                        while (((i + 2) < numChars)
                                && (c == '%')) {

                            bytes[pos++] = (byte) Integer.parseInt(
                                    s.substring(i + 1, i + 3), 16);
                            i += 3;
                            if (i < numChars) {
                                c = s.charAt(i);
                            }
                        }
                        // A '%' with fewer than two characters after it stops the loop and is
                        // rejected here.
                        if ((i < numChars) && (c == '%')) {
                            throw new IllegalArgumentException(
                                    "URLDecoder: Incomplete trailing escape (%) pattern");
                        }
                        String str = (enc != null) ? new String(bytes, 0, pos, enc)
                                : new String(bytes, 0, pos);
                        sb.append(str);
                        needToChange = true;
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(
                                "URLDecoder: Illegal hex characters in escape (%) pattern - "
                                + e.getMessage());
                    }
                    break;

                default:
                    sb.append(c);
                    i++;
                    break;
            }
        }
        // When nothing was decoded, the original string is returned unchanged.
        return (needToChange ? sb.toString() : s);
    }

    /**
     * Encodes the bytes from StringUtil.getBytes: a space becomes '+', a newline "%0A", letters,
     * digits, ".-_*" and chars in safe stay as they are, and every other byte becomes '%' plus two
     * lowercase hex digits. Input that StringUtil.isEmpty reports empty gives "".
     */
    public static final String encode(String s, String safe) {
        if (StringUtil.isEmpty(s)) {
            return "";
        }
        try {
            StringBuffer sb = new StringBuffer();
            byte[] bytes = StringUtil.getBytes(s);
            for (int i = 0; i < bytes.length; i++) {
                // Bytes are signed, so a byte 0xE2 becomes -30; it fails every char test,
                // toHexString gives "ffffffe2" and the last two digits make "%e2". A small value
                // like 9 is padded to "%09".
                int c = bytes[i];
                if (c == ' ') {
                    sb.append("+");
                } else if (c == '\n') {
                    sb.append("%0A");
                } else {
                    if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))
                            || (c == '.') || (c == '-') || (c == '_') || (c == '*')) {
                        sb.append((char) c);
                    } else if ((safe != null) && (safe.indexOf(c) != -1)) {
                        sb.append((char) c);
                    } else {
                        sb.append('%');
                        String hex = Integer.toHexString(c);
                        if (hex.length() < 2) {
                            sb.append('0');
                        } else if (hex.length() > 2) {
                            hex = hex.substring(hex.length() - 2);
                        }
                        sb.append(hex);
                    }
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return s;
        }
    }

    /**
     * A case-sensitive prefix test on the host name.
     */
    public static final boolean isMobileHost(String host) {
        if ((host.startsWith("wap.")
                || host.startsWith("m.")
                || host.startsWith("3g."))) {

            return true;
        }
        return false;
    }

    public static String[] downloadLink(String title, String url) {
        return buildDownloadLink(title, url, "", "", "", "");
    }

    /**
     * Returns six entries: title, url, extStr, a file name, the "down:lnk" marker and openWith.
     * The name is appName when that is non-empty, otherwise the name from the content disposition,
     * otherwise one derived from url.
     */
    public static String[] buildDownloadLink(String title, String url, String extStr, String appName, String contentDisposition, String openWith) {

        if (StringUtil.isNotEmpty(appName)) {
            return new String[]{title, url, extStr, appName, "down:lnk", openWith};
        } else if (StringUtil.isNotEmpty(contentDisposition)) {
            appName = HttpUtil.fileNameFromDisposition(contentDisposition);
            return new String[]{title, url, extStr, appName, "down:lnk", openWith};
        }
        String[] segments = StringUtil.tokenize(url, "/", false);
        String defName = FileUtil.defaultFileName();
        String lastPart = defName;
        // A URL that tokenizes to a single token gets the default file name instead of its last
        // segment.
        if (segments.length == 1) {
            lastPart = defName;
        } else {
            lastPart = segments[segments.length - 1];
        }
        final String TAG = "filename=";
        try {
            int i = -1;
            // A "filename=" anywhere in url takes over from the last segment: the text after it,
            // up to the next '/', is decoded as UTF-8.
            if ((i = url.indexOf(TAG)) != -1) {
                lastPart = url.substring(i + TAG.length(), url.length());
                if ((i = lastPart.indexOf('/')) != -1) {
                    lastPart = lastPart.substring(0, i);
                }
                lastPart = decode(lastPart, "UTF-8");
            } else {
                // Otherwise the segment is cut at a '?' (only when one follows its first char) and
                // decoded with the platform charset; a decode error falls back to the default
                // name.
                if ((i = lastPart.indexOf("?")) > 0) {
                    lastPart = lastPart.substring(0, i);
                }
                try {
                    lastPart = decode(lastPart, null);
                } catch (Exception ex) {
                    lastPart = defName;
                }
            }
        } catch (Exception e) {
            lastPart = defName;
        }
        return new String[]{title, url, extStr, lastPart, "down:lnk", openWith};
    }

    public static final String resolve(String baseUrl, String urlStr) {
        if (StringUtil.isEmpty(urlStr)) {
            return baseUrl;
        }
        urlStr = urlStr.trim();
        String lowerUrl = urlStr.toLowerCase();

        if ((lowerUrl.startsWith("http://"))
                || (lowerUrl.startsWith("ext:"))
                || (lowerUrl.startsWith("tel:"))
                || (lowerUrl.startsWith("rtsp:"))) {

            return urlStr;
        }
        // A base without "://" is treated as a bare host and path under http, unless it is an
        // "ext:" URL.
        if (baseUrl.indexOf("://") == -1 && (!baseUrl.startsWith("ext:"))) {
            baseUrl = "http://" + baseUrl;
        }
        Url baseURL = new Url(baseUrl);
        Url targetURL = new Url(baseURL, urlStr);
        return assemble(targetURL);
    }

    /**
     * Replaces $name or $(name) with its value from variables. For example, "$(env:HOME)" looks up
     * "HOME", since everything up to the first ':' is dropped. Unknown names expand to nothing.
     */
    public static final String expandVariables(String s, Hashtable variables) {
        char[] chars = s.toCharArray();
        int i = 0;
        StringBuffer ret = new StringBuffer(s.length());
        StringBuffer key = new StringBuffer();
        final int S_LIT = 0x0001;
        final int S_DOLLAR = 0x0002;
        int status = S_LIT;
        boolean isContinue = true;
        char c = 0;

        // A two-state loop: S_LIT copies characters until a '$', and S_DOLLAR reads one name,
        // appends its value and returns to S_LIT. The loop ends only once S_LIT runs out of input.
        while (isContinue) {
            isContinue = false;
            switch (status) {
                case S_LIT:
                    if (i < chars.length) {
                        isContinue = true;
                        if ((c = chars[i++]) == '$') {
                            status = S_DOLLAR;
                            break;
                        }
                        if (c == -1) {
                            isContinue = false;
                            break;
                        }
                        ret.append(c);
                    }
                    break;
                case S_DOLLAR:
                    key.delete(0, key.length());
                    // Inside a name, '(' is skipped, ')' ends it, and a '$' is copied to the
                    // output, so "$$a" yields "$" followed by the value of a. Any other char is
                    // pushed back with i-- and ends the name, so "$x." with x set to "1" yields
                    // "1.".
                    while (i < chars.length) {
                        c = chars[i++];
                        if (c == ')') {
                            break;
                        }
                        if (c == -1) {
                            break;
                        }
                        if (c == '(') {
                            continue;
                        } else if (c == '$') {
                            ret.append(c);
                            continue;
                        } else if (StringUtil.isLetterOrDigit(c)
                                || (c == ':')
                                || (c == '_')) {

                            key.append(c);
                            continue;
                        }
                        i--;
                        break;
                    }

                    String k = key.toString();

                    // a "prefix:" part is dropped from the variable name
                    final int idx = k.indexOf(':');
                    // idx > 0 keeps a name that begins with ':' unchanged.
                    if (idx > 0) {
                        k = k.substring(idx + 1, k.length());
                    }
                    String v = (String) variables.get(k);
                    if (v != null) {
                        ret.append(v);
                    }
                    status = S_LIT;
                    isContinue = true;
                    break;
            }

        }
        return ret.toString();
    }
    private boolean escapePath = false;
    private String scheme;
    public String host;
    /**
     * -1 means no port was given; parseInto sets it again whenever an authority is parsed.
     */
    private int port = -1;
    private String pathQuery;
    private String query;
    private String authority;
    public String path;
    private String userInfo;
    private String fragment;

    public static final String[] splitHostPath(String sUrl) {
        int p = -1;
        if ((p = sUrl.indexOf("://")) != -1) {
            if (p < 6) {
                sUrl = sUrl.substring(p + 3);
            }
        }
        String path = null;
        final String PATH_SEP = "/";
        String host = null;
        // p > 0 sends a string that begins with '/' to the '?' branch below.
        if ((p = sUrl.indexOf(PATH_SEP)) > 0) {
            host = sUrl.substring(0, p);
            if (((path = sUrl.substring(p)) == null) || (path.length() == 0)) {
                path = PATH_SEP;
            }
        } else {
            if ((p = sUrl.indexOf("?")) > 0) {
                host = sUrl.substring(0, p);
                path = sUrl.substring(p);
            } else {
                host = sUrl;
                path = PATH_SEP;
            }
        }
        if (host != null && host.endsWith(":")) {
            host = host.substring(0, host.length() - 1);
        }
        String[] ret = {host, path};
        return ret;
    }

    /**
     * True for any value other than exactly "img", including null.
     */
    public static boolean isNotImage(String ext) {
        boolean res = false;
        if (!"img".equals(ext)) {
            res = true;
        }
        return res;
    }

    /**
     * Makes the same MultiME.classLoaded call as the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bg");
    }

    /**
     * Has an empty body and changes no state.
     */
    public static void staticSuperCleaningRoutine() {}
}
