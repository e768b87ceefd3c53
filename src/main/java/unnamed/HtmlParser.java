/*
 * Turns HTML into styled text, splitting block elements by blank lines as in legacy mode.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;

public final class HtmlParser {
    public static Spanned toSpanned(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
