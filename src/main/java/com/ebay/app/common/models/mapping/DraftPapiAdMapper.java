package com.ebay.app.common.models.mapping;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.RawPapiAd;

/**
 * Maps the user's saved draft ad. Unlike a posted ad, a draft may be absent, which gives null.
 */
public class DraftPapiAdMapper extends PapiAdMapper {

    @Override
    public Ad mapFromRaw(RawPapiAd rawAd) {
        return rawAd == null ? null : super.mapFromRaw(rawAd);
    }
}
