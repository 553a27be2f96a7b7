/*
 * Enumerates the kinds of input error, with NONE meaning there is no error.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

enum class InputError {

    NONE,

    MISSING_REQUIRED_FIELD,
    INVALID_INPUT,

}
