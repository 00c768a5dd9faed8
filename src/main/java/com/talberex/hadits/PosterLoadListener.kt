/*
 * Glide listener that ends the shimmer placeholder once the poster image is ready, by stopping the
 * animation and removing the container from layout. Both methods return false, so Glide still
 * hands the image or the failure to the target. On failure the shimmer keeps running and stays
 * visible.
 */
package com.talberex.hadits

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout

class PosterLoadListener(private val shimmerContainer : ShimmerFrameLayout) : RequestListener<Drawable> {
    override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
    ): Boolean {
        shimmerContainer.stopShimmer()
        shimmerContainer.visibility = View.GONE

        return false
    }

    override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
