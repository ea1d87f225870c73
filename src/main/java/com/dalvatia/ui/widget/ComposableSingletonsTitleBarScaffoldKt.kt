package com.dalvatia.ui.widget

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Shared empty slot lambdas, built once instead of per call site.
 */
internal object ComposableSingletonsTitleBarScaffoldKt {
	// Empty slot content for the title bar row
	val lambda_1: @Composable RowScope.() -> Unit = {
	}

	// Empty slot content for the scaffold body
	val lambda_2: @Composable BoxScope.() -> Unit = {
	}
}
