package com.dalvatia.ui.dialog

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

object PermissionsDialog {

    fun permissionsRequest(context: Context, requiredPermissions: Array<String>, callback: (Boolean) -> Unit) {

        val permissionsToRequest = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }

        // An empty permission array, or one already fully granted, reports true at once without
        // any prompt.
        if (permissionsToRequest.isEmpty()) {
            callback(true)
            return
        }

        // Only a ComponentActivity can host the permission request; otherwise nothing is launched
        val activityResultRegistryOwner = context as? ComponentActivity
        val registry = activityResultRegistryOwner?.activityResultRegistry

        val launcher = registry?.register(
            "permissions_request",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions: Map<String, Boolean> ->
            callback(permissions.all { it.value })
        }

        // When context is not a ComponentActivity, callback is never invoked.
        launcher?.launch(permissionsToRequest.toTypedArray())
    }

}
