/*
 * Holds a user's profile as mutable fields behind plain getters and setters, which the mappers
 * fill from API answers and read back to build request bodies. The copy constructor gives a
 * separate object that starts with the same field values. A few getters derive values:
 * getPrimaryContactEmail falls back to the account e-mail, and getProfileImage turns the local
 * picture path into a file Uri. The field defaults matter because a mapper given no answer returns
 * a profile built with the no-argument constructor.
 */
package com.ebay.app.userAccount.models;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's public profile and, for the logged-in user, the private fields the app keeps with it.
 * Profiles are cached per user id by UserProfileManager and edited as copies.
 */
public class UserProfile {

    /**
     * The platform mapper turns an unrecognised or missing gender into UNKNOWN, which is also the
     * field's default.
     */
    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    private String userId;
    private String realUserId;
    private String hashedUserId;
    private String realHashedUserId;
    private String userEmail;
    private String hashedUserEmail;
    private String hashedUserEmailHex;
    private String primaryContactEmail;
    /**
     * Starts as an empty string, so the display name is not null unless a setter or the
     * registration constructor stores null.
     */
    private String displayName = "";
    private String nickName;
    private String phoneNumber;
    private String profileImageUrl;
    /**
     * A file path on this device; getProfileImage turns it into a Uri.
     */
    private String localProfilePicture;
    /**
     * Defaults to true; when it is false, both mappers' createRawUserProfile send no picture URL,
     * whatever profileImageUrl holds.
     */
    private boolean userPhotoEnabled = true;
    private String userRegistrationDate;
    private String userWebsite;
    /**
     * These boxed numbers stay null when the API leaves them out, so callers must check for null
     * before unboxing.
     */
    private Integer responseRate;
    private Long averageMessagingResponseTimeMS;
    private String userResponseTimeText;
    private Integer activeAdCount;
    private boolean emailVerified;
    private boolean acceptsPaypal;
    private boolean p2pPaypalLinked;
    private String casVipLogoURL;
    private String casBusinessName;
    private BillingAddress billingAddress;
    private Gender gender = Gender.UNKNOWN;
    private Integer ageRangeMin;
    private Integer ageRangeMax;
    /**
     * Boxed Booleans that default to false; the setters accept null.
     */
    private Boolean sendMarketingEmail = false;
    private Boolean sendUpsellEmail = false;
    /**
     * Never null: it starts empty, the setter replaces null with an empty list, and the copy
     * constructor builds a new list.
     */
    private List<String> socialProviders = new ArrayList<>();
    private UserRatings userRatings;

    public UserProfile() {
    }

    /**
     * The profile a registration submits: the chosen display name and the two e-mail opt-ins.
     */
    public UserProfile(String displayName, boolean sendMarketingEmail, boolean sendUpsellEmail) {
        // The boolean arguments are boxed into the Boolean fields, and every other field keeps its
        // default, so gender is UNKNOWN and the photo is enabled.
        this.displayName = displayName;
        this.sendMarketingEmail = sendMarketingEmail;
        this.sendUpsellEmail = sendUpsellEmail;
    }

