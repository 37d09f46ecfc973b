/*
 * Drives HelpActivity under Robolectric and checks three things: it opens on the help index from
 * the app's assets, the index links to the rules page, and the back and forward buttons and the
 * system back key follow the WebView history. The test pushes each loaded URL into the shadow's
 * history itself, so the buttons have entries to walk.
 */
package symeto.awale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Runs the main looper for 500 ms of fake time, so whatever the activity has posted in that
     * span runs before the next assertion on the buttons.
     */
    static void wait500() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void helpPagesWithBackAndForward() throws Exception {
        // setup() takes the activity through create, start and resume, so the start page has
        // already been requested.
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webView1);
        ShadowWebView engine = shadowOf(web);
        String first = engine.getLastLoadedUrl();
        assertEquals("file:///android_asset/help/index.html", first);
        // Reads the raw asset to prove the page holds the link that the test follows below.
        try (InputStream page = a.getAssets().open("help/index.html")) {
            assertTrue(new String(page.readAllBytes()).contains("href=\"rules.html\""));
        }
        // Only one entry is in the history, so there is nothing to go back to yet.
        engine.pushEntryToHistory(first);
        View back = a.findViewById(R.id.button_last), forward = a.findViewById(R.id.button_forward);
        wait500();
        assertFalse(back.isEnabled());

        // a link is followed in this view, so it enters the history
        String link = "file:///android_asset/help/rules.html";
        // A false return means the WebView loads the link itself instead of the client handling it
        // elsewhere. The anonymous request supplies only what the client may read, and its headers
        // are null.
        assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }));
        // Both the load and the history entry that the WebView would make on its own are done here
        // by hand.
        web.loadUrl(link);
        engine.pushEntryToHistory(link);
        wait500();
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // Back returns to the first page and leaves an entry ahead, so forward becomes enabled.
        back.performClick();
        wait500();
        assertEquals(first, web.getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        wait500();
        assertEquals(link, web.getUrl());

        a.onBackPressed(); // walks the history first
        assertFalse(a.isFinishing());
        assertEquals(first, web.getUrl());
        // With no earlier page left, the back key finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
