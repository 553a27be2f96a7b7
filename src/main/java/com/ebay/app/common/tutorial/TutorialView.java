/*
 * Full-screen tutorial made of a ViewPager of item images with per-page primary and secondary
 * text, dot indicators, optional next and previous buttons, an exit button and an action button.
 * currentPage is the shared state: the page-change listener updates it and then refreshes the
 * text, dots and button visibility, while the action button, navigation buttons and exit tracking
 * all read it. The action button posts an IntHolder with the 1-based page number to the default
 * EventBus. Exit records an analytics event and finishes the hosting activity when one is found.
 */
package com.ebay.app.common.tutorial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.state.IntHolder;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class TutorialView extends RelativeLayout {
    private TutorialPagerAdapter adapter;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private TextView subTextView;
    private TextView actionButton;
    private ViewPager viewPager;
    private LinearLayout pageIndicator;
    private ImageButton nextButton;
    private ImageButton previousButton;
    /**
     * Current tutorial; setContentForPage and updateNavigationButtons read it, so it must be set
     * before any page change.
     */
    private TutorialContent content;
    private Context context;
    /**
     * Zero-based index of the selected page, kept in step by onPageSelected.
     */
    private int currentPage;

    public TutorialView(Context context, TutorialContent content) {
        this(context, null, content);
    }

    public TutorialView(Context context, AttributeSet attrs, TutorialContent content) {
        this(context, attrs, 0, content);
    }

    public TutorialView(final Context context, AttributeSet attrs, int defStyleAttr, TutorialContent content) {
        super(context, attrs, defStyleAttr);

        // Null content fails fast, because every later step reads it.
        if (content == null) {
            throw new UnsupportedOperationException("MaterialTutorialView must be instantiated with a MaterialTutorial object");
        }
        this.context = context;

        setFitsSystemWindows(true);

        LayoutInflater.from(context).inflate(R.layout.material_tutorial_layout, this, true);

        primaryTextView = (TextView) findViewById(R.id.tutorialPrimaryText);
        secondaryTextView = (TextView) findViewById(R.id.tutorialSecondaryText);
        subTextView = (TextView) findViewById(R.id.tutorialSubText);
        pageIndicator = (LinearLayout) findViewById(R.id.tutorialPageIndicator);
        nextButton = (ImageButton) findViewById(R.id.nextPageButton);
        previousButton = (ImageButton) findViewById(R.id.previousPageButton);

        ((ImageButton) findViewById(R.id.tutorialExitButton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackExit();
                // The activity is looked up from the context; when none is found, the click only
                // records the exit.
                Activity activity = MiscUtils.findActivity(context);
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        actionButton = (TextView) findViewById(R.id.tutorialButton);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a 1-based page number, so pressing on the first page posts 1.
                EventBus.getDefault().post(new IntHolder(currentPage + 1));
            }

        });

        viewPager = (ViewPager) findViewById(com.ebay.vivanuncios.mx.R.id.tutorialViewPager);

        adapter = new TutorialPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // currentPage is updated first because updateNavigationButtons reads it.
                currentPage = i;
                setContentForPage(i);
                updateIndicators(i);
                updateNavigationButtons();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Order matters: setTutorial fills the adapter, buildPageIndicator then counts its pages,
        // and the first page's text is set directly because the listener only reacts to page
        // selections.
        setTutorial(content);
        buildPageIndicator();
        setContentForPage(0);
    }

    /**
     * Only records the exit; unlike the exit button, it does not finish the activity.
     */
    public void dismiss() {
        trackExit();
    }

    private void buildPageIndicator() {
        pageIndicator.removeAllViews();
        // Dots get 4 dp start and end margins and 8 dp top and bottom margins, and all of them
        // share one params object.
        int spacingEndStart = ViewUtils.dpToPx(context, 4);
        int spacingTopBottom = ViewUtils.dpToPx(context, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(spacingEndStart, spacingTopBottom, spacingEndStart, spacingTopBottom);
        int count = adapter.getCount();
        // A single page gets no dots: count 1 leaves the indicator empty, while count 3 adds three
        // dots tagged 0 to 2.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                styleIndicator(currentPage, i, imageView);
                imageView.setTag(i);
                pageIndicator.addView(imageView, params);
            }
        }
    }

    private void updateIndicators(int selectedPage) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) pageIndicator.getChildAt(i);
            // Null when no dots were built, as with a single page.
            if (imageView != null) {
                styleIndicator(selectedPage, i, imageView);
            }
        }
    }

    private void styleIndicator(int selectedPage, int i, ImageView imageView) {
        // The selected page's dot uses the accent tint, and every other dot uses the disabled text
        // color.
        if (i == selectedPage) {
            imageView.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_dot, R.color.accentSecondary));
        } else {
            imageView.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_dot, R.color.date_picker_text_disabled));
        }
    }

    private void setContentForPage(int page) {
        // page must be a valid index into the content's items, which are the same entries the
        // adapter copied.
        TutorialItem currentItem = content.getItems().get(page);
        setPrimaryText(currentItem.getPrimaryText());
        setSecondaryText(currentItem.getSecondaryText());
    }

    private void setButtonText(String buttonText) {
        actionButton.setText(buttonText);
    }

    private void setSubText(String subText) {
        // Empty or null sub text leaves the view unchanged; otherwise the text is rendered as HTML
        // with clickable links.
        if (!TextUtils.isEmpty(subText)) {
            subTextView.setText(MiscUtils.fromHtmlCompat(subText));
            subTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setPrimaryText(String primaryText) {
        primaryTextView.setText(primaryText);
    }

    private void setSecondaryText(String secondaryText) {
        secondaryTextView.setText(secondaryText);
    }

    /**
     * Replaces the content and hands its items to the adapter, which refreshes the pager; the
     * indicator dots are built by buildPageIndicator.
     */
    public void setTutorial(TutorialContent newContent) {
        this.content = newContent;
        setButtonText(newContent.getButtonText());
        setSubText(newContent.getSubText());
        setNavigationButtonsEnabled(newContent.isNavigationEnabled());
        adapter.setItems(newContent.getItems());
    }

    private void setNavigationButtonsEnabled(boolean navigationEnabled) {
        // Previous starts hidden because the pager opens on page 0; updateNavigationButtons then
        // adjusts both buttons on each page change.
        if (navigationEnabled) {
            nextButton.setVisibility(VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNextPage();
                }
            });

            previousButton.setVisibility(GONE);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPreviousPage();
                }
            });
        } else {
            nextButton.setVisibility(GONE);
            previousButton.setVisibility(GONE);
        }
    }

    private void goToNextPage() {
        // Moves relative to currentPage; updateNavigationButtons hides the next and previous
        // buttons at the ends.
        viewPager.setCurrentItem(currentPage+1);
    }

    private void goToPreviousPage() {
        viewPager.setCurrentItem(currentPage-1);
    }

    private void updateNavigationButtons() {
        // With navigation disabled, both buttons stay hidden as setNavigationButtonsEnabled left
        // them.
        if (!content.isNavigationEnabled()) {
            return;
        }
        // The last-page check comes first: with three pages, page 2 shows only previous, page 0
        // only next, and page 1 both.
        if (currentPage == adapter.getCount() - 1) {
            nextButton.setVisibility(GONE);
            previousButton.setVisibility(VISIBLE);
        } else if (currentPage == 0) {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(VISIBLE);
        } else {
            previousButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
        }
    }

    private void trackExit() {
        // Reported 1-based, so leaving from the first page sends screen=1.
        int page = currentPage + 1;
        new AnalyticsBuilder()
                .setPageName("P2PPaymentLinkPrimer")
                .setLabel("screen=" + page)
                .trackSecondaryAction("P2PPaymentLinkCancel");
    }
}
