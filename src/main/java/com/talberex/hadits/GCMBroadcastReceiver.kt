/*
 * Abstract wakeful broadcast receiver with no members of its own.
 */
package com.talberex.hadits

import androidx.legacy.content.WakefulBroadcastReceiver

abstract class GCMBroadcastReceiver : WakefulBroadcastReceiver()
