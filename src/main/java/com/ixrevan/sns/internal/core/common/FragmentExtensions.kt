package com.ixrevan.sns.internal.core.common

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

/**
 * A view of the fragment's current view, looked up on each read; null without a view.
 */
internal fun <T : View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, T?> =
    ReadOnlyProperty { fragment, _ -> fragment.view?.findViewById(id) }
