/*
 * Decides whether an ad's location, address, postal code and contact fields are complete enough to
 * post or update. isValidForPost and isValidForUpdate choose one rule set by checking
 * PostAdConfig2 flags in a fixed order and then category restriction. Each rule set is an AND of
 * the small field checks below. Location checks resolve ids through the CategoryManager and
 * LocationManager singletons, while the address and contact-name checks read the
 * CategoryPostMetadata given at construction. The static helpers need no metadata and can be
 * called without an instance.
 */
package com.ebay.app.postAd.utils;

import android.text.TextUtils;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.postAd.config.PostAdConfig2;

public class PostAdValidator
{
    private CategoryPostMetadata metadata;

    public PostAdValidator(CategoryPostMetadata metadata)
    {
        this.metadata = metadata;
    }

    /**
     * The first matching branch wins, so with isNewFeatureEnabled on, isMultiPhotoEnabled is never
     * consulted. The first two branches check location plus contact or email. Only the last two
     * also check the poster name, phone, and zip or full address.
     */
    public boolean isValidForPost(Ad ad)
    {
        if (PostAdConfig2.getInstance().isNewFeatureEnabled())
        {
            return isValidWithContact(ad);
        }
        else if (PostAdConfig2.getInstance().isMultiPhotoEnabled())
        {
            return isValidWithEmail(ad);
        }
        else if (isCategoryRestrictedAd(ad))
        {
            return isValidZipForPost(ad);
        }
        else
        {
            return isValidFullAddressForPost(ad);
        }
    }

    /**
     * Updates never check contact fields. They check only the location, plus the zip or full
     * address depending on the flag and the category.
     */
    public boolean isValidForUpdate(Ad ad)
    {
        if (PostAdConfig2.getInstance().isMultiPhotoEnabled())
        {
            return isValidLocation(ad);
        }
        else if (isCategoryRestrictedAd(ad))
        {
            return isValidZipAndLocation(ad);
        }
        else
        {
            return isValidAddressAndLocation(ad);
        }
    }

    public static boolean isCategoryRestrictedAd(Ad ad)
    {
        return isCategoryRestricted(ad.getCategoryId());
    }

    /**
     * Always false while isAttributeHintEnabled is off. Otherwise a category is restricted when
     * its id equals a blocked word or it has a parent matching one. A category with a null id is
     * never restricted.
     */
    public static boolean isCategoryRestricted(String catId)
    {
        if (!PostAdConfig2.getInstance().isAttributeHintEnabled())
        {
            return false;
        }

        Category category = (Category) CategoryManager.getInstance().getItem(catId);
        String id = category.getId();

        if (id == null)
        {
            return false;
        }

        for (String blockedWord : PostAdConfig2.getInstance().getBlockedWords())
        {
            if (category.hasParent(blockedWord) || id.equals(blockedWord))
            {
                return true;
            }
        }

        return false;
    }

    private boolean isValidWithContact(Ad ad)
    {
        return isValidLocation(ad) && isValidContactDetails(ad);
    }

    /**
     * Checks phone alone when email contact is off, email alone when phone contact is off, and
     * both when both are on. When both are off, the first branch wins and only the phone is
     * checked.
     */
    private boolean isValidContactDetails(Ad ad)
    {
        StateUtils stateUtils = new StateUtils();

        if (!stateUtils.isUseEmailContact())
        {
            return isPhoneValid(ad.getPhoneNumber());
        }
        else if (!stateUtils.isUsePhoneContact())
        {
            return isEmailValid(ad.getUserEmail());
        }

        return isPhoneValid(ad.getPhoneNumber()) && isEmailValid(ad.getUserEmail());
    }

    private boolean isValidWithEmail(Ad ad)
    {
        return isValidLocation(ad) && isEmailValid(ad.getUserEmail());
    }

    private boolean isValidLocation(Ad ad)
    {
        return isLocationValid(ad.getLocationId(), ad.getCategoryId());
    }

