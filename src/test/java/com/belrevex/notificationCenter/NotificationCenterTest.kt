/*
 * Runs the library's load, merge, seen and delete use cases against one shared
 * NotificationRepository. Every backend call is answered by a field of the static
 * NotificationHandlers, which each test sets before acting. startCentre initializes the centre at
 * most once per class loading, wiring the handlers' listener in as the notification service and
 * forwarding badge status into the app's own repository, whose unread count the tests read back.
 * setUp runs startCentre and then clears the repository, a singleton that outlives each test.
 */
package com.belrevex.notificationCenter

import android.app.Application
import com.belrevex.notificationCenter.base.ResultCallbackAdapter
import com.belrevex.notificationCenter.config.NotificationCenterConfigBuilder
import com.belrevex.notificationCenter.config.NotificationHandlers
import com.belrevex.notificationCenter.config.NotificationStatusConfig
import com.belrevex.notificationCenter.entity.DeleteNotificationsDescriptor
import com.belrevex.notificationCenter.entity.LoadNotificationsDescriptor
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.Notifications
import com.belrevex.notificationCenter.repository.NotificationRepository
import com.belrevex.notificationCenter.usecase.DeleteNotificationsLocallyUseCase
import com.belrevex.notificationCenter.usecase.DeleteNotificationsUseCase
import com.belrevex.notificationCenter.usecase.LoadNotificationsUseCase
import com.ebay.app.notificationCenter.models.NotificationItem
import com.ebay.app.notificationCenter.models.NotificationList
import com.ebay.app.notificationCenter.toNotificationList
import com.ebay.app.notificationCenter.utils.NotificationCenterUpdater
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date
import com.ebay.app.notificationCenter.repositories.NotificationRepository as AppNotificationRepository

