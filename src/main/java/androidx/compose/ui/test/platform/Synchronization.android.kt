package androidx.compose.ui.test.platform

/**
 * Factory function for synchronization locks
 */
actual fun makeSynchronizedObject(ref: Any?): Any = ref ?: Any()

/**
 * Allows to synchronize on different objects, depending on platform
 */
actual inline fun <R> synchronized(lock: Any, block: () -> R): R {
    // On Android this simply delegates to the Kotlin JVM monitor on lock, so any object can serve
    // as the lock.
    return kotlin.synchronized(lock, block)
}
