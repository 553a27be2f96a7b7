package com.ebay.app.common.analytics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.postAd.models.DraftAd;

import java.util.List;

/**
 * A helper class for building analytics parameters based on shared attributes in the codebase.
 */
public class AnalyticsParams {

    /**
     * Creates a string containing version information: the version name, the version code and the status.
     *
     * @return a string containing the version and status information.
     */
    public static String buildVersionInfo(){
        // Example: name 5.2, code 52 and status OK give
        // "versionName=5.2;versionCode=52;status=OK".
        return "versionName=" + GooglePlayServicesHelper.getVersionName() + ";versionCode=" + GooglePlayServicesHelper.getVersionCode() + ";status=" + GooglePlayServicesHelper.getInstance().getErrorString();
    }

    /**
     * Creates a string containing numbered feature entries, each ending with a semicolon.
     *
     * @param featureList a list of features to build entries from.
     * @return the feature entries.
     */
    public static String buildFeatureParams(List<PurchasableItem> featureList){
        // Numbering starts at 1 and every entry ends with ";". Example: titles Bump and Top give
        // "ftr1=Bump;ftr2=Top;". A null or empty list gives an empty string.
        String parameters = "";
        if(featureList != null){
            int count = 1;
            for(PurchasableItem feature: featureList){
                parameters += "ftr" + count++ + "=" + feature.getTitle() +  ";";
            }
        }
        return parameters;
    }

    /**
     * Creates a string containing a string tagged as an error.
     *
     * @param error the error string
     * @return a string representing the error.
     */
    public static String buildErrorParam(String error){
        return "error=" + error;
    }

    /**
     * Creates a string containing the error code representing the requested error.
     *
     * @param apiError an api error returned as a result of a failed request
     * @return a string representing the API error
     */
    public static String buildRequestError(ApiError apiError){
        // apiError must not be null. Example: code 401 with message Unauthorized gives "error=401
        // - Unauthorized"; a null message gives "error=401".
        String errorMessage = "";
        String message = apiError.getMessage();

        if(message != null){
            errorMessage = " - " + message;
        }
        return buildErrorParam(apiError.getErrorCode() + errorMessage);
    }

    /**
     * Creates a pair-format string that details the input type for an address
     *
     * @param addressInputType an addres input
     * @return a string that contains the address input type
     */
    public static String buildAddressInputParam(DraftAd.AddressInputType addressInputType){
        // addressInputType must not be null, since equals is called on it. UNKNOWN yields no
        // parameter at all.
        if(addressInputType.equals(DraftAd.AddressInputType.UNKNOWN)){
            return "";
        } else {
            return "addressinput=" + addressInputType;
        }
    }

    /**
     * Creates a string representing precanned messages, if there are any.
     *
     * @param precannedId A number corresponding to the precanned message ID
     * @param precannedText A string corresponding to the precanned message title
     * @return a string containing the precanned values
     */
    public static String buildPrecannedMessageParam(Integer precannedId, String precannedText) {
        String precannedParams = "";

        // Both values are required, though only the text appears in the result.
        if(!TextUtils.isEmpty(precannedText) && precannedId != null) {
            precannedParams = "PrecannedMessage=" + precannedText;
        }

        return precannedParams;
    }

    /**
     * Creates a string containing a precanned ID.
     *
     * @param precannedId A number corresponding to the precanned message ID
     * @return a format containing the precanned message ID
     */
    public static String buildPrecannedIdParam(Integer precannedId) {
        String precannedParams = "";

        if(precannedId != null) {
            // The leading ";" lets this follow the message parameter directly, as in
            // "PrecannedMessage=Hi;PrecannedId=3".
            precannedParams = ";PrecannedId=" + precannedId;
        }

        return precannedParams;
    }

    public static String buildAttachmentParams(boolean hasAttachments){
        String gaMessageLabel = "";

        if(AppConfig.instanceOf().isDense() || AppConfig.instanceOf().isLocationRequired()){
            // verify that the string is non-empty and doesn't end with a ;
            if(!gaMessageLabel.isEmpty() && !gaMessageLabel.endsWith(";")){
                gaMessageLabel = gaMessageLabel + ";";
            }
        }

        // Example: dense and location-required, copy-to-me off, with attachments, gives
        // "copytosender=false;attachments=1;". With neither flag the result is an empty string.
        if(AppConfig.instanceOf().isDense()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
            boolean sendCopyToMe = prefs.getBoolean("SendCopyToMe", false);
            gaMessageLabel = gaMessageLabel + "copytosender=" + (sendCopyToMe ? "true" : "false") + ";";
        }

        if(AppConfig.instanceOf().isLocationRequired()){
            gaMessageLabel = gaMessageLabel + "attachments=" + (hasAttachments ? "1" : "0") + ";";
        }

        return gaMessageLabel;
    }

    public static String buildDocumentParams(String action, String fileName, String storage, String errorType) {
        String uploadFilePath = fileName;
        String gaLabel = "";
        // fileName must not be null. The extension is the text after the last dot, so
        // "scan.final.pdf" with storage local gives "filetype=pdf;storage=local;". split drops
        // trailing empty tokens, so "file." yields "file", and a name without a dot yields the
        // whole name.
        String[] tokens = uploadFilePath.split("\\.");
        String fileExtension = tokens[tokens.length - 1];

        // verify that the string is non-empty and doesn't end with a ;
        if (!gaLabel.isEmpty() && !gaLabel.endsWith(";")) {
            gaLabel = gaLabel + ";";
        }
        gaLabel = gaLabel + "filetype=" + fileExtension + ";";
        gaLabel = gaLabel + "storage=" + storage + ";";

        // The error part is added only for the "AddDocumentFail" action.
        if ("AddDocumentFail".equals(action)) {
            gaLabel = gaLabel + "error=" + errorType + ";";
        }

        return gaLabel;
    }
}