/** The notification centre wired as the app's NotificationCenterSetup wires it, over a backend answered here. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationCenterTest {

    private val repository = NotificationRepository.getInstanceLazy()
    /**
     * A new list for each test, since JUnit builds a fresh test instance per method; the seen
     * handler set in setUp appends to this one.
     */
    private val trackedIds = mutableListOf<String>()

    @Before
    fun setUp() {
        startCentre()
        repository.clearNotifications()
        // Calls onSuccess before returning, so no seen request is left pending.
        handlers.seenHandler = { id, callback -> trackedIds += id; callback.onSuccess(Unit) }
    }

    @Test
    fun startLoadsTheListNewestFirstAndBadgesItsUnreadCount() {
        // The first fetch of the started centre must come from the top, with no after id and size
        // 0; the items arrive oldest first through the app-side conversion.
        handlers.fetchHandler = { after, size, callback ->
            assertEquals(null to 0, after to size)
            callback.onSuccess(NotificationList(listOf(apiItem("old", 1), apiItem("new", 2)), unreadCount = 2).toNotificationList())
        }

        NotificationCenterUpdater().start()

        // Given old (minute 1) then new (minute 2), the repository holds them newest first.
        assertEquals(listOf("new", "old"), repository.notifications.value?.map { it.id })
        assertEquals(2, AppNotificationRepository.getInstance().observeUnreadCount().blockingFirst())
        // Starting the centre marked nothing as seen.
        assertEquals(emptyList<String>(), trackedIds)
    }

    @Test
    fun aNextPageMergesByIdWhileAPageFromTheTopReplacesAndMarksAllNotNew() {
        val page = mutableListOf(item("n1", 9), item("n2", 8))
        // toList copies the page, so clearing and refilling page later leaves earlier answers
        // unchanged; newCount 5 is what the badge is expected to show after a merge.
        handlers.fetchHandler = { _, _, callback -> callback.onSuccess(Notifications(page.toList(), newCount = 5)) }
        val load = LoadNotificationsUseCase()
        // A load from the top with size 0 holds n1 and n2 and, as the final trackedIds check
        // shows, marks neither as seen.
        load.execute(LoadNotificationsDescriptor(null, 0))

        page.clear(); page += listOf(item("n2", 8, read = true), item("n3", 7))
        // Loading after n2 merges by id: the returned n2, now read, takes the held n2's place, n3
        // is appended and n1 stays first.
        load.execute(LoadNotificationsDescriptor("n2", 10))
        assertEquals(listOf("n1", "n2", "n3"), repository.notifications.value?.map { it.id })
        assertEquals(true, repository.notifications.value?.get(1)?.read)
        // The badge follows the answer's newCount of 5, not the number of unread items held.
        assertEquals(5, AppNotificationRepository.getInstance().observeUnreadCount().blockingFirst())

        page.clear(); page += item("n4", 10)
        // A load from the top with size 10 replaces the whole list, sends its id to the seen
        // handler and brings the badge to 0, even though the answer still says 5.
        load.execute(LoadNotificationsDescriptor(null, 10))
        assertEquals(listOf("n4"), repository.notifications.value?.map { it.id })
        assertEquals(listOf("n4"), trackedIds)
        assertEquals(0, AppNotificationRepository.getInstance().observeUnreadCount().blockingFirst())
    }

    @Test
    fun aDeleteTheBackendRefusesPutsTheNotificationBackAndFailsTheBatchOnce() {
        val kept = item("kept", 1)
        val gone = item("gone", 2)
        // Seeded directly, with no fetch.
        repository.addNotifications(listOf(kept, gone))
        // Only kept is refused; gone is accepted.
        handlers.deleteHandler = { notification, callback ->
            if (notification.id == "kept") callback.onError(RuntimeException("refused")) else callback.onSuccess(Unit)
        }
        val errors = mutableListOf<String?>()

        DeleteNotificationsLocallyUseCase().deleteNotificationsLocally(listOf(kept, gone))
        // The local deletion empties the list before the backend is asked.
        assertEquals(emptyList<String>(), repository.notifications.value?.map { it.id })
        DeleteNotificationsUseCase().deleteNotifications(DeleteNotificationsDescriptor(listOf(kept, gone),
            object : ResultCallbackAdapter<Unit>() {
                override fun onSuccess(value: Unit) { errors += "success" }
                override fun onError(error: Throwable) { errors += error.message }
            }))

        // The refused notification is put back, while the accepted one stays gone.
        assertEquals(listOf("kept"), repository.notifications.value?.map { it.id })
        // One error for the whole batch and no success call, although one of the two deletions
        // succeeded.
        assertEquals(listOf("Can not remove some notifications"), errors)
    }

    /**
     * minute * 60_000 turns a minute into milliseconds after the epoch, e.g. minute 2 is 120000
     * ms, so a higher minute is newer.
     */
    private fun apiItem(id: String, minute: Long) = NotificationItem(id, "title $id", null, null, Date(minute * 60_000), false, null)

    /**
     * The library-side entity, unlike apiItem's app-side model; read defaults to false.
     */
    private fun item(id: String, minute: Long, read: Boolean = false) =
        Notification(id, "title $id", null, null, Date(minute * 60_000), read, null)

    companion object {
        // Stays true for the rest of the class loading, so later calls return before building
        // anything.
        private var started = false
        // Shared with NotificationsViewModelTest through startCentre; tests change its handler
        // fields rather than replacing the object.
        val handlers = NotificationHandlers()

        /** The centre starts once per sandbox, as in the app; its handlers are read at each call. */
        fun startCentre() {
            if (started) return
            val builder = NotificationCenterProviderBuilder(RuntimeEnvironment.getApplication())
            builder.notificationService = handlers.createListener()
            builder.badgeUpdater = NotificationStatusConfig().apply {
                // Each status the centre reports goes to the app repository, whose
                // observeUnreadCount the tests read.
                handler = { AppNotificationRepository.getInstance().updateStatus(it) }
            }.toListener()
            // Deletion is off in the centre's own config; NotificationsViewModelTest hands each
            // view model a config of its own instead.
            builder.config = NotificationCenterConfigBuilder().apply { deletionEnabled = false }.build()
            NotificationCenter.initialize(builder.build())
            // Set only after initialize returns, so if initialize throws, the next call tries
            // again.
            started = true
        }
    }
}
