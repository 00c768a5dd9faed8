/*
 * Glide request listener that shares a poster only after its image has loaded. On failure it
 * dismisses the dialog and shows a failed-share message. On success it waits 500 ms on the main
 * looper, calls sharePosterWa or sharePoster with the stored cover, poster, imam and hadits
 * number, then dismisses the dialog. Both methods return false, so Glide still hands the result to
 * its target as usual.
 */
package com.talberex.hadits

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PreSharePosterListener(dialog:Dialog, activity:MainActivity, isWa:Boolean,cover:ImageView,poster:String,imam:String,noHadits:String) :
    RequestListener<Drawable?> {

    private val dialog:Dialog
    private val activity:MainActivity
    private val isShareWa:Boolean
    private val cover:ImageView
    private val poster:String
    private val imam:String
    private val noHdt:String

    init{
        this.dialog=dialog
        this.activity=activity
        this.isShareWa=isWa
        this.cover=cover
        this.poster=poster
        this.imam=imam
        this.noHdt=noHadits
    }
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>?,
        isFirstResource: Boolean
    ): Boolean {
        dialog.dismiss()
        activity.showMessage(activity.getString(R.string.app_name_v2), activity.getString(R.string.failed_share))
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        val handler = Handler(Looper.getMainLooper())
        // The share runs after this method has already returned to Glide, and the dialog is
        // dismissed only after the share call returns.
        handler.postDelayed(
            {

                if(isShareWa){
                    activity.sharePosterWa(cover, poster, imam, noHdt)
                }else{
                    activity.sharePoster(cover, poster, imam, noHdt)
                }
                dialog.dismiss()
            },
            500
        )
        return false
    }

}
