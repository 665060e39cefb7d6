/*
 * Asks for read access to external storage through an activity result launcher and reports the
 * outcome to a single stored callback. The launcher is registered when the helper is built, so the
 * helper has to be created before the activity is started.
 */
package com.valletro.mwinner.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class PermissionHelper(
    private val activity: FragmentActivity,
) {

    private var callback: ((Boolean) -> Unit)? = null

    private val launcher = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        val granted = results.values.any { it }
        callback?.invoke(granted)
    }

    /**
     * On API 33 and above this always reports false and storagePermissions returns null, so the
     * request answers false without prompting.
     */
    private fun hasStoragePermission(): Boolean = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> false
        else -> ContextCompat.checkSelfPermission(
            activity, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun storagePermissions(): Array<String>? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> null
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun requestStoragePermission(result: (Boolean) -> Unit) {
        // 已有權限
        if (hasStoragePermission()) {
            result(true)
            return
        }

        val perms = storagePermissions()
        when {
            perms == null -> {
                result(false)
            }
            else -> {
                callback = result
                launcher.launch(perms)
            }
        }
    }

}
