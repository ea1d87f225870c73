/*
 * Shows a Material 3 alert dialog with a title, a message and two text buttons. The title and
 * button labels default to string resources, so callers need only pass the message and any
 * callbacks they use.
 */
package com.dalvatia.ui.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dalvatia.R

@Composable
fun CustomAlertDialog(
    content: String,
    title: String = stringResource(id = R.string.tips),
    cancelText: String = stringResource(id = R.string.cancel),
    confirmText: String = stringResource(id = R.string.sure),
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
) {
    // Tapping outside the dialog or pressing back calls onCancel, so dismissing acts the same as
    // the cancel button.
    AlertDialog(
        onDismissRequest = { onCancel() },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText, color = Color(0xFF1885F4))
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(cancelText, color = Color(0xFF999999))
            }
        },
        title = {
            Text(title)
        },
        text = {
            Text(content)
        },
        containerColor = Color.White
    )
}
