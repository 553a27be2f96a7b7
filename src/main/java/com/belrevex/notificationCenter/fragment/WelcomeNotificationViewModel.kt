/*
 * Turns the LiveData from WelcomeNotificationQueryUseCase.execute into a LiveData of the creation
 * date of each value it emits, and hands that out through getStateDate.
 */
package com.belrevex.notificationCenter.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.belrevex.notificationCenter.usecase.WelcomeNotificationQueryUseCase
import java.util.Date

/**
 * Gives the welcome screen the creation date of the welcome notification.
 */
class WelcomeNotificationViewModel(
    welcomeNotificationQueryUseCase: WelcomeNotificationQueryUseCase = WelcomeNotificationQueryUseCase()
) : ViewModel() {

    /**
     * The mapping runs only while stateDate has an active observer, once for each emitted value.
     */
    private val stateDate: LiveData<Date> =
        Transformations.map(welcomeNotificationQueryUseCase.execute(Unit)) { it.getCreationDate() }

    fun getStateDate(): LiveData<Date> = stateDate
}
