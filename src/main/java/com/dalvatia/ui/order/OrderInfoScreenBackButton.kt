/*
 * Builds the back-arrow icon lambda. On tap it casts the captured context to OrderInfoActivity, so
 * passing any other context throws ClassCastException when the button is pressed.
 */
package com.dalvatia.ui.order

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvatia.R

/**
 * The order screen's top-bar navigation icon: a back arrow that finishes the activity.
 */
internal fun orderInfoBackButton(context: Context): @Composable () -> Unit = {
    IconButton(
        onClick = {
            (context as OrderInfoActivity).finish()
        }
    ) {
        // The R.string.back label gives screen readers a name for the arrow.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
    }
}
