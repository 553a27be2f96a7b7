package com.ebay.app.abTesting.firebase

/**
 * The id an A/B test group reports to tracking. [value] is the lower-case form kept in remote
 * config and in the debug override preferences; [EMPTY] means no id is set.
 */
enum class FirebaseTestId(val value: String) {
    A("a"), B("b"), C("c"), D("d"), E("e"), F("f"), G("g"), H("h"), I("i"), J("j"), EMPTY("empty")
}
