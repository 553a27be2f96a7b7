package com.ebay.app.common.networking

import com.ebay.app.notificationCenter.models.NotificationList
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Notification center endpoints on the same paths as in PapiService, but without its paging
 * parameters or request bodies; resetting the new count still names the last seen notification.
 */
interface MockableService {

    @GET("notificationCenter")
    fun getNotifications(): Single<NotificationList>

    @PATCH("notificationCenter/{id}")
    fun readNotification(@Path("id") id: String): Completable

    @DELETE("notificationCenter/{id}")
    fun deleteNotification(@Path("id") id: String): Completable

    @DELETE("notificationCenter/newNotificationCount")
    fun newNotificationCount(@Query("lastSeenNotificationId") id: String): Completable
}
