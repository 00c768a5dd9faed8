// Stand-in for Azure Notification Hubs' installation template (see NotificationHub here).
package com.microsoft.windowsazure.messaging.notificationhubs;

public final class InstallationTemplate {
    private String body;

    public void setBody(String body) {
        this.body = body;
    }
}
