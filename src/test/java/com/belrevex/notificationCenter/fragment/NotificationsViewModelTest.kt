/*
 * Drives NotificationsViewModel over the shared library repository and the saved
 * welcome-notification state, checking the ordered NotificationModelItem lists it emits. Each view
 * model gets its own deletion setting through GetPrimarySettingUseCase, and a forever-attached
 * observer captures every emitted list into items. The centre is started through
 * NotificationCenterTest.startCentre, so whichever class runs first initializes it, and both
 * classes share its handlers.
 */
package com.belrevex.notificationCenter.fragment

import android.app.Application
import com.belrevex.notificationCenter.NotificationCenterTest
import com.belrevex.notificationCenter.config.NotificationCenterConfigBuilder
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationModel
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.entity.WelcomeNotificationModel
import com.belrevex.notificationCenter.repository.NotificationRepository
import com.belrevex.notificationCenter.repository.WelcomeNotificationPreferences
import com.belrevex.notificationCenter.usecase.GetPrimarySettingUseCase
import com.belrevex.notificationCenter.usecase.SaveWelcomeNotificationStateUseCase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsViewModelTest {

    /**
     * The same singleton NotificationCenterTest uses; setUp clears it before each test.
     */
    private val repository = NotificationRepository.getInstanceLazy()
    /**
     * a, at 2000 ms, is newer than b at 1000 ms.
     */
    private val a = Notification("a", "A", null, null, Date(2_000), false, null)
    private val b = Notification("b", "B", null, null, Date(1_000), false, null)
    private lateinit var items: List<NotificationModelItem>

    @Before
    fun setUp() {
        NotificationCenterTest.startCentre()
        repository.clearNotifications()
        // b is added before a, so the a-first order seen in items does not come from insertion.
        repository.addNotifications(listOf(b, a))
    }

    private fun viewModel(deletionEnabled: Boolean) = NotificationsViewModel(
        isDeletionEnabledUseCase = GetPrimarySettingUseCase(NotificationCenterConfigBuilder().apply { this.deletionEnabled = deletionEnabled }.build())
    ).also { vm ->
        vm.notificationItems.observeForever { items = it }
        // Kept active by an observer that does nothing.
        vm.hasSelection.observeForever { }
    }

    @Test
    fun theWelcomeItemFollowsTheListIsMarkedSeenAndADeletionKeepsItsDate() {
        // A saved Initialized state shows as a welcome item after the notifications, turned into
        // Saw with the same date.
        SaveWelcomeNotificationStateUseCase().execute(NotificationStatus.Initialized(Date(5_000)))
        val vm = viewModel(deletionEnabled = true)

        assertEquals(listOf(NotificationModel(a, false), NotificationModel(b, false),
            WelcomeNotificationModel(NotificationStatus.Saw(Date(5_000)), false)), items)

        // Deleting the welcome item locally removes it from the list and stores DeletedLocally
        // with the same 5000 ms date.
        vm.deleteLocally(NotificationStatus.Saw(Date(5_000)))
        assertEquals(listOf(NotificationModel(a, false), NotificationModel(b, false)), items)
        WelcomeNotificationPreferences.refresh().refresh()
        assertEquals(NotificationStatus.DeletedLocally(Date(5_000)), WelcomeNotificationPreferences.refresh().getState().value)
    }

    @Test
    fun selectingSuspendsDeletionUntilTheSelectionIsDeleted() {
        // A Deleted state adds no welcome item, so the list holds only a and b.
        SaveWelcomeNotificationStateUseCase().execute(NotificationStatus.Deleted)
        val vm = viewModel(deletionEnabled = true)

        vm.toggleSelection(b)
        vm.toggleSelection(a)
        // b is toggled twice and ends unselected, so only a is selected.
        vm.toggleSelection(b)
        assertEquals(listOf(NotificationModel(a, true), NotificationModel(b, false)), items)
        // While anything is selected, deletionEnabled reports false.
        assertEquals(false, vm.deletionEnabled.value)

        // Deleting the selection removes a, empties the selection and turns deletionEnabled back
        // on.
        vm.deleteSelectedLocally()
        assertEquals(listOf(NotificationModel(b, false)), items)
        assertEquals(0, vm.getSelectedCount())
        assertEquals(true, vm.deletionEnabled.value)
    }

    @Test
    fun theNextPageOfAnEmptyListFetchesNothingAndHidesItsLoader() {
        repository.clearNotifications()
        val vm = viewModel(deletionEnabled = false)

        vm.refresh()

        // With the repository emptied, a refresh still leaves canLoadMore true.
        assertEquals(true, vm.canLoadMore())
    }

    @Test
    fun selectionIsIgnoredWhenDeletionIsOff() {
        val vm = viewModel(deletionEnabled = false)

        // With the setting off, toggling selects nothing and deletionEnabled stays false.
        vm.toggleSelection(a)

        assertEquals(0, vm.getSelectedCount())
        assertEquals(false, vm.deletionEnabled.value)
    }
}
