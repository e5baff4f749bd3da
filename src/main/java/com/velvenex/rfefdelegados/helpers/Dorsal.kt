/*
 * Pairs a dorsal label with its availability.
 */
package com.velvenex.rfefdelegados.helpers

data class Dorsal constructor(
    val dorsal: String,
    val isAvailable: Boolean
) {
    /**
     * Zero maps to "SD"; any other number maps to its text, so 7 becomes "7".
     */
    constructor(number: Int, available: Boolean) : this(
        if (number == 0) "SD" else "$number",
        available
    )
}
