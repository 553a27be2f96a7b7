package com.ebay.app.postAd.models

/**
 * Which car history report option is chosen while posting a car ad. NONE: no report.
 */
enum class CarReportOptionId {
    NONE
}
