// Stand-in for Azure Notification Hubs (an outside push-registration service, not rebuilt here):
// it keeps the tags and templates the app registers, and registers them nowhere.
package com.microsoft.windowsazure.messaging.notificationhubs;

import android.app.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class NotificationHub {
    private static final Set<String> TAGS = new HashSet<>();
    private static final Map<String, InstallationTemplate> TEMPLATES = new HashMap<>();

    private NotificationHub() {
    }

    /**
     * Does nothing in this stub; Azure's start opens the named hub with the connection string.
     */
    public static void start(Application application, String hubName, String connectionString) {
    }

    public static boolean addTag(String tag) {
        return TAGS.add(tag);
    }

    public static void setTemplate(String name, InstallationTemplate template) {
        TEMPLATES.put(name, template);
    }
}
