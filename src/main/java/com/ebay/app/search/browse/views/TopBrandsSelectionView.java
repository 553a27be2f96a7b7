/*
 * A horizontally scrolling row of brand buttons lets the user filter a search by brand. loadBrands
 * hands the brand names to BrandFilterPresenter, which fills the row through clearBrands and
 * addBrand. Each button carries its BrandOption as a view tag, so a tap goes back to the presenter
 * through onClick and selectBrand. applyParameters posts the resulting SearchParameters to the
 * default EventBus as a SearchLaunchEvent. Each added button slides in from the right once it has
 * been laid out.
 */
package com.ebay.app.search.browse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.search.browse.events.SearchLaunchEvent;
import com.ebay.app.search.browse.models.BrandOption;
import com.ebay.app.search.browse.presenters.BrandFilterPresenter;
import com.ebay.app.search.models.SearchParameters;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * A view for selection of a brand for filtering search results.
 */
public class TopBrandsSelectionView extends HorizontalScrollView implements View.OnClickListener, BrandFilterPresenter.BrandFilterView {

    /**
     * Holds the inflated brand buttons; its child count is the brand count the presenter sees.
     */
    private LinearLayout buttonContainer;
    private BrandFilterPresenter presenter;
    private String searchParameterName;
    private String categoryId;

    public TopBrandsSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.top_brands_selection_view, this, true);
        setHorizontalScrollBarEnabled(false);
        buttonContainer = findViewById(R.id.button_container);

        presenter = new BrandFilterPresenter(this);
    }

    /**
     * Loads the given brands through the presenter.
     *
     * @param searchCategoryId        The category applied to the search.
     * @param searchParameterName The search parameter key used for brand.
     * @param brands              Possible brands to select from.
     */
    public void loadBrands(String searchCategoryId, String searchParameterName, List<String> brands) {
        // The parameter name is stored before the presenter runs. categoryId is stored only
        // afterwards, so a getCategoryId call made during loading still returns the previous
        // value, which is null on the first load.
        this.searchParameterName = searchParameterName;
        presenter.loadBrands(searchCategoryId, searchParameterName, brands);
        categoryId = searchCategoryId;
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public void addBrand(final BrandOption brand) {
        final TextView button = createBrandButton(brand);
        button.setText(brand.getName());

        // Only buttons after the first get a left margin, so there is a gap between buttons but
        // none before the first one.
        if (buttonContainer.getChildCount() > 0) {
            // The cast holds because createBrandButton inflates with buttonContainer as the
            // parent, which gives the button LinearLayout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.top_brand_button_margin), 0, 0, 0);
            button.setLayoutParams(layoutParams);
        }

        buttonContainer.addView(button);

        // The container's width is known only after layout. The listener removes itself first so
        // the animation runs once per button.
        button.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The button starts one container width to the right, for example 600 px on a 600
                // px row, and slides back to 0 over 1000 ms with deceleration factor 3.
                button.setTranslationX(buttonContainer.getWidth());
                button.animate()
                        .translationX(0)
                        .setInterpolator(new DecelerateInterpolator(3))
                        .setDuration(1000)
                        .start();
            }
        });
    }

    @Override
    public void applyParameters(SearchParameters searchParameters) {
        EventBus.getDefault().post(new SearchLaunchEvent(searchParameters));
    }

    @Override
    public String getSearchParameterName() {
        return searchParameterName;
    }

    @Override
    public void clearBrands() {
        // After clearing, getBrandViewCount returns 0 and the next addBrand gets no left margin.
        buttonContainer.removeAllViews();
    }

    @Override
    public int getBrandViewCount() {
        return buttonContainer.getChildCount();
    }

    private TextView createBrandButton(BrandOption brand) {
        // The button is inflated against the container but not attached, with false as the last
        // argument; addBrand attaches it after setting its margins.
        TextView button = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.top_brand_button,
                buttonContainer,
                false);

        // The tag is the only link from a tapped view back to its brand.
        button.setTag(brand);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        // Buttons made here always have a tag; the null check skips any view without one.
        if (tag != null) {
            presenter.selectBrand((BrandOption) tag);
        }
    }
}
