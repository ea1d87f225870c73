/*
 * Declares a singleton object that has no members or state.
 */
package com.dalvatia.common

object WebRTCManager
