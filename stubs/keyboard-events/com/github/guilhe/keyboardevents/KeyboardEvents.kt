/*
 * Stand-in for the keyboard-state-events library (com.github.guilhe.keyboardevents), which no
 * package registry serves. It is this project's own small code, written from what
 * sbaseobjects' SKeyboardActivity calls: KeyboardStateLiveData.state, Activity.bindKeyboardStateEvents()
 * and Activity.isKeyboardOpen(). The pom copies this folder into the main sources.
 */
package com.github.guilhe.keyboardevents

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

enum class KeyboardState { OPEN, CLOSED }

/**
 * The last keyboard state seen by a bound activity; only changes are posted.
 */
object KeyboardStateLiveData {
    private val mutableState = MutableLiveData<KeyboardState>()

    val state: LiveData<KeyboardState>
        get() = mutableState

    internal fun post(newState: KeyboardState) {
        if (mutableState.value != newState) mutableState.value = newState
    }
}

/**
 * True when the soft keyboard is shown over this activity: from the IME window insets when the
 * platform reports them, otherwise when the visible part of the window is more than 15% shorter
 * than the root view.
 */
fun Activity.isKeyboardOpen(): Boolean {
    val root: View = window?.decorView?.rootView ?: return false
    ViewCompat.getRootWindowInsets(root)?.let { insets ->
        return insets.isVisible(WindowInsetsCompat.Type.ime())
    }
    val visible = Rect()
    root.getWindowVisibleDisplayFrame(visible)
    val hidden = root.height - visible.height()
    return root.height > 0 && hidden > root.height * 0.15f
}

/**
 * Watches this activity's layout and posts KeyboardStateLiveData.state whenever the keyboard
 * opens or closes. When the activity is a LifecycleOwner the watch ends with it.
 */
fun Activity.bindKeyboardStateEvents() {
    val root: View = window.decorView
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        KeyboardStateLiveData.post(if (isKeyboardOpen()) KeyboardState.OPEN else KeyboardState.CLOSED)
    }
    root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    (this as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    })
}
