package com.lanretro.sdk

import android.content.Context
import com.lanretro.sdk.internal.FedoLogger
import com.lanretro.sdk.internal.FedoRuntime

/**
 * Holds a reference to the current [FedoRuntime] to provide a simple way to call Fedo API directly from everywhere directly without the need to expose [FedoRuntime] itself
 *
 */
object Fedo {

    /**
     * Stays null until initialize gets a non-blank key; until then every call below does nothing.
     */
    internal var runtime: FedoRuntime? = null
        private set

    /**
     * A one stop shop example API that starts Fedo
     *
     * @param context Application context or Context object that contains the application
     * @param apiKey The API Key that authenticate and identify the Fedo account
     * @param config A builder that of type Config used to set Fedo configurations
     *
     * @see [Config]
     *
     */

    fun initialize(context: Context, apiKey: String, config: Config.Builder.() -> Unit = {}) {
        // Resolve config & init log
        val configBuilder = Config.Builder()
        // The caller's block runs on a fresh builder, so fields it leaves unset keep their
        // defaults.
        configBuilder.config()
        val uiCfg = configBuilder.build()

        // The logger is set up before the key check so that the missing-key error can be logged.
        FedoLogger.init(uiCfg.debug)
        FedoLogger.logi("Fedo initialized")

        // A blank key returns before assignment, leaving any earlier runtime in place.
        if (apiKey.isBlank()) {
            FedoLogger.loge("apiKey is required")
            return
        }

        // Re-initializing replaces the previous runtime; the warning is the only effect.
        if (runtime != null) {
            FedoLogger.logw("Fedo is being re-initialized!")
        }

        // Holding the application context keeps the runtime from retaining an Activity.
        runtime = FedoRuntime(context.applicationContext, apiKey, uiCfg.resolve())
    }

    /**
     * Sets the id by which a user is identified. Can be called as soon as the app initializes.
     *
     * @param id The user id that uniquely identifies the user of the running application
     *
     * @see [setUserID]
     * */
    fun setUserID(id: String) {
        // Calls made before initialization are not queued; they are lost.
        runtime?.setUserID(id)
    }

    /**
     * Sets the name by which a user is identified. Can be called as soon as the app initializes.
     *
     * @param name The user name that identifies the user of the running application
     *
     * @see [setUserDisplayName]
     * */
    fun setUserDisplayName(name: String) {
        runtime?.setUserDisplayName(name)
    }


    /**
     * Sets the email by which a user is identified. Can be called as soon as the app initializes.
     *
     * @param email The user email address that identifies the user of the running application
     *
     * @see [setUserEmail]
     * */
    fun setUserEmail(email: String) {
        runtime?.setUserEmail(email)
    }


    /**
     * Sets one of the generic property namespace which can include device data or other properties that your app would like Fedo to know about.
     *
     * @param key Property key
     * @param value Property value
     *
     * @see [setUserProperty]
     * */
    fun setUserProperty(key: String, value: String) {
        runtime?.setUserProperty(key, value)
    }


    /**
     * Clears any property related to the user currently tracked by Fedo
     *
     * @see [logout]
     * */
    fun logout() {
        runtime?.logout()
    }




}
