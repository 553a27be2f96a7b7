package com.ebay.app.common.models.mapping;

import android.text.TextUtils;

import com.ebay.app.common.categories.models.RawCapiCategory;
import com.ebay.app.common.exceptions.BlankOptionalAttributeException;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.location.models.raw.RawCapiLocation;
import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.RawCapiAd;
import com.ebay.app.common.models.ad.raw.RawCapiAdPriceFrequency;
import com.ebay.app.common.models.ad.raw.RawCapiAdType;
import com.ebay.app.common.models.ad.raw.RawCapiAddress;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.common.models.ad.raw.RawCapiPicture;
import com.ebay.app.common.models.ad.raw.RawCapiPrice;
import com.ebay.app.common.models.ad.raw.RawPapiAd;
import com.ebay.app.common.models.ad.raw.RawPapiCategoryAttribute;
import com.ebay.app.common.models.ad.raw.RawPapiContactInfo;
import com.ebay.app.common.models.ad.raw.RawPapiContactMethod;
import com.ebay.app.common.models.ad.raw.RawPapiFeaturesActive;
import com.ebay.app.common.models.ad.raw.RawPapiLocation;
import com.ebay.app.common.models.ad.raw.RawPapiPicture;
import com.ebay.app.common.models.ad.raw.RawPapiPrice;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.StringUtils;

import java.math.BigDecimal;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Creates the representations of this Ad needed for posting to CAPI and PAPI
 */
public class AdToRawAdMapper {


  /**
   * Builds the CAPI body. Attributes and address are set only when the ad has them, so an absent
   * section is left unset rather than sent empty.
   */
  public RawCapiAd getRawCapiAd(final Ad ad) {
    RawCapiAd rawCapiAd = new RawCapiAd();
    mapBasicCapiInfo(ad, rawCapiAd);
    mapCapiPriceInfo(ad, rawCapiAd);
    mapCapiPictures(ad, rawCapiAd);

    // An empty attribute list leaves the attributes field unset instead of sending an empty list.
    if (ad.getAttributeDataList().size() > 0) {
      rawCapiAd.setAttributes(translateToCapiAttributes(ad.getAttributeDataList()));
    }
    //set fields for Address model
    if (ad.hasPopulatedAddressElement()) {
        RawCapiAddress rawCapiAddress = new RawCapiAddress();
        rawCapiAddress.setFullAddress(ad.getAddressString());
        rawCapiAddress.setStreet(ad.getAddressStreet());
        rawCapiAddress.setLatitude(ad.getAddressLatitude());
        rawCapiAddress.setLongitude(ad.getAddressLongitude());
        rawCapiAddress.setZipCode(ad.getAddressZipCode());
        rawCapiAddress.setVisibleOnMap(ad.getVisibleOnMap());
        rawCapiAddress.setRadius(ad.getRadius());
        rawCapiAd.setAddress(rawCapiAddress);
    }

    // The account id comes from the signed-in user, not from the ad, while the poster email still
    // comes from the ad.
    rawCapiAd.accountId = UserAccountManager.getInstance().getUserId();
    rawCapiAd.posterEmail = ad.getPosterEmail();

    return rawCapiAd;
  }


  /**
   * Create the PAPI representation.
   * @param ad Copies from this Ad
   * @return raw PAPI Ad
   */

  public RawPapiAd getRawPapiAd(final Ad ad){
    return getRawPapiAd(ad, RawPapiAd.getInstance(ad.getUserId()).withId(ad.getId()), false);
  }


  /**
   * Same as the one-argument form, but the caller supplies the user id and ad id instead of
   * reading them from the ad.
   */
  public RawPapiAd getRawPapiAd(final Ad ad, final String userId, final String adId){
    return getRawPapiAd(ad, RawPapiAd.getInstance(userId).withId(adId), false);
  }

  /**
   * Returns RawPapiAd to use to post a draft.
   */
  public RawPapiAd getRawDraftPapiAd(final Ad ad) {
    return getRawPapiAd(ad, RawPapiAd.getInstance(ad.getUserId()).withId(ad.getId()), true);
  }