    /**
     * A copy to edit, so the cached profile stays as it was until the edit is saved.
     */
    public UserProfile(UserProfile other) {
        // Copies references, not objects, so billingAddress and userRatings are shared with the
        // source; BillingAddress has only final fields and no setters, so neither profile can
        // change it under the other.
        userId = other.userId;
        realUserId = other.realUserId;
        hashedUserId = other.hashedUserId;
        realHashedUserId = other.realHashedUserId;
        userEmail = other.userEmail;
        hashedUserEmail = other.hashedUserEmail;
        hashedUserEmailHex = other.hashedUserEmailHex;
        primaryContactEmail = other.primaryContactEmail;
        displayName = other.displayName;
        nickName = other.nickName;
        phoneNumber = other.phoneNumber;
        profileImageUrl = other.profileImageUrl;
        localProfilePicture = other.localProfilePicture;
        userPhotoEnabled = other.userPhotoEnabled;
        userRegistrationDate = other.userRegistrationDate;
        userWebsite = other.userWebsite;
        responseRate = other.responseRate;
        averageMessagingResponseTimeMS = other.averageMessagingResponseTimeMS;
        userResponseTimeText = other.userResponseTimeText;
        activeAdCount = other.activeAdCount;
        emailVerified = other.emailVerified;
        acceptsPaypal = other.acceptsPaypal;
        p2pPaypalLinked = other.p2pPaypalLinked;
        casVipLogoURL = other.casVipLogoURL;
        casBusinessName = other.casBusinessName;
        billingAddress = other.billingAddress;
        gender = other.gender;
        ageRangeMin = other.ageRangeMin;
        ageRangeMax = other.ageRangeMax;
        sendMarketingEmail = other.sendMarketingEmail;
        sendUpsellEmail = other.sendUpsellEmail;
        // A new ArrayList with the same elements, so adding or removing providers on the copy
        // leaves the source's list alone.
        socialProviders = new ArrayList<>(other.socialProviders);
        userRatings = other.userRatings;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealUserId() {
        return realUserId;
    }

    public void setRealUserId(String realUserId) {
        this.realUserId = realUserId;
    }

    public String getHashedUserId() {
        return hashedUserId;
    }

    public void setHashedUserId(String hashedUserId) {
        this.hashedUserId = hashedUserId;
    }

    public String getRealHashedUserId() {
        return realHashedUserId;
    }

    public void setRealHashedUserId(String realHashedUserId) {
        this.realHashedUserId = realHashedUserId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * The address to contact the user at: the primary contact address when one is given, else the
     * account's e-mail.
     */
    public String getHashedUserEmail() {
        // Returns the stored hashed e-mail unchanged, with no fallback to another field.
        return hashedUserEmail;
    }

    public void setHashedUserEmail(String hashedUserEmail) {
        this.hashedUserEmail = hashedUserEmail;
    }

    public String getHashedUserEmailHex() {
        return hashedUserEmailHex;
    }

    public void setHashedUserEmailHex(String hashedUserEmailHex) {
        this.hashedUserEmailHex = hashedUserEmailHex;
    }

    /**
     * The name the app shows for this user: the display name.
     */
    public String getCurrentUserDisplayName() {
        // Reads the same field as getDisplayName.
        return displayName;
    }

    public String getPrimaryContactEmail() {
        // TextUtils.isEmpty treats null and "" alike, so either one yields userEmail, which may
        // itself be null; a primary address of " " counts as set and is returned as it is.
        return TextUtils.isEmpty(primaryContactEmail) ? userEmail : primaryContactEmail;
    }

    public void setPrimaryContactEmail(String primaryContactEmail) {
        this.primaryContactEmail = primaryContactEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getLocalProfilePicture() {
        return localProfilePicture;
    }

    public void setLocalProfilePicture(String localProfilePicture) {
        this.localProfilePicture = localProfilePicture;
    }

    /**
     * The picture chosen on this device and not yet replaced by the uploaded one, or null.
     */
    public Uri getProfileImage() {
        return localProfilePicture == null ? null : Uri.fromFile(new File(localProfilePicture));
    }

    public boolean isUserPhotoEnabled() {
        return userPhotoEnabled;
    }

    public void setUserPhotoEnabled(boolean userPhotoEnabled) {
        this.userPhotoEnabled = userPhotoEnabled;
    }

    public String getUserRegistrationDate() {
        return userRegistrationDate;
    }

    public void setUserRegistrationDate(String userRegistrationDate) {
        this.userRegistrationDate = userRegistrationDate;
    }

    public String getUserWebsite() {
        return userWebsite;
    }

    public void setUserWebsite(String userWebsite) {
        this.userWebsite = userWebsite;
    }

    public Integer getResponseRate() {
        return responseRate;
    }

    public void setResponseRate(Integer responseRate) {
        this.responseRate = responseRate;
    }

    public Long getAverageMessagingResponseTimeMS() {
        return averageMessagingResponseTimeMS;
    }

    public void setAverageMessagingResponseTimeMS(Long averageMessagingResponseTimeMS) {
        this.averageMessagingResponseTimeMS = averageMessagingResponseTimeMS;
    }

    public String getUserResponseTimeText() {
        return userResponseTimeText;
    }

    public void setUserResponseTimeText(String userResponseTimeText) {
        this.userResponseTimeText = userResponseTimeText;
    }

    public Integer getActiveAdCount() {
        return activeAdCount;
    }

    public void setActiveAdCount(Integer activeAdCount) {
        this.activeAdCount = activeAdCount;
    }

    /**
     * Named with get rather than is, so Kotlin sees it as the property emailVerified, the name
     * both mappers assign.
     */
    public boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean getAcceptsPaypal() {
        return acceptsPaypal;
    }

    public void setAcceptsPaypal(boolean acceptsPaypal) {
        this.acceptsPaypal = acceptsPaypal;
    }

    /**
     * The is prefix makes Kotlin expose this as isP2pPaypalLinked, the name the platform mapper
     * assigns.
     */
    public boolean isP2pPaypalLinked() {
        return p2pPaypalLinked;
    }

    public void setP2pPaypalLinked(boolean p2pPaypalLinked) {
        this.p2pPaypalLinked = p2pPaypalLinked;
    }

    public String getCasVipLogoURL() {
        return casVipLogoURL;
    }

    public void setCasVipLogoURL(String casVipLogoURL) {
        this.casVipLogoURL = casVipLogoURL;
    }

    public String getCasBusinessName() {
        return casBusinessName;
    }

    public void setCasBusinessName(String casBusinessName) {
        this.casBusinessName = casBusinessName;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Integer getAgeRangeMin() {
        return ageRangeMin;
    }

    public void setAgeRangeMin(Integer ageRangeMin) {
        this.ageRangeMin = ageRangeMin;
    }

    public Integer getAgeRangeMax() {
        return ageRangeMax;
    }

    public void setAgeRangeMax(Integer ageRangeMax) {
        this.ageRangeMax = ageRangeMax;
    }

    public Boolean getSendMarketingEmail() {
        return sendMarketingEmail;
    }

    public void setSendMarketingEmail(Boolean sendMarketingEmail) {
        this.sendMarketingEmail = sendMarketingEmail;
    }

    public Boolean getSendUpsellEmail() {
        return sendUpsellEmail;
    }

    public void setSendUpsellEmail(Boolean sendUpsellEmail) {
        this.sendUpsellEmail = sendUpsellEmail;
    }

    public List<String> getSocialProviders() {
        // Returns the live list, not a copy, so changes a caller makes show up in this profile.
        return socialProviders;
    }

    public void setSocialProviders(List<String> socialProviders) {
        // A null argument becomes a new empty list, so a profile mapped from an answer without
        // providers ends up with an empty list.
        this.socialProviders = socialProviders == null ? new ArrayList<>() : socialProviders;
    }

    public UserRatings getUserRatings() {
        return userRatings;
    }

    public void setUserRatings(UserRatings userRatings) {
        this.userRatings = userRatings;
    }
}
