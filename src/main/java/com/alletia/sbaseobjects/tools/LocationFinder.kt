package com.alletia.sbaseobjects.tools

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.skotlinextensions.isGPSEnabled

class LocationFinder(val activity: SFragmentActivity) {

    private var locationListener: LocationListener? = null
    private val manager by lazy { activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private var lastRequest = 0L
    var autostop = false


    fun stop() {
        lastRequest = 0
        locationListener?.let {
            // Removal waits on the permission callback, but the reference is cleared at once, so a
            // later stop() will not remove this listener again.
            activity.askForPermissions(Manifest.permission.ACCESS_FINE_LOCATION) { manager.removeUpdates(it) }
            locationListener = null
        }
    }

    private fun getListener(onReceived: (lat: Double, lng: Double, accuracy: Float) -> Unit): LocationListener =
            object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    onReceived(location.latitude, location.longitude, location.accuracy)
                    // Autostop is cleared before stop() so a single-shot request delivers exactly
                    // one live update after any cached location.
                    if (autostop) {
                        autostop = false
                        stop()
                    }
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    dlog("Status changed: provider[$provider] status[$status]", "LocationFinder")
                }

                override fun onProviderEnabled(provider: String) {
                    dlog("Provider enabled: $provider", "LocationFinder")
                }

                override fun onProviderDisabled(provider: String) {
                    dlog("Provider disabled: $provider", "LocationFinder")
                }

            }.apply {
                // Storing the listener here is what lets stop() remove it; a second listener
                // created before stop() would no longer be reachable.
                locationListener = this
            }

    fun getLocation(justOnce: Boolean = false,
                    onGpsDisabled: () -> Unit = {
                        dlog("Opening settings", "LocationFinder")
                        openGpsSettings()
                    },
                    onReceived: (lat: Double, lng: Double, accuracy: Float) -> Unit): Boolean {
        // Ignore also the request until the previous one is expired
        if (System.currentTimeMillis() - lastRequest < 60000) {
            dlog("GetLocation ignored", "LocationFinder")
            return false
        }

        dlog("GetLocation received", "LocationFinder")
        // Removes the earlier listener before a new one is created, since getListener overwrites
        // the only stored reference.
        stop() // Do not spam with previous requests

        if (!activity.isGPSEnabled()) {
            // If GPS is disabled, notify it
            dlog("GPS Disabled", "LocationFinder")
            onGpsDisabled()
            return false
        }

        // Set after stop(), which clears it, so that this request holds back the next ones.
        lastRequest = System.currentTimeMillis()

        dlog("Asking for permission", "LocationFinder")
        activity.askForPermissions(Manifest.permission.ACCESS_FINE_LOCATION) {
            // 320ms minTime, 1m minDistance
            val provider: String = manager.getBestProvider(Criteria(), false) ?: LocationManager.GPS_PROVIDER

            // The cached fix may be stale, so callers can receive one old location before any live
            // update.
            manager.getLastKnownLocation(provider)?.also { location ->
                // Notify last location when available, could not be updated
                // but latitude, longitude and accuracy are available
                onReceived(location.latitude, location.longitude, location.accuracy)
            }

            // Set before registering the listener, so the very first update already sees the right
            // mode.
            autostop = justOnce // Activate autostop if we just need one

            // Listen for new locations replacing the last known location

            val loc = getListener(onReceived)
            try {
                manager.requestLocationUpdates(provider, 320, 1f, loc)
            } catch (e: Exception) {
                Log.e("LocationFinder", "Error: ${e.localizedMessage}", e)
            }

            // Also listen on the network provider unless a single location is needed
            if (!justOnce)
                try {
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 320, 1f, loc)
                } catch (e: Exception) {
                    Log.e("LocationFinder", "Error: ${e.localizedMessage}", e)
                }
        }

        return true
    }

    fun listenForLocations(requireGps: Boolean,
                           onGpsDisabled: () -> Unit = {
                               dlog("Opening settings", "LocationFinder")
                               openGpsSettings()
                           },
                           onReceived: (lat: Double, lng: Double, accuracy: Float) -> Unit): Boolean {
        // Without requireGps the network provider is used and the GPS setting is not checked.
        if (requireGps && !activity.isGPSEnabled()) {
            // If GPS is disabled, notify it
            dlog("GPS Disabled", "LocationFinder")
            onGpsDisabled()
            return false
        }

        dlog("Asking for permission", "LocationFinder")

        // 320ms minTime, 1m minDistance
        val provider: String = if (requireGps) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER

        // Listen for new locations replacing the last known location
        try {

            // This path neither asks for permission nor applies the 60-second throttle; a missing
            // permission ends up in the catch below.
            manager.getLastKnownLocation(provider)?.also { location ->
                // Notify last location when available, could not be updated
                // but latitude, longitude and accuracy are available
                onReceived(location.latitude, location.longitude, location.accuracy)
            }

            // The listener replaces the only stored reference, so the earlier one is removed first;
            // otherwise stop() could never reach it.
            stop()
            manager.requestLocationUpdates(provider, 320, 1f, getListener(onReceived))
        } catch (e: Exception) {
            Log.e("LocationFinder", "Error: ${e.localizedMessage}", e)
        }

        return true
    }

    fun openGpsSettings() {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
