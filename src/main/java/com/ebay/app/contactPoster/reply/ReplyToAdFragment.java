/*
 * Runs the email reply form for an ad. onCreateView reads the ad and an optional reply-template
 * key from the arguments, then sets up the form fields, quick replies, the legal disclaimer and
 * the send-copy checkbox. With a template key the form stays hidden until onResume's template load
 * returns through onTemplateLoaded, or through onError, which falls back to a built-in default
 * template. The send menu item validates the form and then takes one of two paths. Without an
 * attachment it hands a ReplyToAdData to ContactPosterRepository. With an attachment it posts a
 * sticky ContactRequest and enqueues an upload service. Picked files are copied on an AsyncTask
 * into filesDir/attachments; the path, name, size and source fields are shared by the picker
 * handlers, the task, the UI and the saved instance state.
 */
package com.ebay.app.contactPoster.reply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.TextWatcherAdapter;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.contactPoster.ContactPosterRepository;
import com.ebay.app.contactPoster.ReplyTemplateRepository;
import com.ebay.app.contactPoster.models.ReplyTemplate;
import com.ebay.app.contactPoster.models.mappers.CapiReplyTemplateMapper;
import com.ebay.app.contactPoster.models.raw.ReplyToAdData;
import com.ebay.app.contactPoster.params.AdHolder;
import com.ebay.app.contactPoster.params.ContactRequest;
import com.ebay.app.contactPoster.params.ContactTarget;
import com.ebay.app.contactPoster.services.AttachmentUploadAndEmailService;
import com.ebay.app.contactPoster.views.ContactPosterQuickRepliesView;
import com.ebay.app.contactPoster.widgets.FeedbackLoopView;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.search.models.MetaDataOption;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.ReplyToAdResponse;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts both as the dialog listener for the success dialog, routed by its "successDialog" tag, and
 * as the listener for template loads and reply sends. The listeners are registered in onResume and
 * removed in onPause.
 */
