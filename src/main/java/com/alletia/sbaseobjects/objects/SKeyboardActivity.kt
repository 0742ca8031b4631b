/*
 * Passes keyboard visibility changes to subclasses. onCreate observes the shared
 * KeyboardStateLiveData with this activity as lifecycle owner, then binds the events. Each emitted
 * value is ignored and isKeyboardOpen() is read again, so onKeyboardChanged runs first, then
 * onKeyboardOpen or onKeyboardClosed.
 */
package com.alletia.sbaseobjects.objects

import android.os.Bundle
import android.util.Log
import com.github.guilhe.keyboardevents.KeyboardStateLiveData
import com.github.guilhe.keyboardevents.bindKeyboardStateEvents
import com.github.guilhe.keyboardevents.isKeyboardOpen

/**
 * This class is used to detect when the keyboard is open or closed
 */
open class SKeyboardActivity : SFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        KeyboardStateLiveData.state.observe(this) { _ ->
            onKeyboardChanged(isKeyboardOpen())
            if (isKeyboardOpen())
                onKeyboardOpen()
            else
                onKeyboardClosed()
        }

        // A binding failure is only logged, so activity creation still completes.
        try {
            bindKeyboardStateEvents()
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "Error binding keyboard state events: ${e.localizedMessage}", e)
        }
    }

    protected open fun onKeyboardOpen() {}
    protected open fun onKeyboardClosed() {}
    protected open fun onKeyboardChanged(visible: Boolean) {}
}
