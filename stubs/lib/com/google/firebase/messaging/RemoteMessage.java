// Stand-in for Firebase Cloud Messaging's message type (an outside push service, not rebuilt
// here): the sender, the data payload and the optional notification part. Only the members the
// app calls, plus the Builder the push host (or a test) uses to make one.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    /**
     * Returns the Builder's to value in this stub; Firebase's Builder stores to as the recipient,
     * and getFrom reads a separate sender field.
     */
    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }

    /** Messages from this stand-in carry data only, no notification part. */
    public Notification getNotification() { return null; }

    public static final class Notification {
        private Notification() {
        }

        public String getBody() { return null; }
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) { this.to = to; }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() { return new RemoteMessage(to, data); }
    }
}
