package com.dalvatia.ui.widget

import androidx.compose.runtime.Composable
import com.dalvatia.ui.dialog.Loading

/**
 * Shared composable lambdas, created once so callers reuse the same instance across
 * recompositions.
 */
internal object ComposableSingletonsAutoRefreshLoadingBoxKt {
	val lambda_1: @Composable () -> Unit = {
		Loading()
	}

	val lambda_2: @Composable () -> Unit = {
		EmptyWidget()
	}
}