  private void mapBasicCapiInfo(final Ad ad, final RawCapiAd rawCapiAd) {
    rawCapiAd.id = ad.getId();
    rawCapiAd.title = ad.getTitle();
    rawCapiAd.description = ad.getDescription();

    rawCapiAd.setCategory(new RawCapiCategory(ad.getCategoryId()));

    // CAPI always gets exactly one location: the ad's location id, which may be null.
    rawCapiAd.setLocations(new ArrayList<RawCapiLocation>());
    rawCapiAd.getLocations().add(new RawCapiLocation(ad.getLocationId()));

    if (!TextUtils.isEmpty(ad.getAdType())) {
      rawCapiAd.setType(new RawCapiAdType(ad.getAdType()));
    }

    rawCapiAd.phone = ad.getPhoneNumber();
    rawCapiAd.visibleOnMap = ad.getVisibleOnMap();
    rawCapiAd.email = ad.getUserEmail();
    rawCapiAd.posterName = ad.getPosterContactName();
  }

  /**
   * The list is created whenever the count is above zero, so if every picture is dirty an empty
   * list is sent. Dirty pictures are never mapped.
   */
  private void mapCapiPictures(final Ad ad, final RawCapiAd rawCapiAd) {
    if (ad.getPictureCount() > 0) {
      rawCapiAd.setPictures(new ArrayList<RawCapiPicture>());

      for (AdPicture adPicture : ad.getPictures()) {
        if (!adPicture.isDirty()) {
          RawCapiPicture rawPic = new AdPictureMapper().mapRawCapiPicture(adPicture);
          rawCapiAd.getPictures().add(rawPic);
        }
      }
    }
  }

  private void mapCapiPriceInfo(final Ad ad, final RawCapiAd rawCapiAd) {
    String priceType = ad.getPriceType();
    String priceValue = ad.getPriceValue();

    String currency = ad.getCurrencyCode();

    // FREE, SWAP_TRADE and a missing price type carry no amount. Since the currency is only
    // written alongside an amount, it is dropped too.
    if (priceType == null
      || priceType.equals("FREE")
      || priceType.equals("SWAP_TRADE")) {
      priceValue = null;
    }

    String apiPriceType = Ad.getApiPriceTypeName(priceType);

    // A price object is always attached, even when it ends up with neither type nor amount.
    rawCapiAd.setPrice(new RawCapiPrice());
    if (apiPriceType != null) {
      rawCapiAd.getPrice().setPriceType(new RawCapiPrice.Value(apiPriceType));
    }

    if (priceValue != null && priceValue.length() != 0) {
      rawCapiAd.getPrice().setCurrencyIsoCode(new RawCapiPrice.Value(currency));
      rawCapiAd.getPrice().setAmount(priceValue);
    }

    if (ad.getPriceFrequency() != null) {
      rawCapiAd.priceFrequency = new RawCapiAdPriceFrequency(ad.getPriceFrequency());
    }
  }

  /**
   * Map an Ad to a PAPI representation
   * @param ad The ad to transform
   * @param rawPapiAd the instance to be decorated
   * @param isDraft whether this ad will be created as a draft
   */
  private RawPapiAd getRawPapiAd(final Ad ad, final RawPapiAd rawPapiAd, final boolean isDraft){
      String strCategoryId = ad.getCategoryId();
      // A non-blank category id must be a plain integer, or Long.parseLong throws
      // NumberFormatException.
      Long longCategoryId = StringUtils.isBlank(strCategoryId) ? null : Long.parseLong(strCategoryId);

      String logoPath = ad.getJobListingBusinessLogoUrl();
      URI businessLogoUrl = StringUtils.isBlank(logoPath) ? null : URI.create(logoPath);

      // ad.getStatus() must not be null. Values that map to UNKNOWN are sent as null so the field
      // is left unset.
      RawPapiAd.Status status = RawPapiAd.Status.fromValue(ad.getStatus().toString());
      RawPapiAd.AdType adType = RawPapiAd.AdType.fromValue(ad.getAdType());
      return rawPapiAd.withTitle(ad.getTitle())
              .withDescription(ad.getDescription())
              .withCategoryId(longCategoryId)
              .withBusinessLogo(businessLogoUrl)
              .withStatus(status == RawPapiAd.Status.UNKNOWN ? null : status)
              .withAdType(adType == RawPapiAd.AdType.UNKNOWN ? null : adType)
              .withLocation(getRawPapiLocation(ad))
              .withPrice(getRawPapiPrice(ad))
              .withContactInfo(getRawPapiContactInfo(ad))
              .withCategoryAttributes(translateToPapiAttributes(ad.getAttributeDataList(), isDraft))
              .withContactMethods(getPapiContactsMethods(ad))
              .withPictures(getRawPapiPictures(ad))
              .withFeaturesActive(getPapiFeaturesActiveList(ad));
  }

