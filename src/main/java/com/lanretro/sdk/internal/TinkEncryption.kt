/*
 * Encrypts and decrypts strings with AES-256-GCM through Tink and carries the ciphertext as
 * single-line Base64. Both methods share one AEAD primitive. It is built on first use from a
 * keyset kept in the "tink_keyset" shared preferences and protected by an Android Keystore master
 * key.
 */
package com.lanretro.sdk.internal

import android.content.Context
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.google.crypto.tink.subtle.Base64

class TinkEncryption(private val context: Context) {
    private val aead: Aead by lazy {
        AeadConfig.register()
        val keysetHandle = AndroidKeysetManager.Builder()
            .withSharedPref(context, "tink_keyset", null)
            .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
            .withMasterKeyUri("android-keystore://tink_master_key")
            .build()
            .keysetHandle

        keysetHandle.getPrimitive(Aead::class.java)
    }

    fun encrypt(v: String): String {
        // The associated data is empty, so decrypt must pass the same empty bytes or
        // authentication fails.
        val ciphertext = aead.encrypt(v.encodeToByteArray(), ByteArray(0))
        return Base64.encodeToString(ciphertext, Base64.NO_WRAP)
    }

    fun decrypt(v: String): String {
        val ciphertext = Base64.decode(v, Base64.NO_WRAP)
        return aead.decrypt(ciphertext, ByteArray(0)).decodeToString()
    }
}
