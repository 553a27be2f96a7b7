/*
 * Runs a queue of ad posts one at a time. enqueue stores each event in PostAdStorage, and postNext
 * hands the current or next event to a single-thread executor. beginPost then uploads the ad's
 * dirty images before PostAdUploader sends the ad itself. After each post, processNext pulls the
 * next pending event on the same thread, or stops the service through the callbacks when none
 * remain. The mutable fields describe only the event in progress and are reset per event, and
 * storage's currentUpload marks the event in flight so postNext can resume it.
 */
package com.ebay.app.postAd.transmission

import android.app.Service
import android.text.TextUtils
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.CrashReportingTracker
import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.AdPictureList
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.myAds.repositories.MyAdsRepository
import com.ebay.app.postAd.models.DraftAd
import com.ebay.core.logging.Logger
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class PostAdProcessor(
        private val view: PostAdCallbacks,
        private val postAdQueue: PostAdStorage = PostAdStorage.getInstance(),
        private val postSystemNotifier: PostAdNotifier = DefaultPostAdNotifier(),
        private val apiProxyInterface: ApiService = ApiRepositoryImpl.default,
        private val executor: Executor = Executors.newSingleThreadExecutor(),
        private val appInstance: AppInstance = AppInstance.getInstance(),
        private val adPoster: PostAdUploader = PostAdUploader(),
        private val myAdsRepository: MyAdsRepository = MyAdsRepository.getInstance(),
        private val imageTaskScheduler: Scheduler = Schedulers.io(),
        private val draftAd: DraftAd = DraftAd.getInstance(),
        private val analyticsBuilder: AnalyticsBuilder = AnalyticsBuilder()) {
    /**
     * The event being posted; beginPost sets it, and every callback that reports progress,
     * replaces pictures or handles the result reads it.
     */
    private var currentEvent: PostAdEvent? = null
    /**
     * Image counters for the current event: resetImageCounts sets them, the progress and analytics
     * calls read them, and only uploadedCount changes during an upload.
     */
    private var totalImages: Int = 0
    private var cleanCount: Int = 0
    private var uploadedCount: Int = 0
    private var dirtyCount: Int = 0
    /**
     * postNext sets this when it finds nothing to do, and postOnExecutor clears it; cancelByKey
     * uses it to decide whether to start work itself or leave it to the running chain.
     */
    private var idle: Boolean = false
    /**
     * Subscription of the image-upload stream, disposed in stopService.
     */
    private var uploadSubscription: Disposable? = null

    /**
     * Enqueue new post for processing.
     *
     * @param postAdEvent The post data to be processed.
     */
    fun enqueue(postAdEvent: PostAdEvent) {
        // Locks the same monitor as processNext and replacePicture, so an event can't be added
        // while processNext is checking the pending count.
        synchronized(this) {
            postAdEvent.notificationOffset = postSystemNotifier.nextNotificationOffset()
            postAdQueue.addPendingUpload(postAdEvent)
        }
    }

    fun postNext() {
        // An event still set as currentUpload was interrupted mid-post, so it runs again before
        // any pending one.
        if (postAdQueue.currentUpload != null)
            postOnExecutor(postAdQueue.currentUpload)
        else if (postAdQueue.pendingCount > 0)
            postOnExecutor(postAdQueue.pollNextUpload())
        else
            idle = true
    }

    /**
     *
     * @param key Failed post key
     */
    fun cancelByKey(key: String?) {
        // A null or empty key skips the lookup, which leaves event null and falls through to the
        // idle check.
        var event: PostAdEvent? = null
        if (!TextUtils.isEmpty(key))
            event = postAdQueue.takeFailedEvent(key)

        event?.let {
            // The failed event goes back into the pending queue; if nothing is running it starts
            // now, otherwise processNext picks it up after the current post.
            postAdQueue.addPendingUpload(event)
            if (idle)
                postAdQueue.pollNextUpload()?.let {
                    postOnExecutor(it)
                }
            return
        }
        // No failed event matched; when idle there is nothing else to run, so the service stops.
        if (idle)
            stopService()
    }

    fun register() {
        appInstance.watchObject(this)
    }

    private fun beginPost(event: PostAdEvent) {
        Logger.logDebug(TAG, "Starting ad post of event " + event)
        view.setPosting(true)
        currentEvent = event
        // Posts without new images go straight to the ad upload; otherwise finishPost runs only
        // when the image stream completes.
        if (hasDirtyImages(event.ad)) {
            resetImageCounts(event.ad.pictures)
            // Shows the first image as in progress before any upload begins, e.g. 2 clean of 5
            // reports 3 of 5.
            notifyProgress()
            uploadDirtyImages(event.ad.pictures)
        } else {
            finishPost()
        }
    }

    private fun hasDirtyImages(ad: Ad) = ad.pictures.dirtyImages.isNotEmpty()

    private fun finishPost() {
        notifyComplete()
        // Marks the event, now holding any replaced pictures, as in flight before the ad upload,
        // so postNext can resume it if the post is interrupted.
        postAdQueue.currentUpload = currentEvent
        // A null result skips handling and leaves currentUpload set, but processNext still runs.
        adPoster.uploadAd(currentEvent)?.let {
            handleResult(it)
        }
        processNext()
    }

    private fun processNext() {
        synchronized(this) {
            if (postAdQueue.pendingCount > 0) {
                Logger.logDebug(TAG, "Found more data to process... ")
                val event = postAdQueue.pollNextUpload()
                // The next event starts on the current thread, which is either the executor thread
                // or an image-scheduler thread, not through postOnExecutor.
                beginPost(event)
            } else {
                stopService()
            }
        }
    }

    private fun handleResult(result: PostAdUploadResult) {
        // The post is settled either way, so it is no longer marked for resumption.
        postAdQueue.currentUpload = null
        // On error the draft is kept and the ad records are not touched.
        result.error?.let {
            notifyError(it)
            return
        }

        // Cache and notification updates happen only when the returned ad has an id; the draft is
        // cleared whether or not it does.
        currentEvent?.ad?.takeIf { result.ad?.hasId() == true }?.let { originalAd ->
            updateAdRecords(originalAd, result.ad)
            notifyPosted(result.ad, result.isUpdate)
        }
        draftAd.clear()
    }

    private fun updateAdRecords(originalAd: Ad, newAd: Ad) {
        // The cached entry for the submitted ad is replaced by the returned ad.
        myAdsRepository.removeAdFromCache(originalAd)
        myAdsRepository.addAdIfAbsent(newAd)
    }

    private fun resetImageCounts(pictures: AdPictureList) {
        uploadedCount = 0
        // For 5 pictures of which 2 are clean, totalImages is 5, cleanCount 2, dirtyCount 3 and
        // uploadedCount starts at 0.
        totalImages = pictures.size
        cleanCount = pictures.cleanImages.size
        dirtyCount = pictures.dirtyImages.size
    }

    private fun uploadDirtyImages(pictures: AdPictureList) {
        // flatMap subscribes to every picture's upload with no ordering, and doOnComplete fires
        // only after all of them end; since each upload turns its error into a value, a failed
        // image does not stop the stream.
        uploadSubscription = Flowable.fromIterable<AdPicture>(pictures.dirtyImages)
                .subscribeOn(imageTaskScheduler)
                .observeOn(imageTaskScheduler)
                .flatMap<Any> { picture -> uploadPicture(picture) }
                .doOnComplete { finishPost() }
                .subscribe()
    }

    private fun uploadPicture(picture: AdPicture): Flowable<AdPicture> {
        logImageAttempt()
        // retry(1) resubscribes once, so handleUploadFailure sees only the second failure; the
        // substitute empty AdPicture comes after doOnSuccess, so replacePicture never sees it and
        // the original picture stays in the ad.
        return apiProxyInterface.uploadAdPicture(buildImageBody(picture))
                .subscribeOn(imageTaskScheduler)
                .observeOn(imageTaskScheduler)
                .retry(1)
                .doOnError { e -> handleUploadFailure(picture, e) }
                .doOnSuccess { newPicture -> replacePicture(picture, newPicture) }
                .onErrorResumeNext { _: Throwable -> Single.just(AdPicture()) } // XXX: Silently swallow any remaining errors here.
                .toFlowable()
    }

    /**
     * Synchronized because each upload observes on its own scheduler worker, so success callbacks
     * can run on several threads and all change the shared picture list and counter.
     */
    @Synchronized
    private fun replacePicture(picture: AdPicture, newPicture: AdPicture) {
        val imageIndex = currentEvent?.ad?.pictures?.indexOf(picture)

        // indexOf gives -1 when the picture is no longer in the list; then only the counter and
        // progress update.
        if (imageIndex != null && imageIndex != -1) {
            currentEvent?.ad?.pictures?.set(imageIndex, newPicture)
        }
        logImageSuccess()
        // Reassigns currentUpload so storage holds the event with the replaced picture.
        postAdQueue.currentUpload = currentEvent
        uploadedCount++

        notifyProgress()
    }

    private fun logImageSuccess() {
        // The label pairs dirty and uploaded counts, e.g. imgCnt=3 - 1 after the first of three
        // uploads.
        currentEvent?.ad?.let {
            analyticsBuilder.setAd(it)
                    .setCategoryName("PostAd")
                    .setLabel("imgCnt=$dirtyCount - $uploadedCount")
                    .trackSecondaryAction("AddImageSuccess")
        }
    }

    private fun logImageAttempt() {
        currentEvent?.ad?.let {
            analyticsBuilder.setAd(it)
                    .setCategoryName("PostAd")
                    .setLabel("imgCnt=$dirtyCount - $uploadedCount")
                    .trackSecondaryAction("AddImageAttempt")
        }
    }

    private fun handleUploadFailure(picture: AdPicture, e: Throwable) {
        logUploadFailure(picture, e)
        currentEvent?.ad?.let {
            analyticsBuilder.setAd(it)
                    .setCategoryName("PostAd")
                    .setLabel("imgCnt=$dirtyCount - $uploadedCount")
                    .trackSecondaryAction("AddImageFail")
        }
    }

    private fun logUploadFailure(picture: AdPicture, e: Throwable) {
        // File.length returns 0 for a missing file, so the report then shows size 0 rather than
        // failing.
        val file = File(picture.localPath)
        val exception = Throwable("Image upload failed: error=${e.message}, " +
                "path=${picture.localPath}, " +
                "size=${file.length()} bytes, " +
                "totalUploadingImages=$dirtyCount, " +
                "uploadedImages=$uploadedCount")
        // Reported as a non-fatal exception carrying the path, size and counters.
        CrashReportingTracker.logException(exception)
    }

    private fun buildImageBody(picture: AdPicture): MultipartBody {
        // Sends the local file as form part "file" with a fixed file name and image/jpg type.
        return MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "adUploadImage.jpg", RequestBody.create(MediaType.parse("image/jpg"), File(picture.localPath)))
                .build()
    }

    private fun postOnExecutor(event: PostAdEvent) {
        // Marks the processor busy before the task runs, so cancelByKey won't start a second chain
        // in the meantime.
        idle = false
        executor.execute { beginPost(event) }
    }

    private fun notifyComplete() {
        Logger.logDebug(TAG, "Images Complete, total uploaded: " + (uploadedCount + cleanCount))
        // Completion reports the count without the in-flight extra one, e.g. 2 clean plus 3
        // uploaded gives 5 of 5.
        postSystemNotifier.updateProgress(currentEvent, view as? Service, uploadedCount + cleanCount, totalImages, true)
    }

    private fun notifyProgress() {
        Logger.logDebug(TAG, "Image upload progress: " + (uploadedCount + cleanCount))
        // Adds one for the image now uploading: with 2 clean and 1 uploaded of 5, it reports 4 of
        // 5.
        postSystemNotifier.updateProgress(currentEvent, view as? Service, uploadedCount + cleanCount + 1, totalImages, false)
    }

    private fun notifyPosted(ad: Ad, update: Boolean?) {
        Logger.logDebug(TAG, "Post completed")
        // The event takes the returned ad before the notifier reads it.
        currentEvent?.setAd(ad)
        postSystemNotifier.updateCompleted(currentEvent, update)
    }

    private fun notifyError(error: ApiError?) {
        Logger.logDebug(TAG, "Post Error$error")
        postSystemNotifier.updateError(currentEvent, error)
    }

    private fun stopService() {
        postAdQueue.currentUpload = null
        // Ends any image upload still running; the null and isDisposed checks mean a second stop
        // does nothing more.
        uploadSubscription?.takeIf { !it.isDisposed }?.dispose()
        view.onQueueEmpty()
    }

    /**
     * The processor casts the implementer to Service for progress updates, passing null when it is
     * not one.
     */
    interface PostAdCallbacks {
        fun onQueueEmpty()
        fun setPosting(posting: Boolean): Unit
    }

    companion object {
        /**
         * The tag comes from PostAdService, so log lines appear under that class.
         */
        private val TAG: String = Logger.tagFor(PostAdService::class.java)
    }
}
