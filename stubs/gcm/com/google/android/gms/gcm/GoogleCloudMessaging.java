/*
 * Stands in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, not
 * served). A plain stand-in with no network: register hands back a registration id made on this
 * device, the same one for the same sender ids for as long as the process runs.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Map<String, String> registrations = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IOException("MISSING_SENDER");
        String key = String.join(",", senderIds);
        String id = registrations.get(key);
        if (id == null) {
            id = "APA91" + UUID.randomUUID().toString().replace("-", "");
            registrations.put(key, id);
        }
        return id;
    }
}
