/*
 * Offers two ways to get runtime permissions. The object's function drops the permissions already
 * granted. It requests the rest through a ComponentActivity's result registry and reports whether
 * every one was granted. The composable works out the missing permissions on each composition.
 * Whenever the lifecycle reaches RESUMED it either marks them as held or shows a tips dialog whose
 * confirm button starts the system request. Shared state holds the result, and the content slot
 * shows the grant flag. Nothing is drawn until the first resumed check sets hasPermissions.
 */
package com.dalvatia.ui.dialog

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.dalvatia.R

object PermissionsDialog {

    /**
     * callback(true) fires at once when nothing is missing; otherwise it fires only after the
     * system prompt answers, and never if context is not a ComponentActivity.
     */
    fun permissionsRequest(context: Context, requiredPermissions: Array<String>, callback: (Boolean) -> Unit) {

        val permissionsToRequest = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isEmpty()) {
            callback(true)
            return
        }

        // Only a ComponentActivity can host the permission request; otherwise nothing is launched
        val activityResultRegistryOwner = context as? ComponentActivity
        val registry = activityResultRegistryOwner?.activityResultRegistry

        // A keyed registration directly on the registry can be made at any point in the activity's
        // life; repeated calls reuse the same key.
        val launcher = registry?.register(
            "permissions_request",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions: Map<String, Boolean> ->
            callback(permissions.all { it.value })
        }

        launcher?.launch(permissionsToRequest.toTypedArray())
    }

}

@Composable
fun PermissionsDialog(
    requiredPermissions: Array<String>,
    tips: String = stringResource(R.string.request_permissions_tips),
    onResult: (Boolean) -> Unit = {},
    content: @Composable BoxScope.(hasPermissions: Boolean) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // null means not yet checked, or destroyed; while it is null and no tips dialog shows, nothing
    // is composed.
    val hasPermissions = remember { mutableStateOf<Boolean?>(null) }
    val showTipsDialog = remember { mutableStateOf(false) }

    // When the system dialog returns, onResult gets true whatever was granted; the grant status
    // reaches callers through content instead.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        remember(onResult) {
            { permissions: Map<String, Boolean> ->
                showTipsDialog.value = false
                hasPermissions.value = permissions.all { it.value }
                onResult(true)
            }
        }
    )
    // 检查权限
    val permissionsToRequest = mutableListOf<String>()
    // The list is rebuilt on each recomposition rather than remembered, so it matches the current
    // grant state.
    for (permission in requiredPermissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(permission)
        }
    }

    val state by lifecycleOwner.lifecycle.currentStateAsState()
    // Keyed on lifecycle state, so coming back to RESUMED checks again; if permissions were
    // granted in settings, the list is empty, content shows with true and the tips close.
    LaunchedEffect(state) {
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
            hasPermissions.value = permissionsToRequest.isEmpty()
            showTipsDialog.value = permissionsToRequest.isNotEmpty()
        } else if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            hasPermissions.value = null
            showTipsDialog.value = false
        }
    }

    // The tips dialog takes precedence; content is not composed while it shows.
    if (showTipsDialog.value) {
        CustomAlertDialog(
            content = tips,
            confirmText = stringResource(R.string.request_permissions),
            onCancel = remember(onResult) {
                {
                    // hasPermissions stays false from the resumed check, so cancelling shows
                    // content with false.
                    onResult(false)
                    showTipsDialog.value = false
                }
            },
            onConfirm = remember(launcher, requiredPermissions) {
                {
                    // The full required array is requested, so the result map covers every
                    // permission, not only the missing ones.
                    launcher.launch(requiredPermissions)
                }
            }
        )
    } else if (hasPermissions.value != null) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Only a stored true counts as granted.
            content(hasPermissions.value == true)
        }
    }
}
