/*
 * Gathers device, OS, locale, time zone and host app version details into a serializable record,
 * then flattens it into a string map. collectDeviceInfo reads Build constants, the SDK version
 * resource, the first configured locale, the default time zone and the package's version from
 * PackageManager; toStringMap serializes the record to JSON and prefixes each key.
 */
package com.lanretro.sdk.internal

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.lanretro.sdk.R
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
internal data class DeviceInfo(
    val platform: String = "Android",
    val manufacturer: String,
    val brand: String,
    val model: String,
    val device: String,
    val osVersion: String,
    val sdkVersion: String,
    val locale: String,
    val timeZone: String,
    val appVersionName: String,
    val appVersionCode: String,
) {
    fun toStringMap(): Map<String, String> {
        // Defaults are encoded too, so platform is sent.
        val json = Json { encodeDefaults = true }.encodeToJsonElement(this).jsonObject
        // Every field is a String, so each value is a JSON primitive; for example model "Pixel 7"
        // becomes "_model" to "Pixel 7".
        return json.entries.associate { (key, value) -> "_$key" to value.jsonPrimitive.content }
    }
}

internal fun collectDeviceInfo(context: Context): DeviceInfo? {
    val sdkVersion = context.getString(R.string.sdkVersion)
    val (versionName, versionCode) = getAppVersion(context)
    return DeviceInfo(
        manufacturer = Build.MANUFACTURER,
        brand = Build.BRAND,
        model = Build.MODEL,
        device = Build.DEVICE,
        osVersion = Build.VERSION.RELEASE,
        sdkVersion = sdkVersion,
        locale = getLocale(context),
        timeZone = getTimeZone(),
        appVersionName = versionName,
        appVersionCode = versionCode.toString()
    )
}

private fun getLocale(context: Context): String {
    // Index 0 is the top preferred locale; toString yields a form such as "en_US".
    val locale: Locale = context.resources.configuration.locales.get(0)
    return locale.toString()
}
private fun getTimeZone(): String = TimeZone.getDefault().id

private fun getAppVersion(context: Context): Pair<String, Long> {
    val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    // versionName can be null, so "unknown" fills in.
    val versionName = pInfo.versionName ?: "unknown"
    // longVersionCode exists from API 28; older releases only expose the int versionCode, widened
    // here so both branches return Long.
    val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        pInfo.longVersionCode
    } else {
        @Suppress("DEPRECATION")
        pInfo.versionCode.toLong()
    }
    return versionName to versionCode
}
