/*
 * Shows one share button for each social or messaging app package that can be launched on the
 * device, and hides the whole share view when none can. Each visible button starts a share intent
 * aimed at its own package, using the stored context.
 */
package com.ebay.app.myAds.views.adPerformance;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ShareUtils;
import com.ebay.app.myAds.views.AdShare;

public class AdSharePresenter {
    private AdShare shareView;
    private Context context;

    public AdSharePresenter(Context context, AdShare shareView) {
        this.shareView = shareView;
        this.context = context;
    }

    public void bindShareButtons(Ad ad) {
        boolean facebook = MiscUtils.isPackageLaunchable("com.facebook.katana");
        boolean facebookMessenger = MiscUtils.isPackageLaunchable("com.facebook.orca");
        boolean twitter = MiscUtils.isPackageLaunchable("com.twitter.android");
        boolean whatsapp = MiscUtils.isPackageLaunchable("com.whatsapp");

        // The non-short-circuit OR evaluates all four flags and gives the same result as ||. If
        // only WhatsApp can be launched, the view is shown with just that one button.
        if (facebook | facebookMessenger | twitter | whatsapp) {
            setupShareButton(ad, facebook,
                             R.id.facebook_button, "com.facebook.katana");
            setupShareButton(ad, facebookMessenger,
                             R.id.fb_messenger_button, "com.facebook.orca");
            setupShareButton(ad, twitter,
                             R.id.twitter_button, "com.twitter.android");
            setupShareButton(ad, whatsapp,
                             R.id.whatsapp_button, "com.whatsapp");

            shareView.setVisibility(View.VISIBLE);
        }
        else {
            shareView.setVisibility(View.GONE);
        }
    }

    /**
     * The button is looked up by id inside the share view, so each id passed here must be present
     * in that view's layout.
     */
    private void setupShareButton(final Ad ad, final boolean packageAvailable, int itemId,
                                  final String packageName) {
        ImageView button = (ImageView) shareView.findViewById(itemId);
        // Visibility is set on every bind, so a package that can no longer be launched has its
        // button hidden. Any earlier listener stays on the button.
        button.setVisibility(packageAvailable ? View.VISIBLE : View.GONE);
        if (packageAvailable) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ad captured here is the one bound when the listener was set; a later
                    // bind replaces the listener only for packages that are still available.
                    shareAd(ad, packageName);
                }
            });
        }
    }

    private void shareAd(Ad ad, String packageName) {
        context.startActivity(ShareUtils.createShareIntent(ad, packageName));
    }
}
