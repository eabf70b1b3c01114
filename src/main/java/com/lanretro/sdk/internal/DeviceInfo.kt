package com.lanretro.sdk.internal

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
        // Every property is a String, so each value is a JSON primitive. Each key gains a leading
        // underscore, so model becomes _model.
        return json.entries.associate { (key, value) -> "_$key" to value.jsonPrimitive.content }
    }
}
