/*
 * Unit tests that fix Url's exact output strings for parsing, reassembly, resolution, escaping and
 * download-link building, plus the names Url reports to MultiME.loaded; since the expected values
 * are literal, any formatting change in Url shows up here.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import multime.MultiME;
import org.junit.Test;

public class UrlTest {

    @Test
    public void parsesAndAssembles() {
        // Surrounding spaces are trimmed, user info and port stay out of host, and on assembly the
        // query space becomes '+' while the path space is kept.
        Url u = new Url(" http://user@Example.com:8080/a b/c.html?q=x y&z#frag ");
        assertEquals("Example.com", u.host);
        assertEquals("/a b/c.html", u.path);
        assertEquals("http://user@Example.com:8080/a b/c.html?q=x+y&z#frag", Url.assemble(u));
        // With true as the second argument, spaces in the path itself become '+'.
        Url escaped = new Url("http://h.com/a b/c", true);
        assertEquals("/a+b/c", escaped.path);
        // a port that is not a number stays in the host
        assertEquals("h.com:xyz", new Url("http://h.com:xyz/a").host);
        // a '/' in the fragment of a url with no path stays in the fragment
        assertEquals("http://h.com/#a/b", Url.assemble(new Url("http://h.com#a/b")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsPortBelowMinusOne() {
        // -5 is below -1, so parsing must throw IllegalArgumentException.
        new Url("http://h.com:-5/a");
    }

    @Test
    public void resolvesReferences() {
        String base = "http://h.com/a/b/c.html?x=1";
        assertEquals("http://h.com/a/d.html", Url.resolve(base, "../d.html"));
        // A query-only reference drops the file name and the base query, while a fragment-only one
        // keeps both.
        assertEquals("http://h.com/a/b/?y=2", Url.resolve(base, "?y=2"));
        assertEquals("http://h.com/a/b/c.html?x=1#f", Url.resolve(base, "#f"));
        assertEquals(base, Url.resolve(base, ""));
        // A base with no scheme still resolves to an http address.
        assertEquals("http://h.com/z", Url.resolve("h.com/a", "/z"));
    }

    @Test
    public void decodes() throws Exception {
        assertEquals("a b c\u4f60", Url.decode("a%20b+c%E4%BD%A0", "UTF-8"));
        // A truncated escape and a non-hex escape must both throw IllegalArgumentException.
        String[] bad = {"ab%2", "ab%zz"};
        for (int i = 0; i < bad.length; i++) {
            try {
                Url.decode(bad[i], "UTF-8");
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void encodesWithSafeSet() {
        // The expected string fixes which characters are kept and the exact hex case of each
        // escape.
        assertEquals("a+b/c%0A%e4%bd%a0%7e", Url.encode("a b/c\n\u4f60~", "/"));
    }

    @Test
    public void tellsMobileHost() {
        assertTrue(Url.isMobileHost("m.x.com"));
        assertTrue(Url.isMobileHost("3g.x.com"));
        assertFalse(Url.isMobileHost("www.x.com"));
    }

    @Test
    public void buildsDownloadLink() {
        // Fields: title, address, "", decoded file name without the query, a fixed marker and "".
        assertArrayEquals(new String[]{"t", "http://h.com/d/f%20g.jar?x=1", "", "f g.jar", "down:lnk", ""},
                Url.downloadLink("t", "http://h.com/d/f%20g.jar?x=1"));
        String url = "http://h.com/get?filename=n%E4%BD%A0.jar/x";
        // An explicit name wins over the header; next the header's unquoted name, then the decoded
        // filename query parameter cut at '/'.
        assertEquals("app", Url.buildDownloadLink("t", url, "jar", "app", "inline; filename=c.zip", "w")[3]);
        assertEquals("a b.jar", Url.buildDownloadLink("t", url, "jar", "", "attachment; filename=\"a b.jar\";size=3", "w")[3]);
        assertEquals("n\u4f60.jar", Url.buildDownloadLink("t", url, "jar", "", "", "w")[3]);
        // An address with no path gives the default name.
        assertEquals(FileUtil.defaultFileName(), Url.downloadLink("t", "h.com")[3]);
    }

    @Test
    public void expandsVariables() {
        Hashtable table = new Hashtable();
        table.put("HOME", "/h");
        table.put("a", "1");
        // A name ends at the first non-letter-or-digit, and an unknown variable such as $nope is
        // removed.
        assertEquals("x 1-/h/y .", Url.expandVariables("x $a-$(env:HOME)/y $nope.", table));
    }

    @Test
    public void splitsHostAndPath() {
        // The scheme and an empty port are dropped; the path keeps its query, a bare query stands
        // in as the path, and no path gives "/".
        assertArrayEquals(new String[]{"h.com", "/p?q"}, Url.splitHostPath("https://h.com:/p?q"));
        assertArrayEquals(new String[]{"h.com", "?q"}, Url.splitHostPath("h.com?q"));
        assertArrayEquals(new String[]{"h.com", "/"}, Url.splitHostPath("h.com"));
    }

    @Test
    public void tellsNonImage() {
        assertFalse(Url.isNotImage("img"));
        assertTrue(Url.isNotImage("jar"));
    }

    @Test
    public void reportsClassToMultiME() {
        // Any first use of Url is expected to have recorded "bg".
        Url.isNotImage("img");
        assertTrue(MultiME.loaded.contains("bg"));
        int before = MultiME.loaded.size();
        // Together these two calls must add exactly one more "bg" entry.
        Url.staticClinitSuperClone();
        Url.staticSuperCleaningRoutine();
        assertEquals(before + 1, MultiME.loaded.size());
        assertEquals("bg", MultiME.loaded.lastElement());
    }
}
