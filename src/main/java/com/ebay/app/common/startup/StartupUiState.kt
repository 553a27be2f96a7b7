/*
 * Lists the screen states the startup view model emits. Only Delay carries data: a wait in
 * milliseconds that defaults to zero.
 */
package com.ebay.app.common.startup

/** UI states of the startup screen */
sealed class StartupUiState {
    class Delay(val durationMillis: Long = 0L) : StartupUiState()
    object Intro : StartupUiState()
    object Splash : StartupUiState()
    object NetworkError : StartupUiState()
    object GenericError : StartupUiState()
    object Progress : StartupUiState()
    object Loading : StartupUiState()
    object Navigating : StartupUiState()
    object Idle : StartupUiState()
}
