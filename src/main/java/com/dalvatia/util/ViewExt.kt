/*
 * Extension helpers for Android views: click listeners, a throttled click, TextView
 * compound-drawable setters and paint flags, and attaching Compose content to an activity. The
 * throttle keeps its last accepted time and its interval in the view's own tags, so each view
 * throttles independently. clickWithTrigger sets the interval before any click reaches
 * clickEnable. addComposeView adds or reuses a full-screen ComposeView and detaches it when the
 * given flow emits true.
 */
package com.dalvatia.util

import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The listener receives a plain View, so it is cast back to the receiver's type before block runs.
 */
inline fun <T : View> T.click(crossinline block: (T) -> Unit) = setOnClickListener { block(it as T) }

/**
 * When no time is stored yet this returns -601, so with the default 600 ms interval the first
 * click passes the check.
 */
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else -601
    set(value) = setTag(1123460103, value)

private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 600
    set(value) = setTag(1123461123, value)

/**
 * Stores the interval in a tag and returns the same view so calls can be chained.
 */
fun <T : View> T.withTrigger(delay: Long = 600): T {
    triggerDelay = delay
    return this
}

/**
 * 防重复点击：间隔小于 time 毫秒的点击被忽略
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

private fun <T : View> T.clickEnable(): Boolean {
    val currentTimeMillis = System.currentTimeMillis()
    // Only accepted clicks move the timestamp. With a 600 ms interval, clicks at 1000, 1400 and
    // 1700 are accepted, ignored (400 < 600), then accepted (700 >= 600).
    if (currentTimeMillis - triggerLastTime >= triggerDelay) {
        triggerLastTime = currentTimeMillis
        return true
    }
    return false
}

fun TextView.drawableNone() = this.setCompoundDrawablesWithIntrinsicBounds(
    compoundDrawables[0],
    compoundDrawables[1],
    compoundDrawables[2],
    compoundDrawables[3]
)

/**
 * Write-only: the setter loads the resource id and replaces only the left slot, keeping the other
 * three drawables, and reading the property throws.
 */
var TextView.drawableLeft: Int
    set(value) = this.setCompoundDrawablesWithIntrinsicBounds(
        ContextCompat.getDrawable(context, value),
        compoundDrawables[1],
        compoundDrawables[2],
        compoundDrawables[3]
    )
    get() = throw IllegalAccessException("Property drawableLeft only as setter")

var TextView.drawableRight: Int
    set(value) = this.setCompoundDrawablesWithIntrinsicBounds(
        compoundDrawables[0],
        compoundDrawables[1],
        ContextCompat.getDrawable(context, value),
        compoundDrawables[3]
    )
    get() = throw IllegalAccessException("Property drawableRight only as setter")

var TextView.drawableTop: Int
    set(value) = this.setCompoundDrawablesWithIntrinsicBounds(
        compoundDrawables[0],
        ContextCompat.getDrawable(context, value),
        compoundDrawables[2],
        compoundDrawables[3]
    )
    get() = throw IllegalAccessException("Property drawableTop only as setter")

var TextView.drawableBottom: Int
    set(value) = this.setCompoundDrawablesWithIntrinsicBounds(
        compoundDrawables[0],
        compoundDrawables[1],
        compoundDrawables[2],
        ContextCompat.getDrawable(context, value)
    )
    get() = throw IllegalAccessException("Property drawableBottom only as setter")

/**
 * 删除线
 */
fun TextView.deleteLine() {
    // The OR keeps any flags already set, such as an underline.
    this.paint.flags = this.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
}

/**
 * 下划线
 */
fun TextView.bottomLine() {
    this.paint.flags = this.paint.flags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * 添加compose 动态view
 */
fun Activity.addComposeView(
    removeState: MutableStateFlow<Boolean>,
    viewId: Int = View.generateViewId(),
    content: @Composable () -> Unit
) {
    ((this as? LifecycleOwner)?.lifecycleScope ?: GlobalScope).launch(Dispatchers.Main) {
        // A ComposeView already holding viewId is reused, so repeated calls with the same id share
        // one view instead of stacking new ones.
        val composeView = findViewById<View>(viewId) as? ComposeView ?: ComposeView(this@addComposeView).apply {
            id = viewId
            addContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        composeView.removeAllViews()
        composeView.setContent(content)
        // Collection never completes; it ends when the activity is destroyed.
        removeState.collect { value ->
            if (value) {
                // Once removed, the view has no parent, so later true values do nothing.
                composeView.parent?.let { parent -> (parent as? ViewGroup)?.removeView(composeView) }
            }
        }
    }
}
