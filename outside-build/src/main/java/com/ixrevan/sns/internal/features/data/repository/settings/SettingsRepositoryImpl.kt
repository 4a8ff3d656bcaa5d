/*
 * Keeps SDK settings in SharedPreferences and reads profile data from ProfileStore. Each write
 * uses commit = true, so it is stored synchronously before the method returns. The settings-dialog
 * flag reads false until hideSettingsDialog sets it, and nothing here clears it.
 */
package com.ixrevan.sns.internal.features.data.repository.settings

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixrevan.sns.internal.core.domain.ProfileStore
import java.util.UUID

internal class SettingsRepositoryImpl(
    private val profileStore: ProfileStore,
    private val preferences: SharedPreferences
) : SettingsRepository {

    override fun hideSettingsDialog() {
        preferences.edit(commit = true) {
            putBoolean("dont_show_settings_dialog", true)
        }
    }

    override fun getProfileToken(): String? {
        return profileStore.getProfile()?.token
    }

    override suspend fun fetchProfileToken(): String {
        // A missing profile or token yields an empty string rather than null, unlike
        // getProfileToken.
        return profileStore.fetchProfile()?.token.orEmpty()
    }

    /**
     * A stored null or empty id is replaced by a random UUID, so the result is never empty.
     */
    override fun getDeviceId(): String {
        // The id is written back on every call, whether it was stored or newly generated.
        return (preferences.getString("device_id", null)
            .takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString()).also { id ->
            preferences.edit(commit = true) {
                putString("device_id", id)
            }
        }
    }

    override suspend fun fetchProfileId(): String {
        return profileStore.fetchProfile()?.info?.id.orEmpty()
    }

    override fun getNetworkType(): String? {
        // Reads an empty string when no type was saved.
        return preferences.getString("key_network_type", "")
    }

    override fun setNetworkType(networkType: String) {
        preferences.edit(commit = true) {
            putString("key_network_type", networkType)
        }
    }

    override fun isSettingsDialogHidden(): Boolean {
        return preferences.getBoolean("dont_show_settings_dialog", false)
    }
}
