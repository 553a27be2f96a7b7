/*
 * Sends a user's reply to an ad, either as a message-box conversation or as an email, and reports
 * the outcome asynchronously to registered ReplyToAdListener objects. sendReply takes a
 * ReplyToAdData, records an attempt in analytics, chooses between the direct builder path and the
 * reply-template path, enqueues the API call, and saves the name and email in the user store. The
 * listener set is shared by every request, so each registered listener hears the result of every
 * reply sent through the singleton. The class also builds multipart bodies for attachment upload
 * and deletes local attachment files.
 */
package com.ebay.app.contactPoster;

import android.content.res.Resources;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.contactPoster.models.ContactPosterReplyBuilder;
import com.ebay.app.contactPoster.models.RawReplyToAdConversation;
import com.ebay.app.contactPoster.models.RawReplyToAdEmail;
import com.ebay.app.contactPoster.models.ReplyTemplate;
import com.ebay.app.contactPoster.models.raw.ReplyToAdData;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.search.models.MetaDataOption;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.ReplyToAdResponse;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ContactPosterRepository {

    /**
     * Called when an enqueued reply call completes. onReplySent gets null for conversation replies
     * and the server response for email replies, and onError always gets the source label
     * "EmailCallback".
     */
    public interface ReplyToAdListener {
        void onReplySent(ReplyToAdResponse response);

        void onError(ApiError error, String source);
    }

    private static ContactPosterRepository instance;

    private MessageBoxConfig messageBoxManager;
    private final Set<ReplyToAdListener> listeners;
    private ApiService apiService;
    private AnalyticsBuilder tracker;
    private UserAccountManager userSession;

    private ContactPosterRepository() {
        this(ApiRepositoryImpl.getDefault(), MessageBoxConfig.fromAppConfig(), UserAccountManager.getInstance(), new AnalyticsBuilder());
    }

    /**
     * Package-private so the API, config, user session and analytics can be injected; the private
     * constructor wires in the app-wide defaults.
     */
    ContactPosterRepository(ApiService apiService, MessageBoxConfig adManager, UserAccountManager userSession, AnalyticsBuilder tracker) {
        this.apiService = apiService;
        this.messageBoxManager = adManager;
        listeners = new HashSet<ReplyToAdListener>();
        this.tracker = tracker;
        this.userSession = userSession;
    }

    public static synchronized ContactPosterRepository getInstance() {
        if (instance == null) {
            instance = new ContactPosterRepository();
        }
        return instance;
    }

    /**
     * Guarded by the listeners lock. Adding the same listener twice keeps one entry, so it is
     * called once per result.
     */
    public void addListener(ReplyToAdListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ReplyToAdListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The template path is taken only when the data asks for a template and chat is not allowed;
     * otherwise the reply is built directly from the fields. On the template path nothing is sent
     * when the data carries no template, but the user store is still updated.
     */
    public void sendReply(ReplyToAdData data) {
        String name = data.getName();
        String email = data.getEmail();
        String body = data.getMessage();
        String phoneNumber = data.getPhone();
        String attachmentId = data.getAttachmentId();
        String attachmentName = data.getFileName();
        Ad ad = data.getAd();
        String channelId = data.getChannelId();
        boolean isBCInterestedInCopyReqd = data.shouldSendCopy();
        boolean isNamePhoneRequired = data.isNamePhoneRequired();
        boolean useReplyTemplate = data.shouldUseReplyTemplate();

        // Tracking happens before any request, so an attempt is counted even when no call is sent.
        // The label records only whether an attachment name is present.
        tracker.setPageName("R2SEmail")
                .setAd(ad).setLabel(AnalyticsParams.buildAttachmentParams(attachmentName != null))
                .trackSecondaryAction("R2SEmailAttempt");

        if (!useReplyTemplate || messageBoxManager.isChatAllowed()) {
            // Appends the contact details to the message. For example, body "Hello" becomes
            // "Hello", a newline, the Name label, ": ", the name, a newline, the PhoneNumber
            // label, ": " and the phone number.
            if (isNamePhoneRequired) {
                Resources resources = AppInstance.getInstance().getResources();
                body = body + "\n" +
                        resources.getString(R.string.Name) + ": " + name + "\n" +
                        resources.getString(R.string.PhoneNumber) + ": " + phoneNumber;
            }

            ContactPosterReplyBuilder chatBuilder = new ContactPosterReplyBuilder(ad.getId())
                    .setEmailAddress(email)
                    .setPhone(phoneNumber)
                    .setName(name)
                    .setMessageBody(body)
                    .setSendCopy(isBCInterestedInCopyReqd);

            if (attachmentId != null) {
                chatBuilder.setAttachmentId(attachmentId);
            }
            // Read from MessageBoxConfig.fromAppConfig() rather than the injected
            // messageBoxManager. With chat allowed, the reply joins the ad's existing conversation
            // when there is one; otherwise a null conversation id is sent.
            if (MessageBoxConfig.fromAppConfig().isChatAllowed()) {
                Conversation conversation = ConversationRepositoryImpl.getInstance().getConversationForAd(ad);
                chatBuilder.setConversationId(conversation != null ? conversation.getConversationId() : null);
                sendConversationReply(chatBuilder.buildReplyToAdConversation());
            } else {
                sendEmailReply(chatBuilder.buildReplyToEmail(), isBCInterestedInCopyReqd, channelId);
            }
        } else {
            ReplyTemplate replyTemplate = data.getTemplateData();
            if (replyTemplate != null) {
                MetaDataOption nameMDO = replyTemplate.getUsername();
                MetaDataOption emailMDO = replyTemplate.getReplyFromEmail();
                MetaDataOption messageMDO = replyTemplate.getReplyMessage();
                MetaDataOption phoneMDO = replyTemplate.getPhone();

                // Each field the template defines is overwritten in place with the user's value,
                // so the ReplyTemplate object from the data carries these values afterwards.
                // Fields the template lacks are skipped.
                if (nameMDO != null) {
                    nameMDO.stringValue = name;
                }
                if (emailMDO != null) {
                    emailMDO.stringValue = email;
                }
                if (messageMDO != null) {
                    messageMDO.stringValue = body;
                }
                if (phoneMDO != null) {
                    phoneMDO.stringValue = phoneNumber;
                }

                RawReplyToAdEmail replyToAdEmail = null;
                // The two branches differ only in whether the attachment id is set on the builder.
                if (attachmentId != null) {
                    ContactPosterReplyBuilder templateBuilder = new ContactPosterReplyBuilder(ad.getId())
                            .setTemplate(replyTemplate)
                            .setAttachmentId(attachmentId);
                    replyToAdEmail = templateBuilder.buildReplyToEmail();
                } else {
                    ContactPosterReplyBuilder templateBuilder = new ContactPosterReplyBuilder(ad.getId())
                            .setTemplate(replyTemplate);
                    replyToAdEmail = templateBuilder.buildReplyToEmail();
                }
                sendEmailReply(replyToAdEmail, isBCInterestedInCopyReqd, channelId);
            }
        }

        // Runs right after the calls are enqueued, so the name and email are saved whether or not
        // the reply later succeeds.
        userSession.getUserStore().setEmailAddress(email);
        userSession.getUserStore().setDisplayName(name);
    }

    /**
     * A successful conversation call carries no body, so listeners receive null as the response.
     */
    private void sendConversationReply(RawReplyToAdConversation ad) {
        apiService.replyToAdConversation(ad).enqueue(new SimpleApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleConversationSent((Void) o);
            }

            public void handleConversationSent(Void response) {
                for (ReplyToAdListener listener : listeners) {
                    listener.onReplySent(null);
                }
            }

            @Override
            public void onFail(ApiError error) {
                for (ReplyToAdListener listener : listeners) {
                    listener.onError(error, "EmailCallback");
                }
            }
        });
    }

    /**
     * A false copy flag is passed as null rather than Boolean.FALSE, so only true is ever sent as
     * a value. The response is cast to ReplyToAdResponse and handed to every listener.
     */
    void sendEmailReply(RawReplyToAdEmail ad, boolean bcInterestedInCopy, String channelId) {
        apiService.replyToAdByEmail(ad, bcInterestedInCopy ? true : null, channelId).enqueue(new SimpleApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleEmailResponse((ReplyToAdResponse) o);
            }

            public void handleEmailResponse(ReplyToAdResponse response) {
                for (ReplyToAdListener listener : listeners) {
                    listener.onReplySent(response);
                }
            }

            @Override
            public void onFail(ApiError error) {
                for (ReplyToAdListener listener : listeners) {
                    listener.onError(error, "EmailCallback");
                }
            }

        });
    }

    /**
     * Wraps the file at filePath as a single multipart form part named "file". Its MIME type comes
     * from the filename, not from the file contents.
     */
    public RequestBody createAttachmentBody(String filename, String filePath) {
        File file = new File(filePath);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",
                        filename,
                        RequestBody.create(MediaType.parse(MiscUtils.getMimeType(filename)), file))
                .build();
        return requestBody;
    }

    /**
     * Looks in the app's files directory under "attachments" for an entry named exactly
     * attachmentId and deletes the first match. A null id, a missing directory or an unreadable
     * listing deletes nothing.
     */
    public void deleteAttachment(String attachmentId) {
        if (attachmentId != null) {
            File attachments = new File(AppInstance.getInstance().getFilesDir() + File.separator + "attachments");
            File delete = null;
            if (attachments.exists() && attachments.isDirectory()) {
                File[] files = attachments.listFiles();
                if (files != null) {
                    for (File listing : files) {
                        if (listing != null) {
                            if (attachmentId.equals(listing.getName())) {
                                delete = listing;
                                break;
                            }
                        }
                    }
                    if (delete != null) {
                        delete.delete();
                    }
                }
            }
        }
    }
}
