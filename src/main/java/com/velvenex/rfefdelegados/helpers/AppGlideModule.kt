/*
 * Registers the app's Glide module, so Glide generates its API under the name ImageLoader.
 */
package com.velvenex.rfefdelegados.helpers

import com.bumptech.glide.annotation.GlideModule

@GlideModule(glideName = "ImageLoader")
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
