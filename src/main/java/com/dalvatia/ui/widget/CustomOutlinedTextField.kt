/*
 * Material 3's TextFieldDefaults.DecorationBox wraps a BasicTextField, so the caller sets the
 * content padding and still gets the material placeholder, colors and indicator. The value and
 * change callback pass straight through. The colors supply the text and cursor color. The field is
 * always enabled. When singleLine is set, maxLines is forced to 1, so singleLine = true with
 * maxLines = 5 still gives one line.
 */
package com.dalvatia.ui.widget

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * A material text field whose inner padding can be set, which TextField does not offer.
 */
@Composable
fun CustomOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    placeholder: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    maxLines: Int = Int.MAX_VALUE,
    singleLine: Boolean = maxLines == 1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    colors: TextFieldColors = TextFieldDefaults.colors(),
    contentPadding: PaddingValues = TextFieldDefaults.contentPaddingWithoutLabel(),
) {
    // The same source goes to both the text field and the decoration box, so focus from typing
    // reaches the decoration's colors and indicator; remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // The base style takes the unfocused text color and merges the caller's textStyle over it, so
    // a color set in textStyle wins, and the text color does not change with focus.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = TextStyle(color = colors.unfocusedTextColor).merge(textStyle),
        cursorBrush = SolidColor(colors.cursorColor),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        maxLines = if (singleLine) 1 else maxLines,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
    ) { innerTextField ->
        TextFieldDefaults.DecorationBox(
            value = value,
            innerTextField = innerTextField,
            enabled = true,
            singleLine = singleLine,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            placeholder = placeholder,
            colors = colors,
            contentPadding = contentPadding,
        )
    }
}
