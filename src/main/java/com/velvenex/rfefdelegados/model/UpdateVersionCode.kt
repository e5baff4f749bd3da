/*
 * Minimum version code carried inside an UpdatesResponse.
 */
package com.velvenex.rfefdelegados.model

data class UpdateVersionCode(
    val minVersionCode: Int
)
