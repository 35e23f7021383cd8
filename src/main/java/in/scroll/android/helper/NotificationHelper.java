package in.scroll.android.helper;

import android.content.Context;

/** The app's notification helper; the push extender makes one for each push it handles. */
public class NotificationHelper {

    public NotificationHelper(Context context) {
    }
}
