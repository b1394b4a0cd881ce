// Test stand-in for the device's Google Play services, which Robolectric's device lacks: a shadow of the
// advertising id client that answers with the info the caller's side sets; with none set, the lookup fails
// as on a device without Play services.
package com.belletec.sdk.core.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AdvertisingIdClient::class)
class ShadowAdvertisingIdClient {
    companion object {
        /** The device's advertising id info; null when the device has no Play services. */
        @Volatile
        var deviceInfo: AdvertisingIdClient.Info? = null

        @JvmStatic
        @Implementation
        fun getAdvertisingIdInfo(context: Context): AdvertisingIdClient.Info {
            // The real call also declares IOException, so this failure follows a path that
            // DeviceUtil must already handle.
            return deviceInfo ?: throw IOException("Google Play services not available")
        }
    }
}
