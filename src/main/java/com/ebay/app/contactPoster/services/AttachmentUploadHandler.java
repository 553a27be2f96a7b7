/*
 * Uploads the attachment of each queued contact request, one at a time, and then sends the
 * matching reply through ContactPosterRepository. handleCommand takes the ContactRequest posted as
 * a sticky event and adds it to the queue. If no upload is running, it sets the static uploading
 * flag, shows the upload notification and submits a task to the single-thread executor. That task
 * peeks at the head of the queue, uploads the file with a blocking call and passes the returned
 * attachment id to sendReply. The result comes back through this listener: onReplySent dequeues
 * and moves on, while any failure shows an error and clears the flag, leaving the request queued.
 * registerForEvents must run before uploads start, or the reply results are never heard.
 */
package com.ebay.app.contactPoster.services;

import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.contactPoster.AttachmentNotifier;
import com.ebay.app.contactPoster.ContactPosterRepository;
import com.ebay.app.contactPoster.ReplyQueue;
import com.ebay.app.contactPoster.models.ReplyTemplate;
import com.ebay.app.contactPoster.models.raw.ReplyToAdData;
import com.ebay.app.contactPoster.params.ContactRequest;
import com.ebay.app.userAccount.models.ReplyToAdResponse;
import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

class AttachmentUploadHandler implements ContactPosterRepository.ReplyToAdListener {
    private static final String logTag = Logger.tagFor(AttachmentUploadHandler.class);

    private AttachmentUploadAndEmailService service;
    private AttachmentNotifier errorNotifier;
    private final ApiService adReplyApi;
    private ContactPosterRepository replyRepository;
    private ExecutorService executor;
    private ReplyQueue pendingReplyStore;
    private EventBus eventBus;
    private String currentFileName;
    private AnalyticsBuilder tracker;
    private ReplyToAdData.ReplyToAdDataBuilder replyBuilder;
    /**
     * Future of the most recently submitted upload task; onReplySent cancels it before
     * continueAfterSend submits the next one.
     */
    private Future uploadTask;
    /**
     * Set by loadPendingReply and read later by onReplySent for the notification title and
     * analytics, so it always refers to the request loaded last.
     */
    private Ad ad;
    /**
     * Static, so every handler instance shares one flag, and the service's onHandleWork wait loop
     * polls it to decide when the work may end.
     */
    private static boolean uploading;

    AttachmentUploadHandler(AttachmentUploadAndEmailService service) {
        this(service,
                ApiRepositoryImpl.getDefault(),
                Executors.newSingleThreadExecutor(),
                ReplyQueue.getInstance(),
                EventBus.getDefault(),
                ContactPosterRepository.getInstance(),
                AttachmentNotifier.getInstance(AppInstance.getInstance()),
                null,
                null,
                new AnalyticsBuilder(),
                new ReplyToAdData.ReplyToAdDataBuilder());
    }

    AttachmentUploadHandler(AttachmentUploadAndEmailService service,
                            ApiService apiService,
                            ExecutorService executor,
                            ReplyQueue queue,
                            EventBus eventBus,
                            ContactPosterRepository repository,
                            AttachmentNotifier errorNotifier,
                            Future uploadTask,
                            Ad ad,
                            AnalyticsBuilder builder,
                            ReplyToAdData.ReplyToAdDataBuilder replyBuilder) {
        // Constructor
        this.service = service;
        this.adReplyApi = apiService;
        this.executor = executor;
        this.pendingReplyStore = queue;
        // Each new handler resets the shared flag, whatever state an earlier instance left it in.
        uploading = false;
        this.eventBus = eventBus;
        replyRepository = repository;
        this.errorNotifier = errorNotifier;
        this.uploadTask = uploadTask;
        this.ad = ad;
        tracker = builder;
        this.replyBuilder = replyBuilder;
    }

    protected void registerForEvents() {
        // Listen for reply results from the repository
        replyRepository.addListener(this);
    }

