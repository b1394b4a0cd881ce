/*
 * Checks DeviceUtil's identifiers on a Robolectric device: guest id and channel, device id, GAID,
 * Android ID, device name and model. Each test sets the inputs DeviceUtil reads, namely Settings
 * values, the advertising id shadow's info, the Play Games signed-in player and the manifest's
 * Play Games app id. It then compares the answers with fixed expected values. resetDevice runs
 * before each test, and some tests also call it partway through to empty DeviceUtil's static
 * caches between cases. Answers that come by callback need the main looper idled, which guestId
 * and gaidByCallback do.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class], instrumentedPackages = ["com.google.android.gms.ads.identifier"])
class DeviceUtilTest {
    /**
     * Most tests only need a Context and use the application; guestId builds an Activity for the
     * Play Games path.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    private val androidId = "a1b2c3d4e5f60718"
    /**
     * Each Md5 value is the expected hash of the id declared just above it, in 32 lowercase hex
     * digits.
     */
    private val androidIdMd5 = "6d7e9146fdc6416658b5e148489e7172"
    private val playerId = "a_4815162342"
    private val playerIdMd5 = "579cfed2e299dc0b8b8c6d133910f08a"
    private val gaid = "38400000-8cf0-11bd-b23e-10b96e40000d"
    private val gaidMd5 = "5756ae9022b2ea1e47d84fead75220c8"

    @Before
    fun resetDevice() {
        // DeviceUtil's caches and the stand-ins' state outlive a test; Robolectric renews the rest.
        for (cache in listOf("mAndroidId", "mGaid", "mDeviceName")) {
            // set(null, ...) works because these are static fields; emptying them makes the next
            // call read the device again instead of answering from a cache.
            DeviceUtil::class.java.getDeclaredField(cache).apply { isAccessible = true }.set(null, "")
        }
        // With no info the advertising lookup throws, and with no player nobody is signed in, so
        // each test opts in to only what it needs.
        ShadowAdvertisingIdClient.deviceInfo = null
        PlayGames.signedInPlayer = null
        setAndroidId(androidId)
    }

    private fun setAndroidId(id: String) {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, id)
    }

    /**
     * Sets the Play Games app id meta-data when one is given, runs the guest-id lookup on a new
     * Activity and returns every callback answer in order, so a test also sees whether the
     * callback fired zero or several times.
     */
    private fun guestId(playGamesAppId: String?): List<Pair<String, String>> {
        if (playGamesAppId != null) {
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
                Bundle().apply { putString("com.google.android.gms.games.APP_ID", playGamesAppId) }
        }
        val answers = mutableListOf<Pair<String, String>>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeviceUtil.getDeviceIdWithGPSPlayerId(activity) { id, channel -> answers.add(id to channel) }
        shadowOf(Looper.getMainLooper()).idle()
        return answers
    }

    /**
     * Polls up to 250 rounds of 20 ms for the callback, idling the main looper each round. It then
     * asserts that the answer arrived on the main thread, and the !! fails the test when no answer
     * came.
     */
    private fun gaidByCallback(): String {
        var answer: String? = null
        var answeredOn: Thread? = null
        DeviceUtil.getGAID(context) { gaid ->
            answeredOn = Thread.currentThread()
            answer = gaid
        }
        for (i in 0 until 250) {
            if (answer != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(Looper.getMainLooper().thread, answeredOn)
        return answer!!
    }

    @Test
    fun guestIdWithoutPlayGamesAppIdIsTheDeviceIdOnTheAndroidChannel() {
        PlayGames.signedInPlayer = Player(playerId)
        // Without the app id meta-data a signed-in player is ignored: the id is the Android ID's
        // hash on the android channel.
        assertEquals(listOf(androidIdMd5 to "android"), guestId(null))
    }

    @Test
    fun guestIdWithPlayGamesFollowsSignInUnlessOneIsStored() {
        PlayGames.signedInPlayer = Player(playerId)
        // With the app id and a signed-in player, the player id's hash comes on the googleplay
        // channel. After sign-out the same hash still comes back, now on android, so the first
        // answer was stored.
        assertEquals(listOf(playerIdMd5 to "googleplay"), guestId("123456789"))
        PlayGames.signedInPlayer = null
        assertEquals(listOf(playerIdMd5 to "android"), guestId("123456789"))
    }

    @Test
    fun deviceIdIsTheMd5OfTheAndroidId() {
        assertEquals(androidIdMd5, DeviceUtil.getDeviceId(context))
    }

    @Test
    fun deviceIdLookupOrderAndSeparateKeys() {
        // Calls with false and with true answer independently. After the player id's hash is given
        // under false, true still gives the Android ID's hash, and a later false call with another
        // player id returns the first hash.
        assertEquals(playerIdMd5, DeviceUtil.getDeviceId(context, playerId, false))
        assertEquals(androidIdMd5, DeviceUtil.getDeviceId(context, null, true))
        assertEquals(playerIdMd5, DeviceUtil.getDeviceId(context, "a_other", false))
        // commit clears the SDK's preferences file synchronously, and resetDevice empties the
        // caches, so the fallbacks below are reached.
        context.getSharedPreferences("belletec_sdk", Context.MODE_PRIVATE).edit().clear().commit()
        resetDevice()
        // getAndroidId rejects this value (see androidIdIsReadFromSettingsButNotTheKnownBadValue),
        // so the device id falls back to the GAID's hash.
        setAndroidId("9774d56d682e549c")
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(gaid, false)
        assertEquals(gaidMd5, DeviceUtil.getDeviceId(context, "", true))
        resetDevice()
        setAndroidId("9774d56d682e549c")
        // With neither a usable Android ID nor a GAID, the id is still 32 hex digits and is not
        // the GAID's hash. A second call returns the same value, so the generated id is kept.
        val randomId = DeviceUtil.getDeviceId(context)
        assertTrue(randomId.matches(Regex("[0-9a-f]{32}")))
        assertNotEquals(gaidMd5, randomId)
        assertEquals(randomId, DeviceUtil.getDeviceId(context))
    }

    @Test
    fun gaidIsTheDevicesAdvertisingIdAndIsCached() {
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(gaid, false)
        assertEquals(gaid, DeviceUtil.getGAID(context))
        ShadowAdvertisingIdClient.deviceInfo = null
        // The second call succeeds with no info and a null context, so the GAID must have come
        // from the cache.
        assertEquals(gaid, DeviceUtil.getGAID(null))
    }

    @Test
    fun gaidIsEmptyWhenLimitedAllZerosMissingOrWithoutContext() {
        // Every case here follows one that gave an empty answer, so none of them is served from a
        // cache. The final valid id shows that the empty answers did not block later lookups.
        assertEquals("", DeviceUtil.getGAID(null))
        assertEquals("", DeviceUtil.getGAID(context))
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(gaid, true)
        assertEquals("", DeviceUtil.getGAID(context))
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(" 00000000000000000000000000000000 ", false)
        assertEquals("", DeviceUtil.getGAID(context))
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(gaid, false)
        assertEquals(gaid, DeviceUtil.getGAID(context))
    }

    @Test
    fun gaidCallbackAnswersOnTheMainThreadFromTheCacheToo() {
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(gaid, false)
        // The second answer can only come from the cache, and gaidByCallback checks that it still
        // arrives on the main thread.
        assertEquals(gaid, gaidByCallback())
        ShadowAdvertisingIdClient.deviceInfo = null
        assertEquals(gaid, gaidByCallback())
    }

    @Test
    fun gaidCallbackIsEmptyWhenLimitedMissingOrFailing() {
        assertEquals("", gaidByCallback())
        // An info whose id is null also gives an empty GAID rather than a failure.
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(null, false)
        assertEquals("", gaidByCallback())
        ShadowAdvertisingIdClient.deviceInfo = AdvertisingIdClient.Info(gaid, true)
        assertEquals("", gaidByCallback())
    }

    @Test
    fun androidIdIsReadFromSettingsButNotTheKnownBadValue() {
        setAndroidId("9774d56d682e549c")
        assertEquals("", DeviceUtil.getAndroidId(context))
        setAndroidId(androidId)
        assertEquals(androidId, DeviceUtil.getAndroidId(context))
    }

    @Test
    fun deviceNameIsTheSettingAndModelIsBuildModel() {
        // ShadowBuild.setModel changes Build.MODEL for this test only; Robolectric restores it
        // afterwards.
        ShadowBuild.setModel("Pixel 9")
        Settings.Global.putString(context.contentResolver, "device_name", "Ada's phone")
        assertEquals("Ada's phone", DeviceUtil.getDeviceName(context))
        assertEquals("Pixel 9", DeviceUtil.getDeviceModel())
    }

    @Test
    fun deviceNameFallsBackToTheModelWhenTheSettingIsUnsetOrEmpty() {
        ShadowBuild.setModel("Pixel 9")
        assertEquals("Pixel 9", DeviceUtil.getDeviceName(context))
        // Empties the mDeviceName cache so the empty setting is read afresh; otherwise the cached
        // model would pass regardless.
        resetDevice()
        Settings.Global.putString(context.contentResolver, "device_name", "")
        assertEquals("Pixel 9", DeviceUtil.getDeviceName(context))
    }
}
