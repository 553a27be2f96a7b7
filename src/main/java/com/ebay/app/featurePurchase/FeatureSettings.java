package com.ebay.app.featurePurchase;

import com.ebay.app.R;

/**
 * Whether a purchase order can take a promotion code, and the texts of the promotion code field
 * and its dialog. The app config hands out the settings of its market.
 */
public interface FeatureSettings {

    boolean isPromotionCodeEnabled();

    int getPromotionCodeText();

    int getPromotionCodeAppliedLabelText();

    int getDialogTitleText();

    int getDialogHintText();

    /**
     * No promotion codes: the field is hidden, its texts are the plain ones.
     */
    class DefaultFeatureSettings implements FeatureSettings {
        @Override
        public boolean isPromotionCodeEnabled() {
            return false;
        }

        @Override
        public int getPromotionCodeText() {
            return R.string.promotion_code;
        }

        @Override
        public int getPromotionCodeAppliedLabelText() {
            return R.string.promotion_code_applied;
        }

        @Override
        public int getDialogTitleText() {
            return R.string.promotion_code_dialog_title;
        }

        @Override
        public int getDialogHintText() {
            return R.string.promotion_code_dialog_hint;
        }
    }
}
