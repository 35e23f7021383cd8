/*
 * Starts MainActivity under Robolectric with an intent carrying a url extra, then hands the same
 * instance a second intent, checking after each step that the activity's WebView last loaded that
 * intent's url.
 */
package in.scroll.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.scroll.android.gcm.NotificationExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent withUrl(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(NotificationExtras.EXTRA_URL, url);
    }

    @Test
    public void opensTheUrlOfTheStartingIntentThenOfEachNewOne() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, withUrl("https://example.org/a")).setup();
        // MainActivity makes a bare WebView its whole content view, so that view is the first
        // child of the android.R.id.content frame.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());

        // newIntent reaches onNewIntent on the same instance, so the WebView fetched above should
        // now have loaded the second url.
        controller.newIntent(withUrl("https://example.org/b"));
        assertEquals("https://example.org/b", shadowOf(webView).getLastLoadedUrl());
    }
}
