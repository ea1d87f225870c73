/*
 * Wraps one token string, empty by default, in a mutable data class.
 */
package com.dalvatia.model

data class Login(
    var token: String = ""
)
