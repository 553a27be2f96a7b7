/*
 * Shows a vertical row of canned reply buttons for a category. Tapping a button hides the view and
 * posts a ContactTarget with the reply text, its position and its id.
 * setupQuickReplyMessages(category) asks QuickReplyRepository to load the replies. The result
 * comes back as a sticky QuickReplyList event, or on failure as a QuickReplyText event that falls
 * back to the repository's buyer replies. Either path rebuilds the buttons and shows the view only
 * when there are replies and the feature is enabled. EventBus registration follows window
 * visibility, so results are only received while the window is visible.
 */
package com.ebay.app.contactPoster.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.contactPoster.params.ContactTarget;
import com.ebay.app.quickReply.data.QuickReplyList;
import com.ebay.app.quickReply.data.QuickReplyText;
import com.ebay.app.quickReply.models.CannedReply;
import com.ebay.app.quickReply.repositories.QuickReplyRepository;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactPosterQuickRepliesView extends LinearLayout {

    private static String logTag = Logger.tagFor(ContactPosterQuickRepliesView.class);

    private LinearLayout buttonContainer;

    private List<String> quickReplies;
    private Map<String, Integer> replyIds = new HashMap<>();
    private View bottomDivider;
    private boolean quickRepliesEnabled = true;

    public ContactPosterQuickRepliesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactPosterQuickRepliesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(17);
        LayoutInflater.from(context).inflate(R.layout.contact_poster_email_quick_reply_view, this);
        buttonContainer = findViewById(R.id.pre_canned_input_container_buttons);
        bottomDivider = findViewById(R.id.pre_canned_bottom_divider);
        // The slide-in starts during construction, even though the view is then hidden.
        animateIn(context);
        hide();
        showDivider();
        setVisibility(View.GONE);
    }


    private void animateIn(Context context) {
        float width = MiscUtils.getScreenWidth(context);
        // The container moves from one screen width to the right back to its place. On a screen
        // 1080 pixels wide, the translation goes from 1080 to 0 over one second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(buttonContainer, TRANSLATION_X, width, 0.0F);
        animator.setDuration(1000L);
        animator.start();
    }

    public void setupQuickReplyMessages(String category) {
        if (quickRepliesEnabled) {
            QuickReplyRepository.getInstance().loadQuickReplies(category);
        }
    }

    private void setupQuickReplies(List<CannedReply> cannedReplies) {
        // A fresh map, so ids from an earlier list do not linger. Duplicate texts keep the id of
        // the last occurrence: for texts "Hi" with id 3 and "Hi" with id 7, both buttons report id
        // 7.
        replyIds = new HashMap<>();
        List<String> replyTexts = new ArrayList<>();
        for (CannedReply cannedReply : cannedReplies) {
            replyTexts.add(cannedReply.getText());
            replyIds.put(String.valueOf(cannedReply.getText()), cannedReply.getId());
        }
        setupQuickReplyMessages(replyTexts);

    }


    private void setupQuickReplyMessages(List<String> messages) {
        quickReplies = messages;
        rebuildButtons();
        updateVisibility();
    }

    /**
     * The container is always emptied first, so a null or empty list leaves no buttons behind.
     */
    private void rebuildButtons() {
        // Remove all existing views
        buttonContainer.removeAllViews();
        if (quickReplies == null) {
            return;
        }
        if (quickReplies.isEmpty()) {
            return;
        }

        buttonContainer.removeAllViews();

        // Add one button per reply
        for (int i = 0; i < quickReplies.size(); i++) {
            final String text = quickReplies.get(i);
            final Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.quick_reply_button, buttonContainer, false);
            button.setText(text);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactPosterQuickRepliesView.this.hide();
                    // The index comes from indexOf at click time, so duplicate texts all report
                    // the first position. Given the example above, both buttons post index 0. A
                    // text with no map entry passes a null id.
                    postReplySelected(text, quickReplies.indexOf(text), replyIds.get(text));
                }
            });
            buttonContainer.addView(button);
        }
    }

    public void showDivider() {
        bottomDivider.setVisibility(View.VISIBLE);
    }

    public void updateVisibility() {
        if (hasReplies()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void postReplySelected(String replyText, int messageIndex, Integer replyIndex) {
        EventBus.getDefault().post(new ContactTarget(replyText, Integer.valueOf(messageIndex), replyIndex));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();
        if (visibility == VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(QuickReplyList eventReceived) {
        // Consuming the sticky event keeps the same list from being applied again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(QuickReplyList.class); // Force-remove the sticky
        setupQuickReplies(eventReceived.getReplies());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(QuickReplyText eventReceived) {
        Logger.logDebug(logTag, "Failed to request canned reply : " + eventReceived.getText());
        EventBus.getDefault().removeStickyEvent(QuickReplyText.class); // Force-remove the sticky
        // On failure, the repository's buyer replies are used instead.
        setupQuickReplies(QuickReplyRepository.getInstance().getBuyerQuickReplies());
    }

    protected boolean hasReplies() {
        // Replies must be present and the feature enabled; otherwise updateVisibility keeps the
        // view gone.
        return !(quickReplies == null || quickReplies.isEmpty()) && quickRepliesEnabled;
    }

    /**
     * Changing the flag does not refresh the view by itself. It affects the next load request and
     * the next visibility update.
     */
    public void setShowQuickReplies(boolean quickRepliesEnabled) {
        this.quickRepliesEnabled = quickRepliesEnabled;
    }
}
