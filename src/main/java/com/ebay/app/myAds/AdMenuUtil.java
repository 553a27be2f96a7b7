/*
 * Rebuilds an ad's activation menu items from its state and the app config: all three items are
 * removed, then at most one is added back, labelled through the app's string resources.
 */
package com.ebay.app.myAds;

import android.view.Menu;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;

/**
 * Provides utility methods for configuring menu buttons on ad pages
 */
public class AdMenuUtil
{

	public static void addAdMenuItems(Ad ad, Menu menu)
	{
		// A null ad or disallowed ad top leaves the menu unchanged, including any activation items
		// already in it.
		if (ad == null || !AppConfig.instanceOf().isAdTopAllowed())
		{
			return;
		}

		menu.removeItem(R.id.ActivateAd);
		menu.removeItem(R.id.PayToActivateAd);
		menu.removeItem(R.id.DeactivateAd);

		if (ad.isActive())
		{
			if (AppConfig.instanceOf().isAdWidgetAllowed())
			{
				menu.add(Menu.NONE, R.id.DeactivateAd, 2, getStringResource(R.string.Deactivate)).setIcon(R.drawable.ic_menu_pause);
			}
		}
		else
		{
			// The checks run in order, so a paused ad with widgets allowed gets Activate even if
			// it is also payable or pending.
			if (AppConfig.instanceOf().isAdWidgetAllowed() && ad.isPaused())
			{
				menu.add(Menu.NONE, R.id.ActivateAd, 2, getStringResource(R.string.Activate)).setIcon(R.drawable.ic_menu_activate);
			}
			else if (AppConfig.instanceOf().isHighlightEnabledFlag() && ad.isPayable())
			{
				menu.add(Menu.NONE, R.id.PayToActivateAd, 2, getStringResource(R.string.PayToActivate)).setIcon(R.drawable.ic_menu_activate);
			}
			else if (ad.isPending())
			{
				// Pending ads reuse the ActivateAd id but show the anonymous activation label.
				menu.add(Menu.NONE, R.id.ActivateAd, 2, getStringResource(R.string.AnonymousActivate)).setIcon(R.drawable.ic_menu_activate);
			}
		}



	}



	private static String getStringResource(int id)
	{
		return AppInstance.getInstance().getString(id);
	}
}
