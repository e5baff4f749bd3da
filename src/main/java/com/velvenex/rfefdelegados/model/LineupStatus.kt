/*
 * Lineup states a player or staff member can hold in a match.
 */
package com.velvenex.rfefdelegados.model

enum class LineupStatus {
    StaffStarting, Starting, NotStarting, NotPlaying
}
