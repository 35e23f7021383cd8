package in.scroll.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import in.scroll.android.gcm.NotificationExtras;

/**
 * Shows the article whose url a tapped notification carries; started from the launcher, with no
 * url, it shows the empty view.
 */
public class MainActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        openUrl(getIntent());
    }

    /** A tap while this activity is on top (SINGLE_TOP) arrives here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openUrl(intent);
    }

    private void openUrl(Intent intent) {
        String url = intent.getStringExtra(NotificationExtras.EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
