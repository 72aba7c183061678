/*
 * Static string helpers: null-tolerant emptiness checks, literal and character-set splitting,
 * lenient integer parsing and UTF-8 encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

public final class StringUtil {

    /**
     * Null counts as empty, so isNotEmpty(null) is false.
     */
    public static boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Splits at each occurrence of the literal sep. Empty pieces are kept, so joining the pieces
     * with sep gives s back. For example, "a=1&&b" with "&" gives "a=1", "", "b".
     */
    public static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) != -1) {
            parts.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        // The remainder is always added, so the result has at least one element: "" gives {""} and
        // "a&" with "&" gives "a", "".
        parts.addElement(s.substring(start));
        String[] ret = new String[parts.size()];
        parts.copyInto(ret);
        return ret;
    }

    /**
     * The tokens of a StringTokenizer over s with the characters of delims.
     */
    public static String[] tokenize(String s, String delims, boolean returnDelims) {
        StringTokenizer st = new StringTokenizer(s, delims, returnDelims);
        // Tokens are counted before any is consumed so the array size matches the loop; with
        // returnDelims true, each delimiter character is its own token.
        String[] ret = new String[st.countTokens()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = st.nextToken();
        }
        return ret;
    }

    /**
     * The signed decimal number in s, or 0 when s is not one.
     */
    public static int parseInt(String s) {
        try {
            // A leading '+' or '-' is accepted; null also throws NumberFormatException and so
            // gives 0, as do overflowing values.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte[] getBytes(String s) throws UnsupportedEncodingException {
        // The declared exception comes from the charset-name overload; UTF-8 is a charset every
        // Java platform must support.
        return s.getBytes("UTF-8");
    }

    public static boolean isLetterOrDigit(char c) {
        // This counts non-ASCII letters and digits too, so 'é' gives true.
        return Character.isLetterOrDigit(c);
    }
}
