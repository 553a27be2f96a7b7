/*
 * Resizes a local image and uploads it, then records each returned URL against its local path.
 * transform turns such a URL back into that path and passes any other string through. Entries are
 * kept for the object's lifetime. The default instance is one lazily built shared object.
 */
package com.belrevex.messageBox.network.ebayPictureService

import android.net.Uri
import com.belrevex.messageBox.StringTransformer
import io.reactivex.Single
import java.io.File

class ImageUrlMapper(
    private val transformer: ImageResizer = ImageResizer(),
    private val uploader: ImageUploadService = PictureUploader.instance
) : StringTransformer {

    private val pathMap = mutableMapOf<String, String>()

    override fun transform(url: String): String {
        return pathMap[url] ?: url
    }

    fun uploadUri(uri: Uri): Single<String> {
        return transformer.resize(File(uri.path)).flatMap {
            uploader.uploadImage(it)
        }.doOnSuccess {
            pathMap[it] = uri.path!! //TODO:: Handle this null case
        }
    }

    companion object {
        val instance: ImageUrlMapper by lazy { InstanceHolder.instance }
    }

    private object InstanceHolder {
        val instance: ImageUrlMapper = ImageUrlMapper()
    }
}
