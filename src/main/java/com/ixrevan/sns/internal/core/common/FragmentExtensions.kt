/*
 * Helpers for a fragment's views and for removing it from its parent fragment manager.
 */
package com.ixrevan.sns.internal.core.common

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import kotlin.properties.ReadOnlyProperty

/**
 * A view of the fragment's current view, looked up on each read; null without a view.
 */
internal fun <T : View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, T?> =
    ReadOnlyProperty { fragment, _ -> fragment.view?.findViewById(id) }

/**
 * Takes the fragment off the screen: pops the back stack where it has one, else removes it.
 */
internal fun Fragment.leaveScreen() {
    // popBackStack pops the top entry, whatever fragment it holds; removal is committed with
    // allowStateLoss, so it doesn't throw after state is saved.
    if (parentFragmentManager.backStackEntryCount > 0) {
        parentFragmentManager.popBackStack()
    } else {
        parentFragmentManager.commit(allowStateLoss = true) { remove(this@leaveScreen) }
    }
}
