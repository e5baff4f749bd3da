/*
 * Pairs an optional session id with an optional value, both defaulting to null.
 */
package com.velvenex.rfefdelegados.model

data class FenixAuth(val idSession: String? = null, val value: String? = null)
