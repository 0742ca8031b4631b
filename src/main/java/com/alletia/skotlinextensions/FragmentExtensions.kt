/*
 * Replaces a container's fragment in a single transaction, adding custom animations only when
 * anyValidResource accepts at least one of the four ids. The commit allows state loss, so it does
 * not throw after the host's state is saved, but the change can be lost on restore.
 */
package com.alletia.skotlinextensions

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.replaceFragment(@IdRes containerId: Int, fragment: Fragment, tag: String? = null, @AnimRes animEnter: Int = 0, @AnimRes animExit: Int = 0, @AnimRes popAnimEnter: Int = 0, @AnimRes popAnimExit: Int = 0): Int? = try {
    val transaction = beginTransaction()
    if (anyValidResource(animEnter, animExit, popAnimEnter, popAnimExit)) {
        transaction.setCustomAnimations(animEnter, animExit, popAnimEnter, popAnimExit)
    }
    transaction.replace(containerId, fragment, tag)
    // No addToBackStack call is made, so the returned id is a negative number. Null is returned
    // only when an exception was caught.
    transaction.commitAllowingStateLoss()
} catch (e: Exception) {
    elog(e, javaClass?.simpleName ?: "Unknown")
    null
}
