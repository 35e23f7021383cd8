/*
 * Feeds made-up pushes to the OneSignal GcmBroadcastReceiver, runs the
 * NotificationExtenderBareBonesExample service it asks to start, then inspects the shadow
 * notification manager. A local HTTP server serves the launcher PNG as each article's image_wide
 * url and counts requests, so tests can see whether the image was fetched. One test checks the
 * posted notification's fields and its tap intent; the other sends pushes the extender's guards
 * reject and expects no notification and no fetch.
 */
package in.scroll.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.GcmBroadcastReceiver;
import com.sun.net.httpserver.HttpServer;

import in.scroll.android.MainActivity;
import in.scroll.android.R;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderBareBonesExampleTest {
    private HttpServer server;
    /**
     * Counts requests for the image; JUnit builds a fresh instance for each test, so each test
     * starts at zero.
     */
    private final AtomicInteger fetched = new AtomicInteger();
    /** Push ids stay unique, as the push SDK drops a push whose id it has seen. */
    private static final AtomicInteger pushes = new AtomicInteger();
    private String image;

    /** Hands the push SDK a push whose data is given (null: none); it starts the extender. */
    private static ShadowNotificationManager push(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // putOpt leaves "a" out when data is null, which is how push(null) sends a push carrying
        // no data.
        JSONObject custom = new JSONObject().put("i", "push-" + pushes.incrementAndGet()).putOpt("a", data);
        // A high priority ("pri") push has the SDK start the extender as a service, not as a job.
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("custom", custom.toString()).putExtra("pri", "10"));
        // Makes AsyncTasks run inline on this thread, so background work the extender starts
        // through them finishes before startCommand returns and the asserts below see its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent extender = shadowOf(app).getNextStartedService();
        // Builds the extender with the receiver's service intent and delivers that intent once, as
        // the system would after the start request.
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, extender).create().startCommand(0, 1);
        // The push SDK catches and logs what the extender throws.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").isEmpty());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static JSONObject message(JSONObject message) throws Exception {
        // The article goes in as a JSON string under "message"; an article sent unwrapped is one
        // of the pushes that post nothing.
        return new JSONObject().put("message", message.toString());
    }

    /** An article push's message; a null url leaves "url" out. */
    private JSONObject article(String url) throws Exception {
        // JSONObject.put with a null value removes the key, which is how a null url is left out.
        return new JSONObject().put("title", "Title").put("description", "Text").put("url", url)
                .put("image_wide", image);
    }

    /** Serves a small PNG on this machine as the push's image_wide. */
    @Before
    public void serveImage() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 has the system pick a free port, which is read back below to build the image url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wide.png", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        image = "http://127.0.0.1:" + server.getAddress().getPort() + "/wide.png";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheRichNotificationWithTheFetchedImage() throws Exception {
        ShadowNotificationManager manager = push(message(article("https://example.org/a")));

        // Exactly one request reached the server, so the image was fetched once for this push.
        assertEquals(1, fetched.get());
        Notification notification = manager.getNotification(1);
        assertEquals("channel_main", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals(R.layout.custom_notification, notification.bigContentView.getLayoutId());

        // getSavedIntent gives the intent wrapped by the PendingIntent, so its target and extras
        // can be checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://example.org/a", tap.getStringExtra(NotificationExtras.EXTRA_URL));
        assertEquals("Text", tap.getStringExtra(NotificationExtras.EXTRA_DESCRIPTION));
        assertTrue(tap.getBooleanExtra("push", false));
        assertTrue(tap.getBooleanExtra("notification", false));
    }

    @Test
    public void postsNothingForPushesTheGuardsTurnAway() throws Exception {
        assertEquals(0, push(null).size());
        assertEquals(0, push(article("https://example.org/a")).size());
        assertEquals(0, push(message(article("https://example.org/a").put("alert", "x"))).size());
        assertEquals(0, push(message(article(null))).size());
        assertEquals(0, fetched.get());

        JSONObject withoutImage = article("https://example.org/stored");
        withoutImage.remove("image_wide");
        assertEquals(0, push(message(withoutImage)).size());
        // The static url field holds this push's url though nothing was posted, so the url is
        // stored before the missing image turns the push away; being static, it persists across
        // pushes and tests.
        assertEquals("https://example.org/stored", NotificationExtenderBareBonesExample.url);
    }
}
