/*
 * Update reply keyed by the app package name, holding its minimum version.
 */
package com.velvenex.rfefdelegados.model

import com.google.gson.annotations.SerializedName

data class UpdatesResponse(
    @SerializedName("com.velvenex.rfefdelegados")
    val appVersion: UpdateVersionCode?
)
