package com.velvenex.rfefdelegados.helpers

import com.bumptech.glide.annotation.GlideModule

/**
 * Marks the class for Glide's annotation processor.
 */
@GlideModule
class AppGlideModule : com.velvenex.rfefdelegados.helpers.AppGlideModule()