    private boolean isValidFullAddressForPost(Ad ad)
    {
        return isValidAddressAndLocation(ad)
                && isEmailValid(ad.getUserEmail())
                && isPosterNameValid(ad.getPosterContactName())
                && isPhoneValid(ad.getPhoneNumber());
    }

    private boolean isValidAddressAndLocation(Ad ad)
    {
        return isFullAddressValid(ad.getFullAddress())
                && isLocationValid(ad.getLocationId(), ad.getCategoryId());
    }

    private boolean isValidZipForPost(Ad ad)
    {
        return isValidZipAndLocation(ad)
                && isEmailValid(ad.getUserEmail())
                && isPosterNameValid(ad.getPosterContactName())
                && isPhoneValid(ad.getPhoneNumber());
    }

    private boolean isValidZipAndLocation(Ad ad)
    {
        return isZipCodeValid(ad.getAddressZipCode())
                && isLocationValid(ad.getLocationId(), ad.getCategoryId());
    }

    public static boolean isZipCodeValid(String zip)
    {
        return MiscUtils.matchesConfiguredPattern(zip);
    }

    /**
     * The level check runs only when isPhotoRequired is on and the id is non-empty, and then only
     * if drafts are saved or the location has children. Example: photo required, no draft and a
     * childless location skips the level check, so any non-empty id is valid.
     */
    public boolean isLocationValid(String locationId, String categoryId)
    {
        boolean isPhotoRequired = PostAdConfig2.getInstance().isPhotoRequired();
        boolean isDraftSaved = PostAdConfig2.getInstance().isDraftSaved();
        boolean isValidLocation = true;

        if (isPhotoRequired && !TextUtils.isEmpty(locationId) && (isDraftSaved || !hasNoChildLocations(locationId)))
        {
            isValidLocation = isLocationLevelValid(categoryId, locationId);
        }

        return !TextUtils.isEmpty(locationId) && isValidLocation;
    }

    /**
     * Returns false for a null id without looking it up.
     */
    private boolean hasNoChildLocations(String locationId)
    {
        if (locationId == null)
        {
            return false;
        }

        Location location = (Location) LocationManager.getInstance().getItem(locationId);
        return location.getChildren().isEmpty();
    }

    /**
     * A location passes when it sits exactly at the category's maximum location level or has no
     * children. Example: with max level 2, a level-1 location that has children fails.
     */
    private boolean isLocationLevelValid(String categoryId, String locationId)
    {
        Category category = (Category) CategoryManager.getInstance().getItem(categoryId);
        int maxLevel = category.getMaxLocationLevel();

        Location location = (Location) LocationManager.getInstance().getItem(locationId);
        return location.getLocationLevel() == maxLevel || location.getChildren().isEmpty();
    }

    public boolean isEmailValid(String email)
    {
        return MiscUtils.isValidEmail(email);
    }

    /**
     * Fails only when the metadata marks the full address "required" and the input is null or
     * empty. Any other support value lets every input pass.
     */
    public boolean isFullAddressValid(String input)
    {
        boolean isRequired = "required".equals(metadata.getFullAddressSupported()) && isBlank(input);
        return !isRequired;
    }

    private boolean isBlank(String s)
    {
        return s == null || s.isEmpty();
    }

    /**
     * Applies the same rule to the contact name, driven by the metadata's poster-contact-name
     * setting.
     */
    public boolean isPosterNameValid(String name)
    {
        return !(isPosterContactNameRequired() && (name == null || name.isEmpty()));
    }

    public boolean isPosterContactNameRequired()
    {
        return "required".equals(metadata.getPosterContactNameSupported());
    }

    /**
     * Delegates entirely to AppConfig.isStringAllowed. No null or empty check happens here.
     */
    public boolean isPhoneValid(String phone)
    {
        return AppConfig.instanceOf().isStringAllowed(phone);
    }
}
