package in.scroll.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.s;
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
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderBareBonesExampleTest {
    private HttpServer server;
    private final AtomicInteger fetched = new AtomicInteger();
    private String image;

    /** Starts the extender as the push SDK does, with a push whose data is given (null: none). */
    private static ShadowNotificationManager push(JSONObject data) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NotificationExtenderBareBonesExample.class)
                .putExtra(s.EXTRA_DATA, data == null ? null : data.toString());
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static JSONObject message(JSONObject message) throws Exception {
        return new JSONObject().put("message", message.toString());
    }

    /** An article push's message; a null url leaves "url" out. */
    private JSONObject article(String url) throws Exception {
        return new JSONObject().put("title", "Title").put("description", "Text").put("url", url)
                .put("image_wide", image);
    }

    /** Serves a small PNG on this machine as the push's image_wide. */
    @Before
    public void serveImage() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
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

        assertEquals(1, fetched.get());
        Notification notification = manager.getNotification(1);
        assertEquals("channel_main", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals(R.layout.custom_notification, notification.bigContentView.getLayoutId());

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
        assertEquals("https://example.org/stored", NotificationExtenderBareBonesExample.url);
    }
}