public class ReplyToAdFragment extends BaseFragment implements BaseDialogFragment.ButtonClickListener,
        BaseDialogFragment.ViewActionListener,
        ReplyTemplateRepository.ReplyTemplateListener, ContactPosterRepository.ReplyToAdListener {
    private static final String LOG_TAG = "a";
    private CategoryManager categoryManager;
    protected MaterialEditText emailField;
    protected MaterialEditText nameField;
    protected MaterialEditText phoneField;
    private MaterialEditText messageField;
    private ContactPosterQuickRepliesView quickRepliesView;
    private View rootView;
    /**
     * Comes from the "ReplyTemplate" argument. A non-null, non-empty value switches the fragment
     * into template mode.
     */
    private String replyTemplateKey;
    /**
     * Stays null until applyReplyTemplate runs. While it is null in template mode, validateForm
     * returns false and nothing can be sent.
     */
    private ReplyTemplate replyTemplate;
    /**
     * Result of isReplyTemplateEnabled. In form mode it decides whether the phone field is shown
     * and whether a phone number is required.
     */
    private boolean namePhoneRequired;
    private CheckBox sendCopyCheckBox;
    private boolean useReplyTemplate;
    /**
     * True when the app config requires a phone number or namePhoneRequired is set. In form mode
     * it is passed as the required flag to validateName.
     */
    private boolean templateUsesPhone;
    private Ad mAd;
    /**
     * Set by the copy task, including when the copy fails. The cancel button does not reset it, so
     * analytics labels test it for null to report whether an attachment was involved.
     */
    private String attachmentFilename;
    /**
     * Holds "local" or "google drive" and is used only in the attachment analytics labels and in
     * the ContactRequest.
     */
    private String attachmentSource;
    /**
     * Absolute path of the copied file inside the attachments directory. While handleFileFromPath
     * runs it briefly holds the picked path. A non-null value makes the send action take the
     * attachment path.
     */
    private String attachmentFilepath;
    private View attachmentDisplayView;
    private TextView attachmentNameView;
    /**
     * Kept so onDestroy can cancel a copy that is still running.
     */
    private AttachmentCopyTask attachmentTask;
    /**
     * Set only in onReplySent. trackCancel skips the cancel event once this is true.
     */
    private boolean emailSent;
    /**
     * Computed from config and category the first time the menu is built, or switched on by a
     * template that supports attachments. Once true it is never recomputed.
     */
    private boolean attachOptionEnabled;
    /**
     * Stops the attach menu from being inflated twice into the same menu. It is reset in onPause
     * and when a template enables attachments, so the next menu build can add it again.
     */
    private boolean attachMenuAdded = false;
    private TextView disclaimerView;
    /**
     * A value of -1 means no attachment or a failed copy. onResume only shows a restored
     * attachment when the size is 0 or more.
     */
    private long attachmentFilesize = -1;

    /**
     * Refreshes the action bar title when the profile of the ad's poster finishes loading. The
     * user ids are compared case-insensitively, so loads for other users are ignored.
     */
    private RepositoryListener.RepositoryListenerAdapter<UserProfile> userProfileListener =
            new RepositoryListener.RepositoryListenerAdapter<UserProfile>() {
                @Override
                public void onLoaded(String userId, UserProfile profile) {
                    if (mAd != null
                            && StringUtils.equalsIgnoreCase(userId, mAd.getUserId())) {
                        updateActionBarTitle();
                    }
                }

                @Override
                public void onLoading(String userId) {
                }

                @Override
                public void onError(String userId, ApiError error) {
                }
            };

    /**
     * Last ContactTarget received over EventBus. It supplies the extra analytics labels built in
     * getSentEventDetails and getSentEventExtras.
     */
    private ContactTarget lastReplyEvent;

    public ReplyToAdFragment() {
        categoryManager = CategoryManager.getInstance();
    }

    /**
     * Returns the untrimmed text. validateEmail trims its own copy, while sendReply and
     * postReplyEvent send the raw text.
     */
    protected String getEmailText() {
        return emailField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must contain the "ad" parcel, because mAd is read straight away by
        // isReplyTemplateEnabled and the quick-reply setup.
        rootView = inflater.inflate(R.layout.reply_ad, container, false);
        Bundle args = getArguments();
        mAd = args.getParcelable("ad");
        // Must run after mAd is assigned, since isReplyTemplateEnabled reads the ad's category and
        // dealer flag.
        namePhoneRequired = isReplyTemplateEnabled();
        replyTemplateKey = args.getString("ReplyTemplate");
        boolean phoneRequired = AppConfig.instanceOf().isPhoneRequired() || namePhoneRequired;
        templateUsesPhone = phoneRequired;
        emailField = rootView.findViewById(R.id.email);
        nameField = rootView.findViewById(R.id.name);
        messageField = rootView.findViewById(R.id.your_message);
        phoneField = rootView.findViewById(R.id.phone);
        quickRepliesView = rootView.findViewById(R.id.quick_replies_view);
        quickRepliesView.setShowQuickReplies(shouldShowQuickReplies());
        quickRepliesView.setupQuickReplyMessages(mAd.getId());
        disclaimerView = rootView.findViewById(R.id.dynamicContactPosterDisclaimer);
        updateDisclaimer();
        // Hides the quick replies as soon as the message has any text and lets the view decide
        // again once the message is empty, so canned replies never show over typed text.
        messageField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateQuickReplies();
            }
        });
        // Caps the name field at the configured maximum ad title length.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(PostAdConfig2.getInstance().getMaxTitleLengthCapi());
        nameField.setFilters(filters);
        attachmentDisplayView = rootView.findViewById(R.id.attachment_display);
        attachmentNameView = rootView.findViewById(R.id.attachment_name);
        ImageButton cancelButton = rootView.findViewById(R.id.attachment_cancel);
        // Asks the repository to delete the stored attachment by its filename, hides the
        // attachment row and drops the path, so the next send goes through sendReply.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactPosterRepository.getInstance().deleteAttachment(attachmentFilename);
                clearAttachment();
                attachmentFilepath = null;
            }
        });
        // Restores the attachment fields after recreation. onResume then shows the attachment row
        // again if the path, the name and a non-negative size are all present.
        if (savedInstanceState != null) {
            attachmentFilepath = savedInstanceState.getString("attachmentFilepath");
            attachmentFilename = savedInstanceState.getString("attachmentFilename");
            attachmentFilesize = savedInstanceState.getLong("attachmentFilesize", -1);
            attachmentSource = savedInstanceState.getString("attachmentSource");
        }
        // The begin event is tracked only when the caller passed the "ContactUserBeginCategory"
        // argument.
        if (getArguments().containsKey("ContactUserBeginCategory")) {
            trackBeginEvent(getArguments().getString("ContactUserBeginCategory"));
        }
        getTracker().setAd(mAd).track("R2SEmail");
        emailSent = false;
        // A key of "" counts as no template, so the normal form is shown.
        useReplyTemplate = (replyTemplateKey != null) && (replyTemplateKey.length() != 0);
        if (useReplyTemplate) {
            // The whole form stays hidden until applyReplyTemplate makes it visible again.
            rootView.setVisibility(View.GONE);
        } else {
            // Sender details are prefilled here only in form mode. In template mode
            // applyReplyTemplate prefills them after it has set up the fields.
            phoneField.setVisibility(namePhoneRequired ? View.VISIBLE : View.GONE);
            fillSenderDetails();
        }
        sendCopyCheckBox = rootView.findViewById(R.id.send_copy_checkbox);
        // In dense mode the checkbox state persists in the default SharedPreferences under
        // "SendCopyToMe". Otherwise the box is hidden and unchecked, so sendReply always sends
        // false for the copy flag.
        if (AppConfig.instanceOf().isDense()) {
            sendCopyCheckBox.setVisibility(View.VISIBLE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean checked = prefs.getBoolean("SendCopyToMe", false);
            sendCopyCheckBox.setChecked(checked);
            sendCopyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("SendCopyToMe", checked).apply();
                }
            });
        } else {
            sendCopyCheckBox.setVisibility(View.GONE);
            sendCopyCheckBox.setChecked(false);
        }
        // Posted as sticky so subscribers that register later still receive the ad being replied
        // to.
        EventBus.getDefault().postSticky(new AdHolder(mAd));
        return rootView;
    }

    /**
     * Chooses the dealer or the standard legal text from MessageBoxConfig. A link movement method
     * and spannable text are set so links in the disclaimer can be tapped.
     */
    private void updateDisclaimer() {
        if (disclaimerView != null) {
            disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
            if (getAd() != null && getAd().isDealerAd()) {
                disclaimerView.setText(MessageBoxConfig.fromAppConfig().getDealerLegalRequirements(), TextView.BufferType.SPANNABLE);
            } else {
                disclaimerView.setText(MessageBoxConfig.fromAppConfig().getLegalRequirements(), TextView.BufferType.SPANNABLE);
            }
            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setLinkTextColor(getColor(R.color.accentSecondary));
        }
    }

    /**
     * Returns a new builder on each call, so ad, page and label settings from one tracked event
     * never carry over into the next.
     */
    protected AnalyticsBuilder getTracker() {
        return new AnalyticsBuilder();
    }

    private void trackBeginEvent(String categoryId) {
        getTracker()
                .setAd(mAd)
                .setCategoryName(categoryId)
                .setPageName(AnalyticsUtils.getLastPageViewName())
                .setLabel(AnalyticsParams.buildAttachmentParams(false))
                .trackSecondaryAction("R2SEmailBegin");
    }

    /**
     * Every condition must hold. Because dealer ads are already excluded here, isChatUnavailable
     * always returns true through its first clause, so chat availability never changes the result.
     */
    protected boolean shouldShowQuickReplies() {
        return mAd != null &&
                !mAd.isCASAd() &&
                !mAd.isZipRecruiterAd() &&
                !mAd.isDealerAd() &&
                isChatUnavailable(mAd) &&
                isNotSpecialCategoryOrEnabled(mAd);
    }

    /**
     * True for any non-dealer ad. For a dealer ad it is true only when the chat contact method is
     * disabled.
     */
    private boolean isChatUnavailable(Ad ad) {
        return !ad.isDealerAd() || (!mAd.isContactMethodEnabled(Ad.ContactMethod.CHAT));
    }

    /**
     * Ads in a special category get quick replies only when the config's PayPal-live flag is on.
     */
    private boolean isNotSpecialCategoryOrEnabled(Ad ad) {
        return !isInSpecialCategory(ad) || AppConfig.instanceOf().isPaypalLiveEnabled();
    }

    /**
     * Resolves the ad's category through CategoryManager and casts it to Category before testing
     * it.
     */
    public boolean isInSpecialCategory(Ad ad) {
        Category cat = (Category) categoryManager.getCategoryById(ad.getCategoryId());
        return isSpecialCategory(cat);
    }

    /**
     * Compares the config's current-language value with the category id and with the category's
     * parents. Either match makes the category special.
     */
    public boolean isSpecialCategory(Category category) {
        AppConfig config = AppConfig.instanceOf();
        return (config.getCurrentLanguage().equals(category.getId()) || category.equalsOrHasParent(config.getCurrentLanguage()));
    }

    /**
     * Called from the message watcher on every edit.
     */
    private void updateQuickReplies() {
        if (TextUtils.isEmpty(messageField.getText())) {
            quickRepliesView.updateVisibility();
        } else {
            quickRepliesView.hide();
        }
    }

    /**
     * EventBus registration lasts from start to stop, so ContactTarget events reach
     * onEventMainThread only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread. It places the target's phone-number value into the message field
     * and remembers the target for the success analytics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactTarget target) {
        setMessage(target.getPhoneNumber());
        lastReplyEvent = target;
    }

    /**
     * The message must not be null, because its length is read to move the cursor to the end of
     * the text.
     */
    protected void setMessage(String message) {
        Logger.logDebug(LOG_TAG, "setMessage: " + message);
        messageField.setText(message);
        messageField.requestFocus();
        messageField.setSelection(message.length());
    }

    /**
     * The attach option needs four things: the location-required flag, an L1 category id equal to
     * the current-language value, an ad category that is not in the disabled list, and an app that
     * can open documents. The ad's category must resolve, since getL1 is called on it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!attachOptionEnabled) {
            AppConfig appConfig = AppConfig.instanceOf();
            String categoryId = mAd.getCategoryId();
            Category cat = (Category) categoryManager.getCategoryById(categoryId);
            String mainCategoryId = cat.getL1().getId();
            boolean disabledForCategory = appConfig.getAttachmentDisabledCategories().contains(categoryId);
            attachOptionEnabled = appConfig.isLocationRequired() &&
                    AppConfig.instanceOf().getCurrentLanguage().equals(mainCategoryId) &&
                    (!disabledForCategory) &&
                    hasFileBrowserApp();
        }
        // The send menu is inflated on every build. The attach menu is inflated once until
        // attachMenuAdded is reset.
        inflater.inflate(R.menu.send_email_reply_menu, menu);
        if (attachOptionEnabled && !attachMenuAdded) {
            inflater.inflate(R.menu.attach_file_menu, menu);
            attachMenuAdded = true;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The attach item opens the picker. The send item validates and sends. Any other item returns
     * false so other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.attachment_button) {
            openFilePicker();
            return true;
        } else if (item.getItemId() == R.id.email_reply_send_button) {
            // When validation fails, watchers are attached so the field errors update as the user
            // edits.
            if (validateForm()) {
                // With an attachment, the request is posted as a sticky event and the upload
                // service is enqueued. The success dialog then shows the upload-progress text at
                // once, without waiting for a result.
                if (attachmentFilepath == null) {
                    sendReply();
                } else {
                    postReplyEvent();
                    sendAttachment();
                    showSuccessDialog(mContext.getString(R.string.upload_attachment_progress));
                }
            } else {
                addTextWatchers();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the request from the current field values and the template state. The result comes
     * back asynchronously through onReplySent or the two-argument onError.
     */
    public void sendReply() {
        ReplyToAdData replyToAdData = new ReplyToAdData.ReplyToAdDataBuilder()
                .ad(mAd)
                .name(nameField.getText().toString())
                .email(getEmailText())
                .message(messageField.getText().toString())
                .phone(phoneField.getText().toString())
                .useReplyTemplate(useReplyTemplate)
                .templateData(replyTemplate)
                .sendCopy(sendCopyCheckBox.isChecked())
                .namePhoneRequired(namePhoneRequired)
                .channelId(mAd.getChannelId())
                .build();
        ContactPosterRepository.getInstance().sendReply(replyToAdData);
    }

    /**
     * Asks the package manager for activities that handle ACTION_OPEN_DOCUMENT for any MIME type.
     * It returns true as soon as one exists and logs each package that matched.
     */
    private boolean hasFileBrowserApp() {
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.setType("*/*");
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(fileIntent, 0);

        if (list.size() > 0) {
            // intent resolves, so there is an application (e.g., file browser) to handle
            for (ResolveInfo info : list) {
                Logger.logDebug(LOG_TAG, "App found to handle attachment: " + info.activityInfo.packageName);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses request code 6, which onActivityResult routes to handleFileResult.
     */
    private void openFilePicker() {
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.setType("*/*");
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String chooserTitle = getResources().getString(R.string.ChooseFileBrowser);
        Intent chooser = Intent.createChooser(fileIntent, chooserTitle);
        startActivityForResult(chooser, 6);
    }

    /**
     * Request code 10 with RESULT_OK finishes the screen once conversations are loaded; otherwise
     * it shows a blocking progress bar. Request code 6 handles a picked file, and a null intent or
     * a null URI is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(LOG_TAG, "onActivityResult fragment");
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    if (ConversationRepositoryImpl.getInstance().isLoaded()) {
                        finish();
                    } else {
                        showBlockingProgressBar();
                    }
                }
                break;
            case 6:
                Logger.logDebug(LOG_TAG, "R2S_FILE_RETURNED_CODE: " + ((data != null && data.getData() != null) ? data.getData().getPath() : "null"));
                if (data != null && data.getData() != null) {
                    handleFileResult(data);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the same null guard again, so the method is safe to call directly. If the content
     * resolver returns no cursor, the URI is treated as a plain file path; otherwise its metadata
     * is read from the cursor, which is closed afterwards.
     */
    private void handleFileResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        Logger.logDebug(LOG_TAG, "file source: " + data.getData().toString());
        Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
        if (cursor == null) {
            handleFileFromPath(data);
        } else {
            handleContentUri(data, cursor);
            cursor.close();
        }
    }

    /**
     * Keeps the previous path so a rejected or missing file leaves the earlier attachment in
     * place. For example, picking a 20 MB file over a 5 MB limit restores the old path.
     */
    private void handleFileFromPath(Intent data) {
        String previousFilepath = attachmentFilepath;
        attachmentFilepath = data.getData().getPath();
        File file = new File(attachmentFilepath);
        attachmentSource = "local";
        if (file.exists()) {
            String filename = file.getName();
            long filesize = file.length();
            if (isValidAttachment(filename, filesize)) {
                startAttachmentCopy(data, filename, file.length());
            } else {
                attachmentFilepath = previousFilepath;
            }
        } else {
            String path = attachmentFilepath != null ? attachmentFilepath : "<null>";
            Logger.logError(LOG_TAG, "File at " + path + " not found!");
            attachmentFilepath = previousFilepath;
            showFileNotFoundError();
        }
    }

    /**
     * The source is "google drive" when the URI string contains the Google Docs package name.
     * Every other provider counts as "local".
     */
    private void handleContentUri(Intent data, Cursor cursor) {
        if (data.getData().toString().contains("com.google.android.apps.docs")) {
            attachmentSource = "google drive";
        } else {
            attachmentSource = "local";
        }
        // An empty cursor is ignored without any error dialog.
        if (cursor.moveToFirst()) {
            String displayName = null;
            long size = -1;
            int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (column != -1) {
                displayName = cursor.getString(column);
            }
            column = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (column != -1) {
                size = cursor.getLong(column);
            }
            column = cursor.getColumnIndex("mime_type");
            if (column != -1) {
                String type = cursor.getString(column);
                // A Drive PDF whose name lacks a pdf extension gets ".pdf" added, so "Resume"
                // becomes "Resume.pdf". "cv.PDF" is left unchanged because the last part is
                // compared in lowercase.
                if ("application/pdf".equals(type) && displayName != null) {
                    if ("google drive".equals(attachmentSource)) {
                        String[] parts = displayName.split("\\.");
                        if (!"pdf".equals(parts[parts.length - 1].toLowerCase())) {
                            displayName += ".pdf";
                        }
                    }
                }
            }
            // Nothing is copied when the provider gives no display name or the file fails
            // validation. The validation step shows its own error dialog.
            if ((displayName != null) && isValidAttachment(displayName, size)) {
                startAttachmentCopy(data, displayName, size);
            }
        }
    }

    /**
     * The extension is the text after the last dot; a name with no dot is checked as a whole, so
     * "report" is tested as the extension "report". An unknown size of -1 always passes the size
     * check because it is never greater than the maximum.
     */
    private boolean isValidAttachment(String fileName, long size) {
        String[] parts = fileName.split("\\.");
        String extension = parts[parts.length - 1];
        if (!isAllowedFileType(extension)) {
            showFileTypeError();
            return false;
        } else if (size > AppConfig.instanceOf().getMaxFileSize()) {
            showFileSizeError();
            return false;
        }
        return true;
    }

    /**
     * The dialog is posted to the root view so it is shown on the main thread. This matters
     * because isValidAttachment can also run inside the background copy.
     */
    private void showFileNotFoundError() {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialogFragment.Builder("FileErrorMessage")
                            .setTitle(getResources().getString(R.string.FileAttachErrorDialog))
                            .setPositiveButton(getResources().getString(R.string.OK))
                            .build().showDialog(getActivity(), getFragmentManager());
                }
            });
        }
    }

    private void showFileTypeError() {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialogFragment.Builder("FileTypeErrorMessage")
                            .setTitle(getResources().getString(R.string.FileTypeAttachErrorDialog))
                            .setPositiveButton(getResources().getString(R.string.OK))
                            .build().showDialog(getActivity(), getFragmentManager());
                }
            });
        }
    }

    /**
     * The message embeds the configured maximum file size, formatted through
     * MiscUtils.formatFileSize.
     */
    private void showFileSizeError() {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    String message = AppInstance.getInstance().getString(R.string.FileSizeAttachErrorDialog,
                            MiscUtils.formatFileSize(AppConfig.instanceOf().getMaxFileSize()));
                    new AlertDialogFragment.Builder("FileSizeErrorMessage")
                            .setTitle(message)
                            .setPositiveButton(getResources().getString(R.string.OK))
                            .build().showDialog(getActivity(), getFragmentManager());
                }
            });
        }
    }

    /**
     * Stores the name, size and files directory as extras on the picker's result intent. The
     * background task reads everything it needs from that single intent.
     */
    private void startAttachmentCopy(Intent data, String filename, long filesize) {
        data.putExtra("attachmentShortName", filename);
        data.putExtra("attachmentFilesize", filesize);
        data.putExtra("filesDir", mContext.getFilesDir().toString());
        attachmentTask = new AttachmentCopyTask();
        attachmentTask.execute(new Intent[]{data});

    }

    /**
     * Only acts when the attachments directory exists. It then resets all four attachment fields
     * and deletes every file listed in the directory. It returns false in every case.
     */
    private boolean clearAttachmentCache(String filesDir) {
        File f = new File(filesDir + File.separator + "attachments");
        if ((f.exists()) && (f.isDirectory())) {
            attachmentFilepath = null;
            attachmentFilename = null;
            attachmentFilesize = -1;
            attachmentSource = null;
            String[] files = f.list();
            for (String name : files) {
                String path = filesDir + File.separator + "attachments" + File.separator + name;
                new File(path).delete();
            }
        }
        return false;
    }

    /**
     * Only the candidate is lowercased, so configured entries match only if they are lowercase;
     * "PDF" matches "pdf".
     */
    private boolean isAllowedFileType(String extension) {
        String[] allowedFileTypes = AppConfig.instanceOf().getAllowedFileExtensions();
        for (String fileType : allowedFileTypes) {
            if (fileType.equals(extension.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Names shorter than 30 characters are shown whole. Longer ones show the first 30 characters
     * of the argument plus "...", so a 40-character name shows 30 characters and an ellipsis. The
     * size suffix is added only when it is above 0.
     */
    private void showAttachmentName(String filePath) {

        if (attachmentDisplayView != null) {
            attachmentDisplayView.setVisibility(View.VISIBLE);
            //  set the TextView for attachment to show file name
            StringBuilder displayName = new StringBuilder();
            if (attachmentFilename.length() < 30) {
                displayName.append(attachmentFilename);
            } else {
                String fileName = filePath.substring(0, 30);
                displayName.append(fileName).append("...");
            }
            if (attachmentFilesize > 0) {
                Logger.logDebug("TAG", "attachment file size = " + attachmentFilesize);
                displayName.append(" - ").append(MiscUtils.formatFileSize(attachmentFilesize));
            }

            attachmentNameView.setText(displayName.toString());
        }
    }

    /**
     * Only clears and hides the attachment row. The attachment fields keep their values.
     */
    private void clearAttachment() {
        if ((attachmentNameView != null) && (attachmentDisplayView != null)) {
            attachmentNameView.setText("");
            attachmentDisplayView.setVisibility(View.GONE);
        }
    }

    // Tracks leaving the screen without a sent reply
    public void trackCancel() {
        // The label records whether a filename is held at the moment of cancelling.
        if (!emailSent) {
            getTracker()
                    .setPageName("R2SEmail")
                    .setAd(mAd)
                    .setLabel(AnalyticsParams.buildAttachmentParams(attachmentFilename != null))
                    .trackSecondaryAction("R2SEmailCancel");
        }
    }

    /**
     * Uses a raw AsyncTask. onPreExecute blocks the UI, doInBackground copies the file, and
     * onPostExecute unblocks the UI and shows either the attachment or an error.
     */
    private class AttachmentCopyTask extends AsyncTask {

        /**
         * Set on the background thread and read later in onAttachmentCopied, which uses it to
         * clear the cache after a failure.
         */
        private String filesDirPath;

        @Override
        protected Object doInBackground(Object[] params) {
            return copyAttachmentInBackground((Intent[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAttachmentCopied((Long) result);
        }

        @Override
        protected void onPreExecute() {
            showBlockingProgressBar();
        }

        /**
         * Returns the provider's size when it is above 0. Otherwise it returns the counted byte
         * total when that passes validation, and -1 in all other cases. Any IOException also
         * yields -1.
         */
        protected Long copyAttachmentInBackground(Intent... extras) {
            String filename = extras[0].getStringExtra("attachmentShortName");
            long size = extras[0].getLongExtra("attachmentFilesize", -1);
            filesDirPath = extras[0].getStringExtra("filesDir");
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = getActivity().getContentResolver().openInputStream(extras[0].getData());
                File attachmentDir = new File(filesDirPath + File.separator + "attachments");
                attachmentDir.mkdir();
                File tempFile = new File(filesDirPath + File.separator + "attachments" + File.separator + filename);
                Logger.logDebug(LOG_TAG, "tempFile path: " + tempFile.getAbsolutePath());
                // The canonical-path check rejects names that resolve outside the attachments
                // directory, such as "../other". The IOException turns the result into -1.
                if (!isInsideDirectory(attachmentDir, tempFile)) {
                    throw new IOException("Attachment path outside attachments directory");
                }
                tempFile.createNewFile();
                outputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[8 * 1024];
                int len;
                int totalBytes = 0;

                // A null input stream skips the loop, which leaves an empty file and a byte count
                // of 0.
                while (inputStream != null && (len = inputStream.read(buffer)) > -1) {
                    outputStream.write(buffer, 0, len);
                    totalBytes += len;
                }
                outputStream.flush();
                attachmentFilepath = tempFile.getAbsolutePath();
                if (size > 0) {
                    size = size;
                } else if (isValidAttachment(filename, totalBytes)) {
                    size = totalBytes;
                } else {
                    size = -1;
                }
            } catch (IOException e) {
                size = -1;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
                // The filename is assigned even when the copy fails, so onAttachmentCopied relies
                // on the size of -1 to detect the failure.
                attachmentFilename = filename;
            }
            return size;
        }

        /**
         * The trailing separator keeps a sibling directory such as "attachments2" from passing the
         * prefix test.
         */
        private boolean isInsideDirectory(File dir, File file) throws IOException {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        }

        /**
         * A size of 0 counts as success. An empty file with a counted size of 0 is shown without a
         * size suffix, while -1 clears the cache and shows the file-not-found dialog.
         */
        protected void onAttachmentCopied(Long filesize) {
            hideBlockingProgressBar();
            attachmentFilesize = filesize;
            if (attachmentFilesize > -1 && attachmentFilename != null) {
                showAttachmentName(attachmentFilename);
            } else {
                String path = attachmentFilepath != null ? attachmentFilepath : "<null>";
                Logger.logError(LOG_TAG, "File at " + path + " not found: "
                        + "attachmentFilesize = " + attachmentFilesize + " , attachmentFilename = " + (attachmentFilename != null ? attachmentFilename : "<null>"));
                clearAttachmentCache(filesDirPath);
                showFileNotFoundError();
            }
        }

    }

    /**
     * Listeners are added before the template and profile loads start, so their results are not
     * missed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReplyTemplateRepository.getInstance().addListener(this);
        ContactPosterRepository.getInstance().addListener(this);
        UserProfileManager.getInstance().addListener(userProfileListener);
        // In template mode the template is requested again on every resume. Its result arrives
        // through onTemplateLoaded or the one-argument onError.
        if (useReplyTemplate) {
            showBlockingProgressBar();
            String channelId = mAd.getChannelId();
            ReplyTemplateRepository.getInstance().loadTemplate(replyTemplateKey, channelId);
        }
        UserProfileManager.getInstance().loadProfileFromAd(mAd);
        if (attachmentFilepath != null && attachmentFilename != null && attachmentFilesize >= 0) {
            showAttachmentName(attachmentFilename);
        }
    }

    /**
     * Removes the listeners added in onResume and hides the keyboard for all four fields.
     */
    @Override
    public void onPause() {
        super.onPause();
        ReplyTemplateRepository.getInstance().removeListener(this);
        ContactPosterRepository.getInstance().removeListener(this);
        // Allows the next menu build to inflate the attach menu again.
        attachMenuAdded = false;
        UserProfileManager.getInstance().removeListener(userProfileListener);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(nameField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(messageField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(phoneField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * cancel(false) lets a running copy finish. AsyncTask then calls onCancelled instead of
     * onPostExecute, so no result is shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attachmentTask != null) {
            attachmentTask.cancel(false);
        }
    }

    /**
     * Saves the same four keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("attachmentFilepath", attachmentFilepath);
        outState.putString("attachmentFilename", attachmentFilename);
        outState.putLong("attachmentFilesize", attachmentFilesize);
        outState.putString("attachmentSource", attachmentSource);
    }

    /**
     * Only non-empty stored values overwrite the fields, so the fields' current text is kept when
     * a stored value is empty.
     */
    private void fillSenderDetails() {
        String email = UserAccountManager.getInstance().getUserStore().getEmailAddress();
        String name = UserAccountManager.getInstance().getUserStore().getDisplayName();
        if (email.length() > 0) {
            emailField.setText(email);
        }
        if (name.length() > 0) {
            nameField.setText(name);
        }
    }

    /**
     * Runs the full validation after every edit, so an error clears as soon as the field becomes
     * valid.
     */
    private TextWatcher fieldTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    /**
     * Removing before adding keeps repeated failed sends from stacking duplicate watchers on the
     * same field.
     */
    private void addTextWatchers() {
        emailField.removeTextChangedListener(fieldTextWatcher);
        nameField.removeTextChangedListener(fieldTextWatcher);
        messageField.removeTextChangedListener(fieldTextWatcher);
        phoneField.removeTextChangedListener(fieldTextWatcher);
        emailField.addTextChangedListener(fieldTextWatcher);
        nameField.addTextChangedListener(fieldTextWatcher);
        messageField.addTextChangedListener(fieldTextWatcher);
        phoneField.addTextChangedListener(fieldTextWatcher);
    }

    /**
     * The check uses the trimmed text. Blank input shows "Required", and input like "abc" shows
     * "Invalid". When the field is not required it always passes.
     */
    private boolean validateEmail(boolean required) {
        String enteredEmail = getEmailText().trim();
        boolean valid = (!required || MiscUtils.isValidEmail(enteredEmail));
        if (!valid) {
            if (TextUtils.isEmpty(enteredEmail)) {
                showFieldError(emailField, getResources().getString(R.string.Required));
            } else {
                showFieldError(emailField, getResources().getString(R.string.Invalid));
            }
        }
        return valid;
    }

    /**
     * A phone number must be non-empty and must pass the config's allowed-string check. The error
     * text depends on whether anything was entered.
     */
    private boolean validatePhone(boolean required) {
        boolean valid = (!required)
                || ((phoneField.getText().length() > 0)
                && isValidPhone(phoneField.getText().toString()));
        if (!valid) {
            if (phoneField.getText().length() > 0) {
                showFieldError(phoneField, getResources().getString(R.string.Invalid));
            } else {
                showFieldError(phoneField, getResources().getString(R.string.Required));
            }
        }
        return valid;
    }

    /**
     * Text made only of spaces counts as empty.
     */
    private boolean validateMessage(boolean required) {
        boolean valid = (!required) || (messageField.getText().toString().trim().length() > 0);
        if (!valid) {
            showFieldError(messageField, getResources().getString(R.string.Required));
        }
        return valid;
    }

    /**
     * The name is not trimmed, so "  " passes as a name.
     */
    private boolean validateName(boolean required) {
        boolean valid = (!required) || (nameField.getText().length() > 0);
        if (!valid) {
            showFieldError(nameField, getResources().getString(R.string.Required));
        }
        return valid;
    }

    /**
     * In template mode each field is checked only if the template defines it, using that field's
     * required flag. In form mode all four checks run before the results are combined, so every
     * invalid field shows its error at once.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (useReplyTemplate) {
            if (replyTemplate == null) {
                return false;
            }
            MetaDataOption name = replyTemplate.getUsername();
            MetaDataOption email = replyTemplate.getReplyFromEmail();
            MetaDataOption message = replyTemplate.getReplyMessage();
            MetaDataOption phone = replyTemplate.getPhone();
            if (name != null) {
                valid = (!name.isRequired()) || (nameField.getText().length() > 0);
                if (!valid) {
                    showFieldError(nameField, getResources().getString(R.string.Required));
                }
            }
            if (email != null) {
                valid &= validateEmail(email.isRequired());
            }
            if (message != null) {
                valid &= validateMessage(message.isRequired());
            }
            if (phone != null) {
                valid &= validatePhone(phone.isRequired());
            }
        } else {
            boolean validName = validateName(templateUsesPhone);
            boolean validPhone = validatePhone(namePhoneRequired);
            boolean validMessage = validateMessage(true);
            boolean validEmail = validateEmail(true);
            valid = validMessage && validName && validPhone && validEmail;
        }
        return valid;
    }

    private boolean isValidPhone(String phone) {
        return AppConfig.instanceOf().isStringAllowed(phone);
    }

    private void showFieldError(EditText field, String msg) {
        field.setError(msg);
    }

    /**
     * Enqueues the upload service under job id 1004 with an intent that carries only an action.
     * The form data is posted separately as a sticky ContactRequest before this call.
     */
    private void sendAttachment() {
        hideKeyboard();
        getTracker()
                .setPageName("R2SEmail")
                .setAd(mAd)
                .setLabel(AnalyticsParams.buildDocumentParams("AddDocumentAttempt", attachmentFilename, attachmentSource, null))
                .trackSecondaryAction("AddDocumentAttempt");
        Intent sendIntent = new Intent(AppInstance.getInstance(), AttachmentUploadAndEmailService.class);
        sendIntent.setAction("com.ebay.app.action.newAttachmentUpload");
        AttachmentUploadAndEmailService.enqueueWork(AppInstance.getInstance(), AttachmentUploadAndEmailService.class, 1004, sendIntent);
    }

    /**
     * Passes the attachment filename, path and source, the template, the three flags, and then the
     * email, name, message and phone text into the builder setters in the order shown. The request
     * is posted sticky.
     */
    private void postReplyEvent() {
        String email = getEmailText();
        String name = nameField.getText().toString();
        String message = messageField.getText().toString();
        String phone = phoneField.getText().toString();
        ContactRequest contactRequest = new ContactRequest.Builder(mAd)
                .setSenderName(attachmentFilename)
                .setSenderEmail(attachmentFilepath)
                .setMessage(attachmentSource)
                .setReplyTemplate(replyTemplate)
                .setIncludeEmail(useReplyTemplate)
                .setIncludePhone(sendCopyCheckBox.isChecked())
                .setIncludeSms(namePhoneRequired)
                .setSubject(email)
                .setPhoneNumber(name)
                .setLocation(message)
                .setLanguage(phone)
                .build();
        EventBus.getDefault().postSticky(contactRequest);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(nameField.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(messageField.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(phoneField.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The ad id is written into the template, and each field is shown or hidden depending on
     * whether the template defines it. The template is then replaced by a copy with the attachment
     * tag removed. Sender details are prefilled, and the hidden form is revealed.
     */
    private void applyReplyTemplate(ReplyTemplate replyTemplate) {
        this.replyTemplate = replyTemplate;
        MetaDataOption adId = this.replyTemplate.getAdId();
        if (adId != null) {
            adId.stringValue = mAd.getId();
        }
        MetaDataOption name = this.replyTemplate.getUsername();
        MetaDataOption email = this.replyTemplate.getReplyFromEmail();
        MetaDataOption message = this.replyTemplate.getReplyMessage();
        MetaDataOption phone = this.replyTemplate.getPhone();
        MetaDataOption attachmentId = this.replyTemplate.getAttachmentId();

        setupField(name, nameField);
        setupField(email, emailField);
        setupField(message, messageField);
        setupField(phone, phoneField);
        enableAttachmentOption(attachmentId);
        CapiReplyTemplateMapper mapper = new CapiReplyTemplateMapper();
        this.replyTemplate = mapper.copyTemplateAndRemoveAttachmentTag(this.replyTemplate);
        fillSenderDetails();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty label keeps the layout's own hint.
     */
    protected void setupField(MetaDataOption field, EditText view) {
        if (field != null) {
            view.setVisibility(View.VISIBLE);
            String hint = field.label;
            if (hint != null && !"".equals(hint)) {
                view.setHint(hint);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only a supported attachment id turns the option on. The menu is then invalidated so
     * onCreateOptionsMenu adds the attach item.
     */
    private void enableAttachmentOption(MetaDataOption attachmentId) {
        if (attachmentId != null) {
            if (attachmentId.isSupported()) {
                attachOptionEnabled = true;
                attachMenuAdded = false;
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Used when the template fails to load. It marks the ad id, name, email and message as
     * required; because the last two constructor slots are null, the phone field is hidden and the
     * attach option is left as it was.
     */
    private void applyDefaultTemplate() {
        Resources res = getResources();
        ReplyTemplate template = new ReplyTemplate(
                new MetaDataOption("Ad ID", "LONG", "required"),
                new MetaDataOption(res.getString(R.string.yourNameRequired), "STRING", "required"),
                new MetaDataOption(res.getString(R.string.emailRequired), "STRING", "required"),
                new MetaDataOption(res.getString(R.string.YourMessageToAdPoster), "STRING", "required"),
                null,
                null);
        applyReplyTemplate(template);
    }

    /**
     * When the feedback rule allows it, a survey layout is added whose bundle carries the action
     * and category that onViewAction reads. The listeners are given as this class, so dialog
     * callbacks come back to this fragment type.
     */
    protected void showSuccessDialog(String success) {
        AlertDialogFragment.Builder builder;
        if (FeedbackLoopView.ShowRule.shouldShow(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "ContactPosterSuccessMailSurvey");
            bundle.putString("category", "R2SEmail");
            builder = new AlertDialogFragment.Builder("successDialog")
                    .setTitle(success)
                    .setPositiveButton(getResources().getString(R.string.OK))
                    .setPositiveListener(this.getClass())
                    .setCustomLayout(R.layout.feedback_loop_dialog)
                    .setCustomLayoutListener(this.getClass())
                    .setCallbackObject(bundle);
        } else {
            builder = new AlertDialogFragment.Builder("successDialog")
                    .setTitle(success)
                    .setPositiveButton(getResources().getString(R.string.OK))
                    .setPositiveListener(this.getClass());
        }

        AlertDialogFragment dialog = builder.build();
        dialog.showDialog(getActivity(), getFragmentManager());
    }

    @Override
    public void onNetworkFailureDialogClick(Bundle callbackData) {
        hideBlockingProgressBar();
    }

    /**
     * Pressing OK on the success dialog closes the screen. It uses finishAffinity when the
     * activity is the task root, and finish otherwise.
     */
    @Override
    public void onClick(String tag, int button, Bundle callbackData) {
        if ("successDialog".equals(tag) && button == Dialog.BUTTON_POSITIVE) {
            if (getActivity().isTaskRoot()) {
                getActivity().finishAffinity();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Feeds the survey view the bundle values plus the ad's category, location and tracking ids.
     * It shows the thank-you state at once if the rule no longer allows the survey.
     */
    @Override
    public void onViewAction(String tag, View view, Bundle callbackData) {
        if (tag.equals("successDialog")) {
            final FeedbackLoopView feedbackLoopView = view.findViewById(R.id.feedback_loop_view);
            feedbackLoopView.setTrackingParams(
                    callbackData.getString("action"),
                    callbackData.getString("category"),
                    mAd.getCategoryId(),
                    mAd.getLocationId(),
                    mAd.getTrackingId());
            if (!FeedbackLoopView.ShowRule.shouldShow(getActivity())) {
                feedbackLoopView.showThankYou();
            }
        }
    }

    /**
     * Returns true only when the email-required flag is on, the ad's category is in the config's
     * other set, and the ad is a dealer ad.
     */
    protected boolean isReplyTemplateEnabled() {
        if (AppConfig.instanceOf().isEmailRequired()) {
            return AppConfig.instanceOf().getOtherSet().contains(mAd.getCategoryId()) && mAd.isDealerAd();
        }
        return false;
    }

    /**
     * For logged-out users it keeps the hashed email from the response. It then refreshes
     * conversations when contact is enabled, tracks the success with the pre-canned labels, marks
     * the email as sent and shows the sent dialog.
     */
    @Override
    public void onReplySent(ReplyToAdResponse response) {
        if (!UserAccountManager.getInstance().isLoggedIn() && response != null && !TextUtils.isEmpty(response.getHashedUserEmailHex())) {
            UserAccountManager.getInstance().getUserStore().setEmailHashedHex(response.getHashedUserEmailHex());
        }
        hideBlockingProgressBar();
        if (MessageBoxConfig.fromAppConfig().isContactEnabled()) {
            ConversationRepositoryImpl.getInstance().refreshConversations();
        }
        if (AppConfig.instanceOf().isEditAllowed()) {
            Apptentive.engage(getActivity(), "R2S_Email_Success");
        }
        getTracker().setAd(mAd)
                .setPageName("R2SEmail")
                .setLabel(AnalyticsParams.buildAttachmentParams(attachmentFilename != null))
                .appendLabel(getSentEventDetails())
                .appendLabel(getSentEventExtras())
                .trackSecondaryAction("R2SEmailSuccess");
        emailSent = true;
        clearAttachment();
        showSentMessage();
    }

    protected void showSentMessage() {
        showSuccessDialog(getString(R.string.MessageSent));
    }

    /**
     * Returns "" when no ContactTarget arrived, so appendLabel adds nothing.
     */
    private String getSentEventDetails() {
        if (lastReplyEvent != null) {
            ContactTarget params = lastReplyEvent;
            return AnalyticsParams.buildPrecannedMessageParam(params.getMaxAttempts(), params.getPhoneNumber());
        }
        return "";
    }

    private String getSentEventExtras() {
        if (lastReplyEvent != null) {
            ContactTarget params = lastReplyEvent;
            return AnalyticsParams.buildPrecannedIdParam(params.getTimeoutSeconds());
        }
        return "";
    }

    /**
     * The request tag selects whether an attachment failure or an email failure is tracked.
     * Dialogs and the snackbar are shown only while the fragment is added, and network failures
     * get the snackbar instead of a dialog.
     */
    @Override
    public void onError(ApiError error, String requestTag) {
        String errorCode = error.getMessage();
        hideBlockingProgressBar();
        if ("AttachmentCallback".equals(requestTag)) {
            getTracker().setPageName("R2SEmail")
                    .setLabel(AnalyticsParams.buildDocumentParams("AddDocumentFail", attachmentFilename, attachmentSource, errorCode))
                    .trackSecondaryAction("AddDocumentFail");
        } else if ("EmailCallback".equals(requestTag)) {
            getTracker().setPageName("R2SEmail")
                    .setAd(mAd)
                    .setLabel(AnalyticsParams.buildAttachmentParams(attachmentFilename != null))
                    .appendLabel(AnalyticsParams.buildRequestError(error))
                    .trackSecondaryAction("R2SEmailFail");
        }
        if (isAdded()) {
            if (error.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
                ((BaseActivity) getActivity()).showNoNetworkSnackBar();
            } else {
                showErrorDialog(error, null, null, null);
            }
        }
    }

    /**
     * Runs on a successful template load. It applies the template before unblocking the UI, so the
     * form is ready when it appears.
     */
    @Override
    public void onTemplateLoaded(ReplyTemplate replyTemplate) {
        applyReplyTemplate(replyTemplate);
        hideBlockingProgressBar();
    }

    /**
     * Runs when the template fails to load. The default template is applied only while the
     * fragment is still added, since it needs resources and views.
     */
    @Override
    public void onError(ApiError error) {
        hideBlockingProgressBar();
        if (isAdded()) {
            applyDefaultTemplate();
        }
    }

    /**
     * Uses the poster's display name when a cached profile has a non-blank name. Otherwise it
     * returns the plain email title.
     */
    @Override
    public String getActionBarTitle() {
        UserProfile profile = mAd != null ? UserProfileManager.getInstance().getProfileForUser(mAd.getUserId()) : null;
        if (profile != null && !StringUtils.isBlank(profile.getDisplayName())) {
            return getString(R.string.EmailUser, profile.getDisplayName());
        }
        return getString(R.string.Email);
    }

    public Ad getAd() {
        return mAd;
    }
}
