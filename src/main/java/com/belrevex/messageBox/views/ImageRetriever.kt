package com.belrevex.messageBox.views

/**
 * Holds images picked for sending.
 */
interface ImageRetriever {

    /**
     * Frees the images it currently holds.
     */
    fun releaseImages()
}
