/*
 * Prints a sample run of Url: a resolved relative link, parsed host and path with the rebuilt
 * address, an encode/decode round trip, and the download-link fields.
 */
package example;

import java.util.Arrays;

import unnamed.Url;

public class UrlExample {

    public static void main(String[] args) throws Exception {
        System.out.println(Url.resolve("http://m.example.com/news/today.html", "../sport/index.html?team=a b"));
        Url url = new Url("http://m.example.com/a b/c.html?q=1", true);
        System.out.println(url.host + " " + url.path + " " + Url.assemble(url));
        String encoded = Url.encode("caf\u00e9 & tea", "");
        System.out.println(encoded + " -> " + Url.decode(encoded, "UTF-8"));
        // Prints all six fields; the tests expect the decoded last path segment, without the
        // query, at index 3.
        System.out.println(Arrays.toString(Url.downloadLink("Game", "http://m.example.com/files/game%20one.jar?v=2")));
    }
}
