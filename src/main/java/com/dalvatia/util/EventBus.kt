package com.dalvatia.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Events are keyed by string. Each key has one shared flow, and the listeners and collector job
 * for that key are stored under the same key.
 */
object EventBus {

    private val eventMap = ConcurrentHashMap<String, MutableSharedFlow<Any>>()
    private val listenersMap = ConcurrentHashMap<String, CopyOnWriteArrayList<(Any) -> Unit>>()
    private val jobMap = ConcurrentHashMap<String, Job>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> getEventFlow(key: String): MutableSharedFlow<T> {
        // The flow has no replay and no buffer, so an event posted while a key has no collector is
        // dropped. The cast is unchecked, so a key must be used with one event type.
        return eventMap.computeIfAbsent(key) { MutableSharedFlow() } as MutableSharedFlow<T>
    }

    fun <T> post(key: String, event: T) {
        // Emitting runs on a new IO coroutine, so post returns at once and delivery order between
        // separate posts is not fixed.
        CoroutineScope(Dispatchers.IO).launch {
            getEventFlow<T>(key).emit(event)
        }
    }

    fun <T> subscribe(key: String, listener: (T) -> Unit) {
        val listeners = listenersMap.computeIfAbsent(key) { CopyOnWriteArrayList() }
        listeners.add(listener as (Any) -> Unit)

        // Each subscription starts its own collector under the key's job, and the listener runs on
        // an IO thread rather than the caller's, while it is still subscribed.
        CoroutineScope(Dispatchers.IO + jobMap.computeIfAbsent(key) { SupervisorJob() }).launch {
            getEventFlow<T>(key).collect { event ->
                if (listenersMap[key]?.contains(listener) == true) listener(event)
            }
        }
    }

    fun unsubscribe(key: String, listener: (Any) -> Unit) {
        listenersMap[key]?.remove(listener)
    }

    fun unsubscribeAll(key: String) {
        listenersMap.remove(key)
        // Cancelling the key's job stops every collector of this key.
        jobMap[key]?.cancel()
        jobMap.remove(key)
    }

    fun unsubscribeAll() {
        listenersMap.clear()
        jobMap.values.forEach { it.cancel() }
        jobMap.clear()
    }
}
