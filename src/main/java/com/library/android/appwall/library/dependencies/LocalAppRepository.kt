/*
 * Reports whether a package is installed by looking it up in the installed applications read from
 * PackageManager.
 */
package com.library.android.appwall.library.dependencies

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class LocalAppRepository(private val context: Context) {

    /**
     * Read once when the repository is constructed, so later installs or removals are not seen
     * until a new instance is made.
     */
    private val installedApps: List<ApplicationInfo> =
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

    fun isAppInstall(packageId: String): Boolean {

        // Matches packageName exactly with a linear scan.
        return installedApps.any { it.packageName == packageId }
    }
}
