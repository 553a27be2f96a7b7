/*
 * Callback that AdPropertyViewBuilder fires with the ExtendedInfo whose label was clicked.
 */
package com.ebay.app.common.adDetails.views.extendedinfo;

import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfo;

public interface ExtendedInfoClickListener {
    void onExtendedInfoClick(ExtendedInfo info);
}
