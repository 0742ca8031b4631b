/*
 * Turns the default Bluetooth adapter on or off and runs a callback once the adapter reports the
 * requested state. When a change is needed, a one-off receiver for ACTION_STATE_CHANGED is
 * registered before the enable or disable call, so the state broadcast cannot arrive unheard. The
 * receiver unregisters itself and calls onComplete on the matching state. If the adapter is
 * already in that state, onComplete runs at once.
 */
package com.alletia.skotlinextensions

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 *
 * @param onComplete Callback que s'executa quan el bluetooth queda activat, o de seguida si ja ho estava.
 */
fun Context.enableBluetooth(onComplete: () -> Unit = {}) {
    tryCatch {
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        if (!bluetooth.isEnabled) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent.log("BluetoothExtension")
                    // Intermediate states such as STATE_TURNING_ON are ignored. A missing extra
                    // reads as 0, which matches neither STATE_ON nor STATE_OFF, so the receiver
                    // keeps waiting.
                    val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    if (state == BluetoothAdapter.STATE_ON) {
                        unregisterReceiver(this)
                        onComplete()
                    }
                }
            }
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(receiver, filter)
            bluetooth.enable()
        }
        else
            onComplete()
    }
}

/**
 *
 * @param onComplete Callback que s'executa quan el bluetooth queda desactivat, o de seguida si ja ho estava.
 */
fun Context.disableBluetooth(onComplete: () -> Unit = {}) {
    tryCatch {
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        if (bluetooth.isEnabled) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent.log("BluetoothExtension")
                    val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    if (state == BluetoothAdapter.STATE_OFF) {
                        unregisterReceiver(this)
                        onComplete()
                    }
                }
            }
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(receiver, filter)
            bluetooth.disable()
        }
        else
            onComplete()
    }
}
