/*
 * Holds default composable lambdas for a loading indicator and an empty-data message.
 */
package com.dalvatia.ui.widget

import androidx.compose.runtime.Composable
import com.dalvatia.ui.dialog.Loading

internal object AutoRefreshLoadingBoxDefaults {
	val loadingWidget: @Composable () -> Unit = {
		Loading()
	}

	val emptyWidget: @Composable () -> Unit = {
		EmptyWidget()
	}
}
