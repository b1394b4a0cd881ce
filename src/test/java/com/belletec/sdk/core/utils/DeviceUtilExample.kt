/*
 * Runs DeviceUtil's public calls once on a Robolectric device and prints each answer, with no
 * assertions. The setup lines fill in every input the calls read: the ANDROID_ID and device-name
 * settings, the advertising id shadow's info, the signed-in Play Games player and the Play Games
 * app id meta-data. Answers that come by callback only appear after the main looper is idled. The
 * synchronous calls run last, after the callbacks have had a chance to fill DeviceUtil's caches.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A caller app's use of DeviceUtil on Robolectric's device: `mvn -B test -Dtest=DeviceUtilExample`.
 * The host's part sets the device up; then each job is called and what it gives is printed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class], instrumentedPackages = ["com.google.android.gms.ads.identifier"])
class DeviceUtilExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Settings.Global.putString(activity.contentResolver, "device_name", "Ada's phone")
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false)
        PlayGames.signedInPlayer = Player("a_4815162342")
        // Without this app id meta-data the guest-id lookup ignores the signed-in player and
        // answers on the android channel, as DeviceUtilTest shows.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.google.android.gms.games.APP_ID", "123456789") }

        DeviceUtil.getDeviceIdWithGPSPlayerId(activity) { guestId, channel ->
            println("guest id: $guestId, channel: $channel")
        }
        // Runs the work queued on Robolectric's paused main looper, so the guest-id callback can
        // fire before the next line.
        shadowOf(Looper.getMainLooper()).idle()
        println("device id: ${DeviceUtil.getDeviceId(activity)}")
        var gaid: String? = null
        DeviceUtil.getGAID(activity) { gaid = it }
        // The GAID callback is delivered through the main looper, so this polls up to 250 times at
        // 20 ms, about five seconds, and idles the looper each round.
        for (i in 0 until 250) {
            if (gaid != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("GAID (callback): $gaid")
        // This call comes after the callback, so it can answer from the cached GAID, as
        // DeviceUtilTest checks.
        println("GAID: ${DeviceUtil.getGAID(activity)}")
        println("ANDROID_ID: ${DeviceUtil.getAndroidId(activity)}")
        println("device name: ${DeviceUtil.getDeviceName(activity)}, model: ${DeviceUtil.getDeviceModel()}")
    }
}
