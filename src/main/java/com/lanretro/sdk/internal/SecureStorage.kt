/*
 * Stores an auth token, a user id and an anonymous flag in a Preferences DataStore file under the
 * app's files directory. The two strings are encrypted with TinkEncryption before writing and
 * decrypted on read, while the flag is stored as a plain boolean. Each getter reads the first
 * emitted snapshot, so it returns the current value once instead of observing changes.
 */
package com.lanretro.sdk.internal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import okio.Path.Companion.toPath

class SecureStorage(
    filename: String,
    context: Context,
    private val tink: TinkEncryption = TinkEncryption(context),
) {
    /**
     * DataStore allows only one active instance per file in a process, so every SecureStorage of
     * one file, such as the one of a re-initialized SDK, shares that file's instance.
     */
    private val dataStore: DataStore<Preferences> by lazy {
        val path = context.filesDir.resolve(filename).absolutePath
        dataStores.getOrPut(path) {
            PreferenceDataStoreFactory.createWithPath(
                produceFile = { path.toPath() }
            )
        }
    }

    suspend fun saveToken(token: String, userId: String, anonymous: Boolean) {
        // All three keys are written in one edit transaction, so a reader never sees a new token
        // paired with an old user id.
        dataStore.edit {
            it[keyToken] = tink.encrypt(token)
            it[keyUserID] = tink.encrypt(userId)
            it[keyAnonymous] = anonymous
        }
    }

    suspend fun getToken(): String? =
        dataStore.data.map {
            it[keyToken]
        }.first()?.let(tink::decrypt)

    suspend fun getUserId(): String? =
        dataStore.data.map {
            it[keyUserID]
        }.first()?.let(tink::decrypt)

    suspend fun getAnonymous(): Boolean? =
        dataStore.data.map {
            it[keyAnonymous]
        }.first()

    suspend fun clear() {
        dataStore.edit {
            it.remove(keyToken)
            it.remove(keyUserID)
            it.remove(keyAnonymous)
        }
    }

    /**
     * Only the token is dropped, so getUserId and getAnonymous keep returning the saved values
     * until clear runs.
     */
    suspend fun removeToken() {
        dataStore.edit {
            it.remove(keyToken)
        }
    }

    companion object {
        internal val keyToken = stringPreferencesKey("fedo_token")
        internal val keyUserID = stringPreferencesKey("fedo_user_id")
        internal val keyAnonymous = booleanPreferencesKey("fedo_anonymous_user")

        /**
         * Keyed by absolute path and kept for the life of the process.
         */
        private val dataStores = java.util.concurrent.ConcurrentHashMap<String, DataStore<Preferences>>()
    }
}