  /**
   * Map pictures to a RawPapiPicture list.
   * @param ad The ad with the pictures
   * @return list of pictures
   */
  private List<List<RawPapiPicture>> getRawPapiPictures(final Ad ad) {
    List<List<RawPapiPicture>> pictures = new ArrayList<>();
    // Returns null rather than an empty list when there is nothing to send, both here and after
    // filtering. A picture whose mapping yields a null or empty list is dropped.
    if (ad.getPictureCount() <= 0) {
      return null;
    }
    for (AdPicture adPicture : ad.getPictures()) {
      if (!adPicture.isDirty()) {
        AdPictureMapper adPictureMapper = new AdPictureMapper();
        List<RawPapiPicture> pictureList = adPictureMapper.mapToRawPapiPictureList(adPicture);
        if (pictureList != null && pictureList.size() > 0) {
          pictures.add(pictureList);
        }
      }
    }

    return pictures.size() <= 0 ? null : pictures;
  }

  /**
   * Creates a new RawPapiLocation instance from an Ad instance.
   * @param ad The ad to be mapped for location
   * @return the new instance
   */
  private RawPapiLocation getRawPapiLocation(final Ad ad) {
    String locationId = ad.getLocationId();
    if (locationId == null) {
      return null;
    }
    LocationManager locationManager = LocationManager.getOrCreateInstance();
    Location location = (Location) locationManager.getItem(locationId);

    // The id parsed is the one stored on the looked-up Location, not the ad's string. If it is
    // blank, no location is sent at all. Latitude and longitude come from that Location, while the
    // address text comes from the ad.
    Long longLocationId = StringUtils.isBlank(location.getId()) ? null : Long.parseLong(location.getId());

    return longLocationId != null ? new RawPapiLocation().withAddress(ad.getAddressString())
        .withLocationId(longLocationId).withLatitude(location.getLatitude())
        .withLongitude(location.getLongitude()) : null;
  }

  /**
   * Create a new RawPapiPrice instance.
   * @param ad The ad to determine pricing information of
   * @return a new instance
   */
  private RawPapiPrice getRawPapiPrice(final Ad ad) {
    String currCode = ad.getCurrencyCode();
    String adPriceStr = ad.getPriceValue();
    BigDecimal priceValue = null;

    // removes any non-numeric character other than .
    adPriceStr = adPriceStr.replaceAll("[^\\d.]", "");
    // is there anything left to parse?
    if (!StringUtils.isBlank(adPriceStr)) {
      priceValue = new BigDecimal(adPriceStr);
    }
    String priceType = ad.getPriceType();
    // Without an amount, only the price type is sent, or null if that is blank too. Currency and
    // highest price are sent only together with an amount.
    if (priceValue == null) {
      return StringUtils.isBlank(priceType) ? null : new RawPapiPrice().withPriceType(priceType);
    } else {
      String adPriceHighestStr = ad.getHighestPriceValueWithoutShortening();
      BigDecimal priceHighest = null;
      // is there a highest price to parse?
      if (!StringUtils.isBlank(adPriceHighestStr)) {
        // Unlike the amount, the highest price is not stripped, so it must already be a plain
        // decimal string.
        priceHighest = new BigDecimal(adPriceHighestStr);
      }
      priceType = StringUtils.isBlank(priceType) ? null : priceType;

      return new RawPapiPrice().withHighestPrice(priceHighest)
          .withPriceType(priceType).withAmount(priceValue).withCurrency(currCode);
    }
  }

  /**
   * Creates a new RawPapiContactInfo instance.
   * @param ad The ad to determine contact info from
   * @return new instance
   */
  private RawPapiContactInfo getRawPapiContactInfo(final Ad ad) {
    String email = ad.getUserEmail();
    String phone = ad.getPhoneNumber();
    String name = ad.getPosterContactName();

    // Returns null when email, phone and name are all blank. Otherwise each blank field is sent as
    // null.
    return StringUtils.isBlank(email) && StringUtils.isBlank(phone)
        && StringUtils.isBlank(name) ? null : new RawPapiContactInfo()
        .withEmail(StringUtils.isBlank(email) ? null : email)
        .withPhone(StringUtils.isBlank(phone) ? null : phone)
        .withPosterName(StringUtils.isBlank(name) ? null : name);
  }

