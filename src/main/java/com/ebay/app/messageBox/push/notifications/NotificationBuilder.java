/*
 * Turns stored message-box notification records into the parts of Android notifications:
 * bold-username text lines, group big-text or inbox styles, wearable extenders with an optional
 * inline reply action, and large-icon or background bitmaps. New push data enters through
 * parseNotifications, which adds a record to the notification store and returns the whole stored
 * list. Callers then pass that list to the group methods (countMessages, buildGroupStyle,
 * buildGroupText, getGroupPhoto, getGroupPhotoOrFallback) and pass each record to
 * buildNotification. Message lines go through formatLine, which swaps link-pattern messages for
 * the localized photo label. Bitmaps come from the injected image loader and are requested only
 * for non-empty URLs.
 */
package com.ebay.app.messageBox.push.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.ebay.app.R;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationImageLoader;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.messageBox.MBNotificationStore;
import com.ebay.app.messageBox.chat.MessageLinkFilter;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.models.MBNotification;
import com.ebay.app.messageBox.models.MBNotificationList;
import com.ebay.app.messageBox.models.MessageData;
import com.ebay.app.userAccount.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder {
    /**
     * Notification factory
     */
    private final NotificationCompatFactory styleFactory;

    /**
     * Message Box notification store
     */
    private final MBNotificationStore messageBoxManager;

    /**
     * Bitmap helper
     */
    private final NotificationImageLoader pushHelper;

    /**
     * Intent factory
     */
    private final NotificationIntents intentFactory;

    /**
     * Context helper
     */
    private final ResourceProvider contextProvider;

    /**
     * Wires the concrete collaborators and uses the application instance as the resource provider;
     * the protected constructor lets callers supply substitutes instead.
     */
    public NotificationBuilder() {
        this(new NotificationCompatFactory(), new MBNotificationStore(), new NotificationImageLoader(), new NotificationIntents(), AppInstance.getInstance());
    }

    protected NotificationBuilder(NotificationCompatFactory styleFactory, MBNotificationStore messageBoxManager, NotificationImageLoader pushHelper, NotificationIntents intentFactory, ResourceProvider contextProvider) {
        this.styleFactory = styleFactory;
        this.messageBoxManager = messageBoxManager;
        this.pushHelper = pushHelper;
        this.intentFactory = intentFactory;
        this.contextProvider = contextProvider;
    }

    /**
     * The record's photo is loaded through loadRoundedBitmap and becomes the wearable background,
     * or null when the URL is null or empty. The reply action is added only when the message-box
     * config enables attachments; otherwise the extender carries just the background.
     */
    public NotificationCompat.Extender buildNotification(Context context, MBNotification mbNotification) {
        Bitmap profile = loadRoundedBitmap(mbNotification.mPhotoUrl);
        NotificationCompat.WearableExtender style = styleFactory.createBigTextStyle().setBackground(profile);
        if (MessageBoxConfig.fromAppConfig().isShowAttachments()) {
            String replyLabel = context.getString(R.string.conversation_reply);
            String[] replyChoices = context.getResources().getStringArray(R.array.conversation_reply_choices);
            // The broadcast's request code is derived from the conversation id, so each
            // conversation gets its own reply intent rather than sharing one.
            PendingIntent replyPendingIntent = intentFactory.createReplyPendingIntent(context, mbNotification);
            // Typed or chosen replies are stored under the key remote_reply, so whatever reads the
            // reply result must use that same key.
            RemoteInput remoteInput = new RemoteInput.Builder(
                    "remote_reply").setLabel(replyLabel).setChoices(replyChoices).build();
            style.addAction(new NotificationCompat.Action.Builder(
                    R.drawable.ic_full_reply, context.getString(R.string.conversation_reply), replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .build());
        }
        return style;
    }

    /**
     * Produces one formatted line per message, each followed by a newline, so the result ends with
     * a trailing newline and an empty message list gives empty text. For example, user ann with
     * messages hi and ok gives a bold ann before hi, a newline, a bold ann before ok, and a final
     * newline.
     */
    public static Spanned buildMessageText(MBNotification notification) {
        String name = notification.mUsername;
        SpannableStringBuilder spm = new SpannableStringBuilder();
        for (String message : notification.mMessages) {
            spm.append(formatLine(name, message));
            spm.append("\n");
        }
        return spm;
    }

    /**
     * Used where the username is shown separately, so link-pattern messages become the plain photo
     * label and all other text is returned unchanged, with no bolding.
     */
    static String describeMessage(String message) {
        if (MessageLinkFilter.INSTANCE.matchesLinkPattern(message)) {
            return AppInstance.getInstance().getResources().getString(R.string.Photo);
        }
        return message;
    }

    /**
     * Picks one of three layouts. When the total message count is exactly 1, it uses a big-text
     * style holding the first record's count-and-first-message summary. Otherwise it uses an inbox
     * style: a single record gets one line per message, and several records get one summary line
     * each. For example, records with 3 and 1 messages give a count of 4 and two plural summary
     * lines.
     */
    public NotificationCompat.Style buildGroupStyle(List<MBNotification> existingNotifications) {
        NotificationCompat.Style style;
        if (countMessages(existingNotifications)==1) {
            MBNotification notification = existingNotifications.get(0);
            style = styleFactory.createAction().bigText(buildSingleText(notification));
        } else {
            NotificationCompat.InboxStyle bigStyle = styleFactory.createBigPictureStyle();
            // A total other than 1 with a single record means that record holds several messages,
            // or none, in which case no lines are added.
            if (existingNotifications.size()==1) {
                MBNotification notification = existingNotifications.get(0);
                for (String message : notification.mMessages) {
                    bigStyle.addLine(formatLine(notification.mUsername, message));
                }
            } else {
                for (MBNotification notification : existingNotifications) {
                    bigStyle.addLine(buildSummaryText(notification.mUsername, notification.mMessages.toArray(new String[notification.mMessages.size()])));
                }
            }
            // The inbox summary line shows the signed-in user's email, whichever branch filled the
            // lines.
            bigStyle.setSummaryText(UserAccountManager.getInstance().getUserEmail());

            style = bigStyle;
        }
        return style;
    }

    /**
     * Precondition: the record must hold at least one message, because buildSummaryText reads the
     * first array element.
     */
    private Spanned buildSingleText(MBNotification notification) {
        return buildSummaryText(notification.mUsername, notification.mMessages.toArray(new String[notification.mMessages.size()]));
    }

    /**
     * Build message text from the message count and the first message
     * @param username Username to prepend to message
     * @param messages Messages to display
     * @return Text to display on notification
     */
    private Spanned buildSummaryText(String username, String... messages) {
        // The count is used both to pick the plural form and as the first format argument, and the
        // first message is the second argument. For example, 3 messages starting with hello use
        // the plural form for 3, formatted with 3 and hello.
        String text = AppInstance.getInstance().getResources().getQuantityString(R.plurals.message_box_notification_messages, messages.length, messages.length, messages[0]);
        return formatLine(username, text);
    }

    /**
     * Build a line of text with the username bolded; photo messages are shown as the photo label
     * @param username Username to format for
     * @param text Text to format
     * @return HTML formatted message with the username bolded
     */
    private static Spanned formatLine(String username, String text) {
        // Both branches wrap the result in the same bold-name template. A null username becomes an
        // empty string, so the line then starts with an empty bold tag and a space before the
        // text.
        if (MessageLinkFilter.INSTANCE.matchesLinkPattern(text)) {
            text = AppInstance.getInstance().getResources().getString(R.string.Photo);
            return android.text.Html.fromHtml(String.format("<strong>%s</strong> %s", username == null ? "" : username, text));
        }
        return android.text.Html.fromHtml(String.format("<strong>%s</strong> %s", username == null ? "" : username, text));
    }

    /**
     * Counts up the total number of messages contained within a list of notifications, for group rendering
     * @param list Source list
     * @return Total message count
     */
    public int countMessages(List<MBNotification> list) {
        // Sums the message list sizes of all records; an empty list gives 0.
        int count = 0;
        for(MBNotification notification : list) {
            count += notification.mMessages.size();
        }
        return count;
    }

    /**
     * Several records, or none, give a comma-joined list of the non-empty usernames, for example
     * ann, an empty name and bob give ann, bob. A single record gives either the photo label or
     * its summary line.
     */
    public Spanned buildGroupText(List<MBNotification> existingNotifications) {
        if (!(existingNotifications.size()==1)) {
            List<String> notificationsText = new ArrayList<>();
            for(MBNotification notification : existingNotifications) {
                if (notification.mUsername!=null && !notification.mUsername.isEmpty()) {
                    notificationsText.add(notification.mUsername);
                }
            }
            return new SpannableString(android.text.TextUtils.join(", " , notificationsText));
        }
        MBNotification mbNotification = existingNotifications.get(0);
        if (mbNotification==null) {
            return new SpannableString("");
        }
        List<String> messages = mbNotification.mMessages;
        boolean photoMessageBoxNotification = false;

        // Only a null list or a null first entry is skipped here; the list is otherwise expected
        // to hold at least one message, because get(0) is called on it.
        if (mbNotification!=null && messages!=null && messages.get(0)!=null) {
            String messageZero = messages.get(0);
            photoMessageBoxNotification = MessageLinkFilter.INSTANCE.matchesLinkPattern(messageZero);
        }
        if (photoMessageBoxNotification) {
            return new SpannableString(AppInstance.getInstance().getResources().getString(R.string.Photo));
        }
        return buildSingleText(mbNotification);
    }

    /**
     * Null or empty card text becomes an empty string. Otherwise emoji aliases are turned into
     * Unicode characters by EmojiParser, so text such as :smile: Bike becomes the smile character
     * followed by Bike. The count then selects the plural form and is the first format argument,
     * with the card text as the second.
     */
    public String formatMessageText(int count, String cardText) {
        if (TextUtils.isEmpty(cardText)){
            cardText = "";
        } else {
            cardText = com.vdurmont.emoji.EmojiParser.parseToUnicode(cardText);
        }
        return contextProvider.getQuantityString(R.plurals.message_box_notification_messages, count, count, cardText);
    }

    /**
     * Builds a record from the push data and lets the store append it. The store's returned list
     * is what the caller renders, so it includes earlier records as well as the new one. The
     * result is null when the store returns null.
     */
    public List<MBNotification> parseNotifications(MessageData messageData) {
        MBNotification latestMessage = new MBNotification(messageData.getConversationId(), messageData.getAdImageUrl(), messageData.getUsername(), messageData.getMessageText(), messageData.getAdId(), messageData.getAdTitle());
        MBNotificationList storedNotifications = messageBoxManager.addNotification(latestMessage);
        List<MBNotification> existingNotifications = null;
        if (storedNotifications != null) {
            existingNotifications = storedNotifications.notifications;
        }
        return existingNotifications;
    }

    /**
     * Reads the store without changing it and maps a null store result to null, as
     * parseNotifications does.
     */
    public List<MBNotification> getStoredNotifications() {
        MBNotificationList storedNotifications = messageBoxManager.getNotifications();
        List<MBNotification> mbNotifications = null;
        if (storedNotifications != null) {
            mbNotifications = storedNotifications.notifications;
        }
        return mbNotifications;
    }

    /**
     * Goes through the given list of notifications and determines if they all share the same photo URL.
     * @param list List of notifications to process
     * @return the shared photo, if all notifications have the same photo URL, null otherwise.
     */
    public Bitmap getGroupPhoto(List<MBNotification> list) {
        // Precondition: the list must be non-empty, since the first record's URL is the one the
        // others must match.
        String photo = list.get(0).mPhotoUrl;

        // If first URL is empty, we can't match any others
        if (TextUtils.isEmpty(photo)) {
            return null;
        }

        //If any do not match then we need null for all
        for (MBNotification notification : list) {
            if (!photo.equals(notification.mPhotoUrl)) {
                return null;
            }
        }

        // The shared URL goes through loadBitmap, which asks the loader for a circular bitmap.
        return loadBitmap(photo);
    }

    /**
     * Uses the same matching rule as getGroupPhoto, but an empty first URL or any mismatch gives a
     * one-pixel accent-colored bitmap instead of null. A shared URL is loaded through
     * loadRoundedBitmap.
     */
    public Bitmap getGroupPhotoOrFallback(List<MBNotification> list) {
        String photo = list.get(0).mPhotoUrl;

        // If first URL is empty, we can't match any others
        if (TextUtils.isEmpty(photo)) {
            return createAccentBitmap();
        }

        //If any do not match, then we use the accent color
        for (MBNotification notification : list) {
            if (!photo.equals(notification.mPhotoUrl)) {
                return createAccentBitmap();
            }
        }

        return loadRoundedBitmap(photo);
    }

    /**
     * Builds a 1x1 ARGB_8888 bitmap filled entirely with the notification accent color, giving a
     * plain colored image to use when no shared photo exists.
     */
    private Bitmap createAccentBitmap() {
        int accent = AppInstance.getInstance().getResources().getColor(R.color.notification_accent);
        Bitmap icon = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
        icon.eraseColor(accent);
        return icon;
    }

    /**
     * Null or empty URLs return null without touching the loader; any other URL is passed to the
     * loader's circular-bitmap method.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap profile = null;
        if (url != null && !url.isEmpty()) {
            profile = pushHelper.loadCircularBitmap(url);
        }
        return profile;
    }

    /**
     * Null or empty URLs return null; any other URL is passed to the loader's plain loadBitmap
     * method, unlike loadBitmap above, which requests a circular bitmap.
     */
    public Bitmap loadRoundedBitmap(String url) {
        Bitmap profile = null;
        if (url != null && !url.isEmpty()) {
            profile = pushHelper.loadBitmap(url);
        }
        return profile;
    }
}
