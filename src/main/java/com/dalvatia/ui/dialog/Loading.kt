/*
 * Shows a modal loading dialog: a fixed 100×120 dp white card with rounded corners, holding a blue
 * spinner and an optional text label under it. BasicAlertDialog routes dismissal, and the two
 * flags decide whether back press or an outside tap asks for it. Since onDismissRequest does
 * nothing by default, the dialog only goes away when the caller stops composing Loading.
 */
package com.dalvatia.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.dalvatia.R

/**
 * message defaults to the localized loading string; passing null explicitly drops the label so the
 * spinner sits alone in the centre.
 */
@Composable
fun Loading(
    message: String? = stringResource(R.string.loading),
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = false,
    onDismissRequest: () -> Unit = {}
) {
    BasicAlertDialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside
        )
    ) {
        Column(
            modifier = Modifier
                .size(100.dp, 120.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(50.dp),
                color = Color(0xFF2278F0)
            )

            // The label is only shown when a message is given
            if (message != null) {
                // The gap is added only together with the label, so a lone spinner stays
                // vertically centred.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = message,
                    color = Color.Black,
                    fontSize = 16.sp
                )
            }
        }
    }
}
