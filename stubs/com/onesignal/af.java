package com.onesignal;

import org.json.JSONObject;

/** Stand-in for the push SDK's received notification (its shrunk name is kept): c.f is the push's data. */
public class af {
    public final Payload c;

    af(JSONObject data) {
        c = new Payload(data);
    }

    public static class Payload {
        public final JSONObject f;

        Payload(JSONObject data) {
            f = data;
        }
    }
}
