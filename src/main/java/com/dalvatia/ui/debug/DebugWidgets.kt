/*
 * Two small Compose controls for debug screens: a checkbox with a label beside it, and a button
 * with 8dp rounded corners.
 */
package com.dalvatia.ui.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CheckBoxRow(checked: Boolean, text: String, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only the checkbox reacts to taps; the label text is not clickable.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(text = text)
    }
}

@Composable
fun KsmkRoundedButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier applies to the button, not to the text.
    Button(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(8.dp)) {
        Text(text = text)
    }
}
