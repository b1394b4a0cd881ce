// Stand-in for Google Play services' advertising id client, which no registry here serves. It holds the
// device's advertising id and limit-ad-tracking switch, which the caller's side sets; with none set, the
// lookup fails as on a device without Play services.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    /** The device's advertising id info; null when the device has no Play services. */
    @Volatile
    var deviceInfo: Info? = null

    fun getAdvertisingIdInfo(context: Context): Info {
        return deviceInfo ?: throw IOException("Google Play services not available")
    }
}