  /**
   * Creates a new list of RawPapiContactMethods based on an Ad instance.
   * @param ad The ad to determine the contact methods from
   * @return new list instance
   */
  private List<RawPapiContactMethod> getPapiContactsMethods(final Ad ad) {
    Map<Ad.ContactMethod, Boolean> cms = ad.getContactMethods();
    List<RawPapiContactMethod> contactMethods = new ArrayList<>();

    // Entries with a null key are skipped, and the map's value is passed through unchanged. The
    // output order follows the map's key iteration. An empty result becomes null.
    if (cms != null && cms.size() > 0) {
      for (Ad.ContactMethod cmVal : cms.keySet()) {
        if (cmVal == null) {
          continue;
        }
        String cmId = cmVal.getValue();
        contactMethods.add(RawPapiContactMethod.getInstance(cmId, cms.get(cmVal)));
      }
    }

    return contactMethods.size() <= 0 ? null : contactMethods;
  }

  /**
   * Creates a list of RawPapiFeaturesActive based on an Ad.
   * @param ad The ad to determine the active features from
   * @return new list instance
   */
  private List<RawPapiFeaturesActive> getPapiFeaturesActiveList(final Ad ad) {
    List<RawPapiFeaturesActive> featuresActiveList = new ArrayList<>();
    if (ad.getActiveFeatures() != null) {
      for (String val : ad.getActiveFeatures()) {
        if (StringUtils.isBlank(val)) {
          continue;
        }
        // Every active feature gets the same group, the ad's active listing type, or null when
        // that is blank. Blank feature names are skipped.
        String group = StringUtils.isBlank(ad.getActiveListingType()) ? null
            : ad.getActiveListingType();
        featuresActiveList.add(RawPapiFeaturesActive.getInstance(val).withGroup(group));
      }
    }

    return featuresActiveList.size() <= 0 ? null : featuresActiveList;
  }

  /**
   * CAPI method for translating attributes.
   *
   * @param attributes List of attributes values to map
   * @return New list of attributes
   */
  private List<RawCapiAttribute> translateToCapiAttributes(final List<AttributeData> attributes) {
    // CAPI never uses the draft form of attributes.
    return translateAttributes(attributes, RawCapiAttribute.class, false /* not for draft */);
  }

  /**
   * PAPI method for translating a list of attributes to PAPI
   *
   * @param attributes List of attribute data to map
   * @param isDraft whether the attribute should be in the form accepted by drafts endpoint
   * @return new list of attributes, or null if empty
   */
  private List<RawPapiCategoryAttribute> translateToPapiAttributes(final List<AttributeData> attributes,
                                                                   final boolean isDraft) {
    List<RawPapiCategoryAttribute> mappedAttributes =
        translateAttributes(attributes, RawPapiCategoryAttribute.class, isDraft);
    // An empty result becomes null, so PAPI receives no attribute field.
    return mappedAttributes.size() <= 0 ? null : mappedAttributes;
  }

  /**
   * Example: an ENUM value "<5" becomes "less5", and ">10" becomes "greater10". Values of other
   * types are returned unchanged.
   */
  private String getModifiedEnumAttributeValue(final AttributeData attributeData,
      final String attrValue) {
    // changes < > in ENUM values to less and greater
    if (attributeData.getType() == AttributeData.AttributeType.ENUM) {
      return attrValue.replace("<", "less").replace(">", "greater");
    }
    return attrValue;
  }

  /**
   * CAPI receives a single date in the display format rather than as epoch seconds.
   */
  private String getModifiedCapiDateAttributeValue(final AttributeData attributeData) {
    return MiscUtils
        .reformatDateForDisplay(attributeData.getSelectedOption());
  }

