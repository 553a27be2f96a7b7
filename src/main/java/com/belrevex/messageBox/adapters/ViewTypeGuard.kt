package com.belrevex.messageBox.adapters

interface ViewTypeGuard {
    // View types above 99 are reserved for the SDK's own view holders
    fun Int?.validateViewType() {
        // Null and every value up to 99, negatives included, pass. 100 and above throw.
        if (this != null && this > 99) {
            throw IllegalArgumentException("Injected view types duplicates SDK view type. Please use the range: [0..99]")
        }
    }
}
