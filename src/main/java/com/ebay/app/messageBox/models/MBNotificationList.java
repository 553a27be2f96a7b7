package com.ebay.app.messageBox.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat notifications not yet read, the most recent conversation first.
 */
@Root(name = "notifications", strict = false)
public class MBNotificationList {

    @ElementList(inline = true, entry = "notification", required = false)
    public List<MBNotification> notifications = new ArrayList<>();
}
