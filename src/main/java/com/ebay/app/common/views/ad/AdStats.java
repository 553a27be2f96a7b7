/*
 * Shows up to five statistics for an ad (rank, page, views, replies and favorites), each an
 * AdStat, with a divider after every one except favorites. The view starts GONE, and setAd hands
 * the ad to an AdStatsPresenter created in the constructor. Each setter reveals its stat, fills in
 * its value and shows its divider. Nothing in this class makes the container itself visible again.
 */
package com.ebay.app.common.views.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.views.ad.presenters.AdStatsPresenter;

public class AdStats extends LinearLayout {
    private AdStat rankStat;
    private View rankDivider;
    private AdStat pageStat;
    private View pageDivider;
    private AdStat viewsStat;
    private View viewsDivider;
    private AdStat repliesStat;
    private View repliesDivider;
    private AdStat favoritesStat;
    private AdStatsPresenter presenter;

    public AdStats(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdStats(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout comes from an overridable method called during construction, so subclasses
        // can supply a layout that uses the same ids.
        LayoutInflater.from(context).inflate(getAdStatsLayoutResId(), this, true);

        rankStat = (AdStat) findViewById(R.id.rank_stat);
        rankDivider = findViewById(R.id.rank_stat_divider);
        pageStat = (AdStat) findViewById(R.id.page_stat);
        pageDivider = findViewById(R.id.page_stat_divider);
        viewsStat = (AdStat) findViewById(R.id.views_stat);
        viewsDivider = findViewById(R.id.views_stat_divider);
        repliesStat = (AdStat) findViewById(R.id.replies_stat);
        repliesDivider = findViewById(R.id.replies_stat_divider);
        favoritesStat = (AdStat) findViewById(R.id.favorites_stat);

        // Hidden until some caller decides there are stats to show.
        setVisibility(GONE);
        // Created after all views are looked up, so calls from the presenter find them in place.
        this.presenter = new AdStatsPresenter(this);
    }

    public void setAd(Ad ad) {
        presenter.present(ad);
    }

    public void setAdRank(String rank) {
        // The stat view is used without a null check, so its id must exist in the inflated layout.
        rankStat.setVisibility(VISIBLE);
        rankStat.setValueText(rank);
        ViewUtils.setVisibilitySafe(rankDivider, VISIBLE);
    }

    public void setPageNumber(String page) {
        pageStat.setVisibility(VISIBLE);
        pageStat.setValueText(page);
        ViewUtils.setVisibilitySafe(pageDivider, VISIBLE);
    }

    public void setAdViewCount(String count) {
        viewsStat.setVisibility(VISIBLE);
        viewsStat.setValueText(count);
        ViewUtils.setVisibilitySafe(viewsDivider, VISIBLE);
    }

    public void setAdReplyCount(String count) {
        repliesStat.setVisibility(VISIBLE);
        repliesStat.setValueText(count);
        ViewUtils.setVisibilitySafe(repliesDivider, VISIBLE);
    }

    public void setFavoritesCount(String count) {
        // Favorites has no divider because it is the last stat.
        favoritesStat.setVisibility(VISIBLE);
        favoritesStat.setValueText(count);
    }

    protected int getAdStatsLayoutResId() {
        return R.layout.ad_stats_home;
    }
}
