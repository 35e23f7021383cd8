package in.scroll.android.gcm;

/** Keys of the extras that a notification's tap intent carries to MainActivity. */
public final class NotificationExtras {
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_URL = "url";

    private NotificationExtras() {
    }
}