    void handleCommand(Intent intent) {
        // Process the intent, enqueue an upload request as necessary
        if (intent.getAction().equals("com.ebay.app.action.newAttachmentUpload")) {
            // Removing the sticky event consumes it, so the same request cannot be enqueued again
            // by a later command.
            ContactRequest contactRequest = eventBus.removeStickyEvent(ContactRequest.class);
            pendingReplyStore.enqueue(contactRequest);
        } else if (intent.getAction().equals("com.ebay.app.action.cancelAttachmentUpload")) {
            // Upload cancelled: drop the queue and stop
            stopService();
            // stopService has already cleared the queue, so returning here keeps the steps below
            // from starting a new upload.
            return;
        }

        // Only run the executor when not in the middle of uploading
        if (!isUploading()) {
            uploading = true;
            startForegroundNotification();
            scheduleUpload();
        }
    }

    private void scheduleUpload() {
        // Schedule it for execution by the executor
        uploadTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                // The queue may have been cleared between scheduling and running, for example by a
                // cancel, so an empty queue makes the task a no-op.
                if (!pendingReplyStore.isEmpty()) {
                    loadPendingReply();
                }
            }
        });
    }

    boolean isUploading() {
        return uploading;
    }

    private void startForegroundNotification() {
        errorNotifier.showUploadNotification(service);
    }

    /**
     * Takes the next contactRequest from the queue and uploads its attachment.
     */
    void loadPendingReply() {
        // Grab reply data, pass to the existing function
        ContactRequest contactRequest = pendingReplyStore.peek();
        if (contactRequest != null) {
            // Note: pull data from queue to method parameters below. The request carries them in
            // the slots that ReplyToAdFragment.postReplyEvent fills.
            ad = contactRequest.getAd();
            // Stored in a field, because continueAfterSend needs the same name later to delete the
            // attachment after the reply has gone out.
            currentFileName = contactRequest.getSenderName();
            String filePath = contactRequest.getSenderEmail();
            String fileType = contactRequest.getMessage();
            String name = contactRequest.getPhoneNumber();
            String email = contactRequest.getSubject();
            String message = contactRequest.getLocation();
            String phone = contactRequest.getLanguage();
            boolean useReplyTemplate = contactRequest.getIncludeEmail();
            ReplyTemplate templateData = contactRequest.getReplyTemplate();
            boolean sendCopy = contactRequest.getIncludePhone();
            boolean namePhoneRequired = contactRequest.getIncludeSms();
            uploadAttachment(ad, currentFileName, filePath, fileType, name, email, message, phone, useReplyTemplate, templateData, sendCopy, namePhoneRequired);
        }
    }

    /**
     * With two queued requests, the first reply dequeues one and schedules the second. After the
     * second reply the queue is empty and the service stops. The attachment is deleted before the
     * dequeue, while currentFileName still matches the head request.
     */
    private void continueAfterSend() {
        replyRepository.deleteAttachment(currentFileName);
        pendingReplyStore.dequeue();
        if (!pendingReplyStore.isEmpty()) {
            scheduleUpload();
        } else {
            stopService();
        }
    }

    /**
     * Clearing the queue drops every pending request, including one whose error notification is
     * showing, before the service is asked to stop.
     */
    void stopService() {
        // Flag the service as not uploading, clear the queue and stop the service
        uploading = false;
        pendingReplyStore.clear();
        Logger.logDebug(logTag, "Shutting down service...");
        service.stopSelf();
    }

    protected void unregisterAndStop() {
        // Make sure we stop the foreground process
        service.stopForeground(true);
        // Stop listening for reply results
        replyRepository.removeListener(this);
        // shutdown lets an already submitted task finish but accepts no new ones.
        executor.shutdown();
    }

    /**
     * Runs on the executor thread, because execute() blocks until the upload response arrives. An
     * IOException, an unsuccessful response, or a successful response with a null body each ends
     * in showError, with the request still queued. Only a non-null attachment id leads to
     * sendReply, whose outcome arrives later through onReplySent or onError.
     */
    private void uploadAttachment(Ad ad,
                                  String fileName,
                                  String filePath,
                                  String fileType,
                                  String name,
                                  String email,
                                  String message,
                                  String phone,
                                  boolean useReplyTemplate,
                                  ReplyTemplate templateData,
                                  boolean sendCopy,
                                  boolean namePhoneRequired) {
        Response<String> response;
        try {
            // The multipart body is built by the repository from the file name and path that the
            // request carried.
            response = adReplyApi.uploadRequest(ad.getId(),
                    replyRepository.createAttachmentBody(fileName, filePath)).execute();
        } catch (IOException exception) {
            Logger.logError(logTag, "Exception uploading attachment " + exception);
            showError(service.getResources().getString(R.string.NetworkIsNotAvailable));
            return;
        }
        if (response.isSuccessful()) {
            Logger.logDebug(logTag, "Attachment upload success");
            // The attachment id is a part of response body
            String attachmentId = response.body();
            if (attachmentId != null) {
                trackAdEvent(ad, "R2SEmail",
                        AnalyticsParams.buildDocumentParams("AddDocumentSuccess", fileName, fileType, null),
                        "AddDocumentSuccess");
            } else {
                // return if we get null response.
                showError(service.getResources().getString(R.string.NetworkIsNotAvailable));
                return;
            }
            ReplyToAdData requestData = replyBuilder
                    .ad(ad)
                    .attachmentId(attachmentId)
                    .fileName(fileName)
                    .name(name)
                    .email(email)
                    .message(message)
                    .phone(phone)
                    .useReplyTemplate(useReplyTemplate)
                    .templateData(templateData)
                    .sendCopy(sendCopy)
                    .namePhoneRequired(namePhoneRequired)
                    .channelId(ad.getChannelId())
                    .build();
            // Send the reply to the ad
            replyRepository.sendReply(requestData);
        } else {
            // Notify error and exit.
            ResponseBody response_error_body = response.errorBody();
            // Empty by default, so the log line and the failure analytics still get a value when
            // there is no error body or it cannot be read.
            String response_error = "";
            if (response_error_body != null) {
                try {
                    response_error = response_error_body.string();
                } catch (IOException exception) {
                    Logger.logError(logTag, "Exception reading error body " + exception);
                }
            }
            Logger.logError(logTag, "Error uploading attachment " + response_error);
            trackEvent("R2SEmail",
                    AnalyticsParams.buildDocumentParams("AddDocumentFail", fileName, fileType, response_error),
                    "AddDocumentFail");
            // The user sees the message mapped from the HTTP response, not the raw error body that
            // was logged and tracked.
            showError(HttpErrorMapper.toApiError(response).getMessage());
        }
    }

    /**
     * Clearing the flag lets the next handleCommand schedule an upload again, and it ends the
     * service's wait loop, so the work finishes with the error notification left in place.
     */
    private void showError(String errorMessage) {
        errorNotifier.showUploadError(errorMessage);
        uploading = false;
    }

    @Override
    public void onReplySent(ReplyToAdResponse replyToAdResponse) {
        // Uses the ad field, which loadPendingReply set for the request now at the head of the
        // queue.
        errorNotifier.showResumeSuccess(ad.getTitle());
        trackAdEvent(ad, "R2SEmail",
                AnalyticsParams.buildAttachmentParams(true),
                "R2SEmailSuccess");
        // The Future is cancelled before continueAfterSend may overwrite uploadTask with the next
        // submission.
        if(uploadTask != null) uploadTask.cancel(true);
        continueAfterSend();
    }

    /**
     * Clears earlier dimensions because no ad is attached to a failed-upload event; trackAdEvent
     * instead sets the ad on the same shared builder.
     */
    private void trackEvent(String categoryName, String label, String secondaryAction) {
        tracker.clearDimensions()
                .setPageName(categoryName)
                .setLabel(label)
                .trackSecondaryAction(secondaryAction);
    }

    private void trackAdEvent(Ad ad, String categoryName, String label, String secondaryAction) {
        tracker.setAd(ad)
                .setPageName(categoryName)
                .setLabel(label)
                .trackSecondaryAction(secondaryAction);
    }

    /**
     * As with upload failures, the request stays at the head of the queue and only the uploading
     * flag is reset.
     */
    @Override
    public void onError(ApiError apiError,String errorMessage) {
        // Report the error and allow the next upload to be initiated
        showError(apiError.getMessage());
    }
}
