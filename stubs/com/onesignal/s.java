package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK's notification extender service (its shrunk name is kept), which no
 * registry serves. Started with a push, it hands the push's data to the app's a(af), then stops.
 */
public abstract class s extends Service {
    /** The Intent extra holding the push's data as JSON text; a push without it has null data. */
    public static final String EXTRA_DATA = "data";

    protected abstract boolean a(af notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String data = intent.getStringExtra(EXTRA_DATA);
            a(new af(data == null ? null : new JSONObject(data)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
