/*
 * Glide target that shows placeholder, error and cleared states as a ViewGroup's background, while
 * each loaded resource goes to the subclass through setResource. As a GlideAnimation.ViewAdapter
 * it lets animations read and replace that same background drawable.
 */
package com.obbemex.libraries.promo.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.ViewGroup

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.ViewTarget

abstract class ViewGroupTarget<Z>(view: ViewGroup) : ViewTarget<ViewGroup, Z>(view), GlideAnimation.ViewAdapter {
    override fun getCurrentDrawable(): Drawable? = view.background

    override fun setDrawable(drawable: Drawable) {
        _setDrawable(drawable)
    }

    /**
     * setBackground exists only from API 16, so older devices go through setBackgroundDrawable; a
     * null drawable clears the background.
     */
    protected fun _setDrawable(drawable: Drawable?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.background = drawable
        } else {
            view.setBackgroundDrawable(drawable)
        }
    }
    override fun onLoadStarted(placeholder: Drawable?) {
        _setDrawable(placeholder)
    }

    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
        _setDrawable(errorDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        _setDrawable(placeholder)
    }

    override fun onResourceReady(resource: Z, glideAnimation: GlideAnimation<in Z>) {
        setResource(resource)
    }

    protected abstract fun setResource(resource: Z)
}
