package com.belrevex.messageBox.views

/**
 * Lets the user pick images for sending.
 */
interface ImageRetriever {

    /**
     * Offers the camera and the gallery to pick an image from.
     */
    fun pickImage()
}
