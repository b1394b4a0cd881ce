/*
 * Produces a stable per-install identifier and a few device details for the SDK. getDeviceId
 * returns the MD5 hash already saved in preferences when there is one. Otherwise it hashes the
 * first available of a Play Games player id, the Android ID, the advertising ID or a random UUID,
 * and saves that hash. getDeviceIdWithGPSPlayerId checks the manifest and the Play Games sign-in
 * state to choose between the player id and the plain device path, and reports a channel tag with
 * the id. The Android ID, advertising ID and device name are kept in object fields once non-empty,
 * so later reads skip the system lookups.
 */
package com.belletec.sdk.core.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.MD5Util
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.base.utils.SharePreferenceUtil
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DeviceUtil {
    private const val TAG = "DeviceUtil"
    /**
     * Empty means not yet read or unavailable, so getAndroidId queries again on each call until
     * this holds a value.
     */
    private var mAndroidId = ""
    /**
     * Shared by both getGAID overloads. They write it only with a non-empty id when ad tracking is
     * not limited.
     */
    internal var mGaid = ""
    private var mDeviceName = ""

    /**
     * Channel values for the callback of getDeviceIdWithGPSPlayerId. The android channel marks ids
     * produced without a player id.
     */
    const val GUEST_CHANNEL_TYPE_ANDROID = "android"
    const val GUEST_CHANNEL_TYPE_GOOGLE_PLAY = "googleplay"

    /**
     * Even on the googleplay channel, getDeviceId returns an already saved guest_id hash first.
     * The player id therefore only shapes the id when none has been stored yet.
     */
    fun getDeviceIdWithGPSPlayerId(activity: Activity, callBack: (guestId: String, channel: String) -> Unit) {
        val playGamesAppId = ParcelManifestUtil.getApplicationMetaData(activity, "com.google.android.gms.games.APP_ID")
        // If the manifest declares no Play Games app id, the sign-in check is skipped and the
        // device path is used.
        if (playGamesAppId.isEmpty()) {
            callBack.invoke(getDeviceId(activity, null, true), GUEST_CHANNEL_TYPE_ANDROID)
        } else {
            PlayGamesSdk.initialize(activity)
            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
            gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
                val isAuthenticated = (isAuthenticatedTask.isSuccessful && isAuthenticatedTask.result.isAuthenticated)
                try {
                    if (isAuthenticated) {
                        Logger.logInfo("${TAG}=>getDeviceIdWithGPSPlayerId isAuthenticated success! ")
                        val playersClient = PlayGames.getPlayersClient(activity)
                        playersClient.currentPlayer.addOnCompleteListener { playerTask ->
                            try {
                                // playerTask.result throws when the task failed, and the catch
                                // below falls back to the android channel.
                                val playerId: String = playerTask.result.playerId
                                Logger.logInfo("${TAG}=>getDeviceIdWithGPSPlayerId auth success! playerId:$playerId")
                                callBack.invoke(getDeviceId(activity, playerId, true), GUEST_CHANNEL_TYPE_GOOGLE_PLAY)
                            } catch (e: Exception) {
                                Logger.logInfo("${TAG}=>getDeviceIdWithGPSPlayerId gamesSignInClient currentPlayer onComplete exception. message:${e.message}")
                                callBack.invoke(getDeviceId(activity, null, true), GUEST_CHANNEL_TYPE_ANDROID)
                            }
                        }
                    } else {
                        // If isAuthenticatedTask itself failed, reading result here throws. The
                        // outer catch then still reports the device id with the android channel.
                        Logger.logInfo("${TAG}=>getDeviceIdWithGPSPlayerId auth failed. user refused auth or occur same problem. result=${isAuthenticatedTask.result}")
                        callBack.invoke(getDeviceId(activity, null, true), GUEST_CHANNEL_TYPE_ANDROID)
                    }
                } catch (e: Exception) {
                    Logger.logInfo("${TAG}=>getDeviceIdWithGPSPlayerId gamesSignInClient isAuthenticated onComplete exception. use deviceId instead. message:${e.message} ")
                    callBack.invoke(getDeviceId(activity, null, true), GUEST_CHANNEL_TYPE_ANDROID)
                }
            }
        }
    }

    /**
     * The scope picks separate preference keys, so guest and device ids never overwrite each
     * other. Example: the first guest call on a device with Android ID "abc" saves md5("abc")
     * under guest_id, and every later guest call returns that hash even if it now has a player id.
     */
    fun getDeviceId(context: Context, playerId: String? = null, isGuestLoginScope: Boolean = false): String {
        val uuidSPKeyId = if (isGuestLoginScope) {
            "guest_id"
        } else {
            "device_id"
        }
        val spDeviceId = SharePreferenceUtil.getDeviceId(context, uuidSPKeyId, "")
        if (spDeviceId.isNotEmpty()) {
            Logger.logInfo("${TAG}=>getDeviceId user save guest id: $spDeviceId")
            return spDeviceId
        }

        // The isEmpty check covers null, so toString here never yields "null".
        return if (!TextUtils.isEmpty(playerId)) {
            Logger.logInfo("${TAG}=>getDeviceId user google seamless playerId: $playerId")
            md5Save(context, playerId.toString(), uuidSPKeyId)
        } else {
            val androidDeviceId = getAndroidId(context)
            if (androidDeviceId.isNotEmpty()) {
                Logger.logInfo("${TAG}=>getDeviceId user android id: $androidDeviceId")
                md5Save(context, androidDeviceId, uuidSPKeyId)
            } else {
                // 尝试获取gaid
                val gaid = getGAID(context)
                if (gaid.isNotEmpty()) {
                    Logger.logInfo("${TAG}=>getDeviceId user gaid: $gaid")
                    md5Save(context, gaid, uuidSPKeyId)
                } else {
                    // 生成uuid
                    val uuid = UUID.randomUUID().toString()
                    Logger.logInfo("${TAG}=>getDeviceId user uuid: $uuid")
                    md5Save(context, uuid, uuidSPKeyId)
                }
            }
        }
    }

    /**
     * The returned hash is exactly what later calls read back from preferences.
     */
    private fun md5Save(context: Context, saveStr: String, uuidSPKeyId: String): String {
        val md5String = MD5Util.getMD5String(saveStr)
        SharePreferenceUtil.saveDeviceId(context, uuidSPKeyId, md5String)
        return md5String
    }

    /**
     * 异步方式获取GooglePlay的广告ID(GAID). 注意：用户也可以关闭GAID
     * 回调参数是gaid。当出现异常时或者其它情况，则获取不了gaid，则gaid为空字符串
     */
    fun getGAID(context: Context, callback: (String) -> Unit) {
        // Every path, including the exception path, delivers its result through withContext on the
        // main thread. The work itself runs on IO in a scope not bound to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (mGaid.isNotEmpty()) {
                    withContext(Dispatchers.Main) { callback(mGaid) }
                    return@launch
                }
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // With limited ad tracking the result is empty and nothing is cached, so the next
                // call queries again.
                if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                    withContext(Dispatchers.Main) {
                        callback.invoke("")
                    }
                    return@launch
                }
                val advertisingId = advertisingIdInfo.id
                if (advertisingId.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        callback.invoke("")
                    }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // The cache is written on the main thread together with the callback.
                    mGaid = advertisingId
                    callback.invoke(advertisingId)
                }
            } catch (e: Exception) {
                Logger.logInfo("${TAG}=>getGAID: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback.invoke("")
                }
            }
        }
    }

    /**
     * get Google AdId.
     */
    fun getGAID(context: Context?): String {
        // A cached id is returned even when context is null.
        if (mGaid.isNotEmpty()) {
            return mGaid
        }
        if (context == null) {
            return ""
        }
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Throwable) {
            Logger.logInfo("${TAG}=>getGAID error. message:${e.message}")
        }

        // When the lookup threw, adInfo stays null and the code falls through to return an empty
        // string.
        if (adInfo != null && adInfo.isLimitAdTrackingEnabled) {
            return ""
        }

        adInfo?.id?.let {
            // An id made only of zeros yields an empty string and is not cached. Other non-empty
            // ids are cached.
            return if (isAllZerosCleaned(it)) {
                ""
            } else {
                if (it.isNotEmpty()) {
                    mGaid = it
                    Logger.logInfo("${TAG}=>getGAID gaid: $it")
                }
                it
            }
        }
        return ""
    }

    /**
     * 判断一个字符串去除首尾空白后是否为"纯零"
     * @param input 输入字符串
     * @return 如果去除首尾空白后是非空的全零字符串则true，否则false
     */
    private fun isAllZerosCleaned(input: String): Boolean {
        // Examples: " 000 " trims to "000" and gives true, "0a0" gives false, and a blank string
        // gives false through the check below.
        val cleaned = input.trim()

        if (cleaned.isEmpty()) return false

        // 检查所有字符是否都是'0'
        return cleaned.all { it == '0' }
    }

    fun getAndroidId(context: Context): String {
        // 获取设备的androidId
        return try {
            // The early return leaves the try, so a cached value skips the system lookup entirely.
            if (mAndroidId.isNotEmpty()) {
                return mAndroidId
            }
            // A null result or the one listed fixed value becomes an empty string.
            @SuppressLint("HardwareIds")
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).let { id ->
                if (id != null && id != "9774d56d682e549c") id else ""
            }.let { id ->
                Logger.logDebug("$TAG=>getAndroidId id=$id")
                // An empty result is stored as well, but the non-empty check above means it is
                // looked up again next time.
                mAndroidId = id
                id
            }
        } catch (e: Exception) {
            Logger.logWarn("${TAG}=>getAndroidId error. message: ${e.message}")
            // On failure the previously cached value is returned, which may be empty.
            mAndroidId
        }
    }

    fun getDeviceName(context: Context): String {
        return try {
            if (mDeviceName.isNotEmpty()) {
                return mDeviceName
            }
            var deviceName = ""
            // From API 25 the user-visible device_name global setting is read, and a missing
            // setting becomes an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                @SuppressLint("HardwareIds")
                deviceName = Settings.Global.getString(context.contentResolver, "device_name") ?: ""
            } else {
                deviceName = Build.MODEL
            }

            // Falls back to Build.MODEL when the setting was empty.
            if (deviceName.isEmpty() && Build.MODEL.isNotEmpty()) {
                deviceName = Build.MODEL
            }

            mDeviceName = deviceName
            deviceName
        } catch (e: Exception) {
            Logger.logWarn("${TAG}=>getDeviceName error. message: ${e.message}")
            mDeviceName
        }
    }

    /**
     * Not cached, since Build.MODEL is a static field.
     */
    fun getDeviceModel(): String {
        return Build.MODEL
    }
}
