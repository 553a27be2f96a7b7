/*
 * Models the text input as one of four states: empty, raw text, a validated address, or an error.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

sealed class InputState {

    object Empty : InputState()
    data class Content(val inputText: String) : InputState()
    data class Validated(val address: String) : InputState()
    /**
     * Carries one InputError value, which may be NONE.
     */
    data class Error(val inputError: InputError) : InputState()

}
