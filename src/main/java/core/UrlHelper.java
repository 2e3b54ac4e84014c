/*
 * Form-encodes text with UTF-8, as the configured database name shows.
 */
package core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlHelper {

    /**
     * URL-encodes the text (UTF-8), so that an instance key is safe in a file name.
     */
    public static String normalize(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
