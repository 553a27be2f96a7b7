/*
 * Resolves search text to coordinates and coordinates to a one-line address through the Android
 * Geocoder, keeping each successful lookup in two concurrent maps, one per direction. The two
 * methods that return LocationResult turn failures into an Error value rather than a failed
 * Single. Geocoder calls run inside the method body before the Single is built, so the calling
 * thread does the lookup, not the subscriber's scheduler.
 */
package com.belrevex.messageBox.repositories

import android.location.Geocoder
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxProvider
import com.belrevex.messageBox.models.Location
import com.belrevex.messageBox.utils.MessageLogger
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

class LocationRepository(
        private val messageBoxProvider: MessageBoxProvider = MessageBox.instance.provider,
        private val logger: MessageLogger = MessageLogger(LocationRepository::class.java.name)
) {

    /**
     * Built on first lookup from the provider's application and the locale in its config.
     */
    private val geocoder by lazy {
        Geocoder(messageBoxProvider.application, messageBoxProvider.config.meetMeConfig.localeConfig.locale)
    }

    /**
     * Only successful lookups are stored, so a failed query goes back to the Geocoder on the next
     * call; hits in the second map rely on Location's equals and hashCode.
     */
    private val locationsByAddress = ConcurrentHashMap<String, Location>()
    private val addressesByLocation = ConcurrentHashMap<Location, String>()

    companion object {
        // The default constructor arguments call MessageBox.instance, so MessageBox must be
        // set up before first access.
        val instance by lazy { Holder.instance }
    }

    private object Holder {
        val instance = LocationRepository()
    }

    /**
     * When the search fails, the default Location() is used instead, so the result is Coordinates
     * for whatever address that default resolves to, or an Error.
     */
    fun getLocationAndFullAddressBySearchQuery(searchQuery: String): Single<LocationResult> {
        logMessage("getLocationAndFullAddressBySearchQuery $searchQuery")
        return getLocationByAddress(searchQuery)
                //in case of error, fall back to a default location and still look up its full address
                .onErrorReturn { Location() }
                .flatMap { location ->
                    //"location" is not filled if there is an error
                    getAddressByLocation(location)
                            .map<LocationResult> { address ->
                                LocationResult.Coordinates(address, location)
                            }
                            .onErrorReturn {
                                // Passes the throwable's message through, with fixed text when the
                                // message is null.
                                val errorMessage = LocationResult.Error(it.message
                                        ?: "error while getLocationAndFullAddressBySearchQuery")
                                logMessage("getLocationAndFullAddressBySearchQuery ERROR: $it")
                                errorMessage
                            }
                }
    }

    /**
     * This Single never fails: a lookup error becomes an Error with fixed text, and the cause is
     * only logged.
     */
    fun getLocationAndFullAddressByCoordinates(location: Location): Single<LocationResult> {
        logMessage("getLocationAndFullAddressByCoordinates $location")
        return getAddressByLocation(location)
                .map<LocationResult> { address ->
                    LocationResult.Address(address, location)
                }
                .onErrorReturn {
                    val errorMessage = LocationResult.Error("error in getLocationAndFullAddressByCoordinates")
                    logMessage("getLocationAndFullAddressByCoordinates ERROR: $it")
                    errorMessage
                }
    }

    fun getLocationByAddress(addressString: String): Single<Location> {
        logMessage("getLocationByAddress for $addressString")
        getCachedLocation(addressString)?.let {
            val just = Single.just(it)
            logMessage("returned from cache by key: $addressString")
            return just
        }
        return try {
            // first() throws NoSuchElementException when nothing matches; that and any lookup
            // exception end in the catch below.
            val location: Location = geocoder.getFromLocationName(addressString, 1).run {
                Location(first().latitude, first().longitude)
            }
            // Keyed by the exact query text, so each differently spelled query reaches the
            // Geocoder once.
            Single.just(location).also { cacheLocation(addressString, location) }
        } catch (e: Exception) {
            logMessage("getLocationByAddress ERROR: $e")
            Single.error(Throwable("LocationRepository: Unable to fetch longitude for this address "))
        }
    }

    private fun getAddressByLocation(location: Location): Single<String> {
        logMessage("getAddressByLocation for $location")
        getCachedAddress(location)?.let {
            val just = Single.just(it)
            logMessage("returned from cache by key: $location")
            return just
        }
        return try {
            // Keeps only the first address line of the first match; an empty result fails as in
            // getLocationByAddress.
            val address: String = geocoder.getFromLocation(location.lat, location.lon, 1)
                    .run { first().getAddressLine(0) }
            Single.just(address).also { cacheAddress(location, address) }
        } catch (e: Exception) {
            logMessage("getAddressByLocation ERROR: $e")
            Single.error(Throwable("LocationRepository: Unable to fetch address for those coordinates"))
        }
    }

    private fun getCachedLocation(address: String): Location? = locationsByAddress[address]

    private fun getCachedAddress(location: Location): String? = addressesByLocation[location]

    private fun cacheLocation(address: String, location: Location) {
        locationsByAddress.put(address, location)
    }

    private fun cacheAddress(location: Location, address: String) {
        addressesByLocation.put(location, address)
    }

    private fun logMessage(message: String) {
        logger.log(message)
    }

    /**
     * Address and Coordinates carry the same fields; the subtype tells the caller whether the
     * lookup began from coordinates or from a search query.
     */
    sealed class LocationResult {
        data class Error(val error: String): LocationResult()
        data class Address(val address: String, val location: Location): LocationResult()
        data class Coordinates(val address: String, val location: Location): LocationResult()
    }
}
