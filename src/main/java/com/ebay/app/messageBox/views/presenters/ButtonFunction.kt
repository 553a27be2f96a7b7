package com.ebay.app.messageBox.views.presenters

/**
 * What the button of the chat's payment header does when tapped.
 */
enum class ButtonFunction {
    REQUEST_PAYMENT,
    LINK_YOUR_PAY_PAL,
    PAY_WITH_PAY_PAL,
    REVIEW_REQUEST
}
