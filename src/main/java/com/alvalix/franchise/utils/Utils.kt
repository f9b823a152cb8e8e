/*
 * Static helpers read the device's secure ANDROID_ID setting and the application version from
 * AppStatus, and return null instead of throwing when a lookup fails.
 */
package com.alvalix.franchise.utils

import android.content.Context
import android.provider.Settings

import com.alvalix.franchise.common.AppStatus

class Utils {
    companion object
    {
        // Callers must handle null, which comes back when the secure-settings read throws.
        fun getDeviceId(context: Context): String? {
            var deviceId: String ?=null
            try {
                deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID);

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return deviceId
        }
        fun getVersion(context: Context): String? {
            var version: String ?=null
            try {
                // Whatever getApplicationVersion returns is turned into text; any exception leaves
                // version null.
                version = AppStatus.getApplicationVersion(context).toString();

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return version
        }

    }
}