  /**
   * The formatter is created on each call, since SimpleDateFormat is not thread-safe. A parse
   * failure returns null, and the PAPI branch then drops the attribute as blank.
   */
  private String getModifiedPapiDateAttributeValue(final AttributeData attributeData) {
    // converts the date attribute to UNIX epoch seconds
    SimpleDateFormat dateFormat = new SimpleDateFormat(AppConfig
        .instanceOf().getIsoDateFormat(), Locale.US);
    String dateStr = MiscUtils.reformatDateForDisplay(attributeData
        .getSelectedOption());

    try {
      // Milliseconds become whole seconds, e.g. 1500000000123 ms gives "1500000000".
      return String.valueOf(dateFormat.parse(dateStr).getTime() / 1000);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Convert a list of AttributeData to a generic list
   *
   * @param attributeDataList The list of attributes to convert.
   * @param clazz The class definition of the list type
   * @param isDraft whether the attribute should be in the form accepted by drafts endpoint
   * @return the converted list.
   */
  private <T> List<T>  translateAttributes(final List<AttributeData> attributeDataList,
                                      final Class<T> clazz,
                                      final boolean isDraft) {

    List<T> rawAttributes = new ArrayList<>();
    for (AttributeData attrData : attributeDataList) {

      // Attributes that are not postable or have no type are never sent to either API.
      if (!attrData.isSupportedForPost() || attrData.getType() == null) {
        continue;
      }

      // convert based on destination data type
      AttributeData.AttributeType atrType = attrData.getType();
      if (atrType == AttributeData.AttributeType.LONG) {
        // LONG is sent as NUMBER
        atrType = AttributeData.AttributeType.NUMBER;
      }

      String attrValue;
      try {
        // A blank optional attribute signals by exception that it should be omitted entirely.
        attrValue = attrData.getOptionFromSelectedString();
      } catch (BlankOptionalAttributeException e) {
        continue;
      }

      boolean isDateType = (atrType == AttributeData.AttributeType.DATE);

      // A date range is sent as "start,end" in both draft and non-draft mode. In draft mode a
      // single date keeps its raw selected value, with no reformatting.
      if (isDateType && "RANGE".equals(attrData.getSubType())) {
        // attributes of type DATE use 'rangeStart' and 'rangeEnd' instead of
        // 'selectedString' for range selection
        if (atrType == AttributeData.AttributeType.DATE) {
          attrValue = attrData.getRangeStart() + "," + attrData.getRangeEnd();
        }
      } else if (isDateType && !isDraft) {
        // individual date selection
        if (RawCapiAttribute.class.equals(clazz)) {
          attrValue = getModifiedCapiDateAttributeValue(attrData);
        } else {
          attrValue = getModifiedPapiDateAttributeValue(attrData);
        }
      }

      // replaces < and > in ENUM values
      attrValue = getModifiedEnumAttributeValue(attrData, attrValue);

      // send non-PAPI attributes (e.g. CAPI)
      if (RawCapiAttribute.class.equals(clazz)) {
        // CAPI attributes are added even when the value is blank or null. The type is the enum
        // name after the LONG-to-NUMBER change.
        rawAttributes.add(clazz.cast(new RawCapiAttribute(attrData.getName(),
            attrValue,
            atrType.toString(),
            attrData.getDisplayString())));
        continue;
      }

      // send PAPI attributes
      // convert data attribute type to PAPI attribute type
      RawPapiCategoryAttribute.Type papiNewType;
      // Drafts accept only integer, datetime, enum and string, so NUMBER and DATE are folded into
      // these. Non-draft mode passes the lowercased type name, e.g. NUMBER becomes "number", and a
      // name with no PAPI match becomes UNKNOWN and is dropped below.
      if (isDraft) {
        switch (atrType) {
          case NUMBER:
          case INTEGER:
            papiNewType = RawPapiCategoryAttribute.Type.fromValue(AttributeData.AttributeType.INTEGER.toString().toLowerCase());
            break;
          case DATE:
          case DATETIME:
            papiNewType = RawPapiCategoryAttribute.Type.fromValue(AttributeData.AttributeType.DATETIME.toString().toLowerCase());
            break;
          case ENUM:
            papiNewType = RawPapiCategoryAttribute.Type.fromValue(AttributeData.AttributeType.ENUM.toString().toLowerCase());
            break;

          // all other types are translated to STRING
          default:
            papiNewType = RawPapiCategoryAttribute.Type.fromValue(AttributeData.AttributeType.STRING.toString().toLowerCase());
            break;
        }
      } else {
        papiNewType = RawPapiCategoryAttribute.Type.fromValue(atrType.toString().toLowerCase());
      }

      // Don't send attributes that we don't support or that have an empty or null value
      if (papiNewType != RawPapiCategoryAttribute.Type.UNKNOWN && !StringUtils.isBlank(attrValue)) {
        rawAttributes.add(clazz.cast(RawPapiCategoryAttribute.getInstance(attrData.getName(),
            papiNewType, attrValue)));
      }
    }

    return rawAttributes;
  }
}
