/*
 * Eager singleton message box config with contact and chat turned on; its constructor stores
 * getLegalRequirements() once as legalText.
 */
package com.ebay.vivanuncios.mx;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;

public class MxMessageBoxConfig extends com.ebay.app.messageBox.config.MessageBoxConfig {
    private static MxMessageBoxConfig instance = new MxMessageBoxConfig();
    public static MxMessageBoxConfig getInstance() {
        return instance;
    }

    private MxMessageBoxConfig() {
        chatAvailable = true;
        contactEnabled = true;
        chatEnabled = true;
        autoDealerAdsHidden = true;
        pictureMessageText = "Esta es una foto";
        legalText = getLegalRequirements();
    }

    @Override
    public boolean canChatAbout(Ad ad) {
        // Chat is refused when the ad's category id equals getCurrentLanguage() or its category
        // has that value as parent; the CategoryManager lookup runs only if the first test passes,
        // and the super check only if both do.
        String parentCategoryId = ad.getCategoryId();

        return  !AppConfig.instanceOf().getCurrentLanguage().equals(parentCategoryId)
                && !CategoryManager.getInstance().getCategoryById(parentCategoryId).hasParent(AppConfig.instanceOf().getCurrentLanguage())
                && super.canChatAbout(ad);
    }
}
