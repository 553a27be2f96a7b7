/*
 * Tells whether data came from local storage or from the network.
 */
package com.belrevex.messageBox.models

enum class DataSource {
    DISK,
    NETWORK
}
