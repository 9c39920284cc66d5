// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging). Built, as
// the real one, from the delivered Bundle: its string values are the data map, except the
// "google."/"gcm." keys and "from", "message_type", "collapse_key"; the priority is
// "google.delivered_priority" (else "google.priority"): "high" or "normal".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        // Built anew on every call; the library builds the map once and returns it again.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public int getPriority() {
        String p = bundle.getString("google.delivered_priority", bundle.getString("google.priority"));
        if ("high".equals(p)) return PRIORITY_HIGH;
        if ("normal".equals(p)) return PRIORITY_NORMAL;
        return PRIORITY_UNKNOWN;
    }
}
