/*
 * Uses reflection to turn off the shifting behaviour of a BottomNavigationView's menu and to force
 * every item to show its label. It takes the menu view to be the first child of the view. The
 * private boolean is set to false and then made inaccessible again.
 */
package com.talberex.hadits

import android.annotation.SuppressLint

import com.example.android.common.logger.Log
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

object BottomNavigationShiftHelper {
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(view: BottomNavigationView) {
        val logMessage = "DEBUG_BOTTOM_NAV_UTIL"
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            // This loop runs only after the field write has succeeded. A missing field or refused
            // access jumps straight to a debug log, so no label mode is set in that case.
            val count = menuView.childCount
            for (i in 0 until count) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED)
            }
        } catch (e: NoSuchFieldException) {
            Log.d(logMessage, "Unable to get shift mode field")
        } catch (e: IllegalAccessException) {
            Log.d(logMessage, "Unable to change value of shift mode")
        }
    }
}
