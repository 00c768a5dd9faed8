/*
 * Runs as a bound service. On creation it gives the Android Things UpdateManager a policy with a
 * seven-day apply deadline and registers a status listener, which onDestroy removes again.
 */
package com.talberex.hadits

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.google.android.things.update.StatusListener
import com.google.android.things.update.UpdateManager
import com.google.android.things.update.UpdatePolicy
import java.util.concurrent.TimeUnit

class UpdateServices : Service() {

    private val updateBinder = UpdateBinder()

    private val updateStatusListener = StatusListener { }

    /**
     * Set in onCreate, which must run before onDestroy reads it.
     */
    private lateinit var updateManager: UpdateManager

    override fun onCreate() {
        super.onCreate()
        updateManager = UpdateManager.getInstance()

        val policy = UpdatePolicy.Builder()
                .setPolicy(1)
                .setApplyDeadline(7, TimeUnit.DAYS).build()

        updateManager.setPolicy(policy)
        updateManager.addStatusListener(updateStatusListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        updateManager.removeStatusListener(updateStatusListener)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Every bind returns the same UpdateBinder, which adds nothing to Binder.
        return updateBinder
    }

    inner class UpdateBinder : Binder()

}
