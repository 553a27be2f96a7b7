/*
 * Converts between the XML notifications payload and the NotificationRegistration model in both
 * directions. fromPayload copies ids and parses the two type strings into enums. toPayload and
 * toAlternatePayload share buildPayload, which fills any field the registration leaves null from
 * the push provider or the signed-in user. The provider comes from the factory singleton unless
 * the package-private constructor supplies one.
 */
package com.ebay.app.common.notifications.mapping;

import android.annotation.SuppressLint;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.notifications.models.Notification;
import com.ebay.app.common.notifications.models.NotificationRegistration;
import com.ebay.app.common.notifications.payload.NotificationItemPayload;
import com.ebay.app.common.notifications.payload.NotificationsPayload;
import com.ebay.app.common.push.PushProviderFactory;
import com.ebay.app.userAccount.UserAccountManager;

public class NotificationMapper implements Mapper<NotificationRegistration, NotificationsPayload> {

    private PushProviderFactory.PushProvider pushProvider;

    @Override
    public NotificationRegistration mapFromRaw(NotificationsPayload raw) {
        return fromPayload(raw);
    }

    public NotificationMapper() {
        this(PushProviderFactory.Companion.getInstance().getPushProvider());
    }

    NotificationMapper(PushProviderFactory.PushProvider pushProvider) {
        this.pushProvider = pushProvider;
    }

    public NotificationRegistration fromPayload(NotificationsPayload payload) {
        NotificationRegistration registration = new NotificationRegistration();

        // A null payload yields an empty registration, with null ids and no notifications, rather
        // than failing.
        if (payload == null) {
            return registration;
        }

        registration.deviceId = payload.deviceId;
        registration.uuid = payload.uuid;

        for (NotificationItemPayload itemPayload : payload.notificationData) {
            Notification notification = new Notification();
            notification.id = itemPayload.id;
            notification.userId = itemPayload.userId;

            if (itemPayload.notificationType != null) {
                // An unrecognized type string maps to UNKNOWN, while a missing element leaves
                // notificationType null.
                notification.notificationType = Notification.NotificationType.fromString(itemPayload.notificationType.value);
            }

            if (itemPayload.notificationFeatureType != null) {
                // Unlike the type above, an unrecognized feature string yields null, not UNKNOWN,
                // so featureType ends up null in both cases.
                notification.featureType = Notification.Type.fromString(itemPayload.notificationFeatureType.value);
            }

            registration.notifications.add(notification);
        }

        return registration;
    }

    @SuppressLint({"HardwareIds"})
    public NotificationsPayload toPayload(NotificationRegistration registration) {
        return buildPayload(registration, false);
    }

    public NotificationsPayload toAlternatePayload(NotificationRegistration registration) {
        return buildPayload(registration, true);
    }

    private NotificationsPayload buildPayload(NotificationRegistration registration, boolean isAlternate) {
        // For an alternate payload the default device id is the provider name; otherwise it is the
        // current token.
        String deviceId = isAlternate ? pushProvider.getProviderName() : pushProvider.getToken();
        // The forced-token lookup gets the same isAlternate flag, so the two payload kinds differ
        // in both their deviceId and their pushService defaults.
        String pushService = pushProvider.getTokenForced(isAlternate);

        NotificationsPayload payload = new NotificationsPayload();
        // Each field prefers the registration's own value. For example, a registration with uuid
        // set but deviceId null keeps its uuid and takes deviceId from the provider.
        payload.uuid = registration.uuid != null ? registration.uuid : pushProvider.getDeviceId();
        payload.deviceId = registration.deviceId != null ? registration.deviceId : deviceId;
        payload.pushService = registration.pushService != null ? registration.pushService : pushService;

        addNotifications(registration, payload);
        return payload;
    }

    private void addNotifications(NotificationRegistration registration, NotificationsPayload payload) {
        if (!registration.notifications.isEmpty()) {
            for (Notification notification : registration.notifications) {
                NotificationItemPayload itemPayload = new NotificationItemPayload();
                itemPayload.id = notification.id;
                // Items with no user id are stamped with the signed-in user's id at mapping time.
                itemPayload.userId = notification.userId != null ? notification.userId : UserAccountManager.getInstance().getUserId();
                // A null featureType leaves the field null; UNKNOWN gives a PayloadValue holding null.
                // notificationType is not copied, so the item keeps its PUSH default.
                itemPayload.notificationFeatureType = notification.featureType != null ? new NotificationItemPayload.PayloadValue(notification.featureType.toString()) : null;

                payload.notificationData.add(itemPayload);
            }
        }
    }
}
