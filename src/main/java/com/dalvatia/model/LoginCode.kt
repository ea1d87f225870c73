/*
 * Holds a single key string, defaulting to empty when none is given.
 */
package com.dalvatia.model

data class LoginCode(
    var key: String="",
)
