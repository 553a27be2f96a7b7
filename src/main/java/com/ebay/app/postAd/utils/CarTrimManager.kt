/*
 * Keeps the trim options of a car ad in step with its selected make, model and year. Each refresh
 * builds a request from those three attribute values. When the request differs from the last one,
 * the refresh clears the chosen trim and its options. Once all three values are filled, it fetches
 * trims from the repository and rebuilds the trim option list, with configured default entries
 * appended, but only if the request is still current when the results arrive. Each change is
 * announced on the default EventBus with AttributeOptionsChangedEvent, and fetch subscriptions are
 * added to the given CompositeDisposable.
 */
package com.ebay.app.postAd.utils

import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.config.MoveXPromoConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.SupportedValue
import com.ebay.app.common.networking.api.CapiErrorResponseParser
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.postAd.events.AttributeOptionsChangedEvent
import com.ebay.app.postAd.models.VehicleTrimOptions
import com.ebay.app.postAd.models.VehicleTrimRequest
import com.ebay.app.postAd.repositories.VehicleTrimRepository
import com.ebay.core.networking.rx.SingleCallback
import com.ebay.core.networking.rx.NetworkCall.SingleBuilder
import com.belrevex.messageBox.extensions.addTo
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

class CarTrimManager(
    private val postingAd: Ad,
    private val compositeDisposable: CompositeDisposable,
    private val vehicleTrimRepository: VehicleTrimRepository = VehicleTrimRepository.instance,
    private val postConfig: PostAdConfig2 = PostAdConfig2.getInstance(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val carsCrossPromotionConfig: MoveXPromoConfig = MoveXPromoConfig.getSharedInstance(),
    private val resourceRetriever: ResourceProvider = AppInstance.getInstance()
) {
    /**
     * Holds the last request built from make, model and year; it is compared with == to detect
     * changes and to drop stale responses.
     */
    private lateinit var currentTrimRequest: VehicleTrimRequest

    /**
     * Seeds the request from the ad's current values, so the first refresh clears trims only when
     * one of the values has changed since construction.
     */
    init {
        setCurrentTrimRequest(
            VehicleTrimRequest(
                getAttributeValue("carmake"),
                getAttributeValue("carmodel"),
                getAttributeValue("caryear")
            )
        )
    }

    fun refreshTrimOptions() {
        val isPromoEnabled = carsCrossPromotionConfig.isTrimPromoEnabled
        val isCarCategory = postingAd.categoryId == appConfig.autosCategoryId
        // Outside the autos category, or with the trim promo disabled, nothing is cleared or
        // fetched.
        if (isPromoEnabled && isCarCategory) {
            val newRequest = VehicleTrimRequest(
                getAttributeValue("carmake"),
                getAttributeValue("carmodel"),
                getAttributeValue("caryear")
            )
            val currRequest = currentTrimRequest
            if (currRequest != newRequest) {
                setCurrentTrimRequest(newRequest)

                postingAd.getAttributeData("cartrim")?.selectedOption = ""
                postingAd.getAttributeData("cartrim")?.optionsList?.clear()
                EventBus.getDefault().post(AttributeOptionsChangedEvent())
            }

            // Make and model must be non-empty and year exactly four characters; otherwise no
            // request is made.
            if (areMakeModelYearFilled()) {
                vehicleTrimRepository.getVehicleTrims(newRequest)
                    .subscribeWith(fetchTrimList<VehicleTrimOptions> {
                        setOnNextHandler {
                            onTrimListLoaded(
                                newRequest,
                                it
                            )
                        }
                        setEmptyResponseHandler { }
                        setUnexpectedErrorHandler { }
                    })
                    .addTo(compositeDisposable)
            }
        }
    }

    private fun setCurrentTrimRequest(request: VehicleTrimRequest) {
        currentTrimRequest = request
    }

    private fun onTrimListLoaded(request: VehicleTrimRequest, trimList: VehicleTrimOptions) {
        if (currentTrimRequest == request) {
            // Starts from a fresh ArrayList, and each trim string is passed as both arguments of
            // SupportedValue.
            postingAd.getAttributeData("cartrim")?.optionsList = ArrayList()
            trimList.trimOptions?.forEach { option ->
                postingAd.getAttributeData("cartrim")?.optionsList?.add(
                    SupportedValue(
                        option,
                        option
                    )
                )
            }
            // Defaults are appended only when at least one trim came back, so an empty or null
            // result leaves the list empty.
            if (!trimList.trimOptions.isNullOrEmpty()) {
                addDefaultTrimOptions()
            }
            EventBus.getDefault().post(AttributeOptionsChangedEvent())
        }
    }

    private fun addDefaultTrimOptions() {
        // Each allowed id is resolved through the resource provider and added after the fetched
        // trims, in config order; a null list adds nothing.
        for (trimDefaultId in postConfig.allowedIds.orEmpty()) {
            val trimDefault = resourceRetriever.getString(trimDefaultId)
            postingAd.getAttributeData("cartrim")?.optionsList?.add(
                SupportedValue(
                    trimDefault,
                    trimDefault
                )
            )
        }
    }

    private fun areMakeModelYearFilled(): Boolean {
        return isAttributeLengthInRange("carmake", 1, Int.MAX_VALUE)
                && isAttributeLengthInRange("carmodel", 1, Int.MAX_VALUE)
                && isAttributeLengthInRange("caryear", 4, 4)
    }

    /**
     * A missing attribute reads as an empty string of length 0, so it fails any lower bound of 1
     * or more.
     */
    private fun isAttributeLengthInRange(attributeName: String, lower: Int, upper: Int): Boolean {
        val length = getAttributeValue(attributeName).length
        return length in lower..upper
    }

    private fun getAttributeValue(attributeName: String): String {
        return postingAd.getAttributeData(attributeName)?.selectedOption.orEmpty()
    }

    companion object {
        /**
         * Creates a builder with CapiErrorResponseParser, runs the caller's lambda on it to set
         * handlers, then builds the callback.
         */
        private fun <T> fetchTrimList(init: SingleBuilder<T>.() -> Unit): SingleCallback<T> {
            val builder = SingleBuilder<T>(CapiErrorResponseParser())
            builder.init()
            return builder.build()
        }
    }

}
