/*
 * Finds the doc set type for any fragment by walking up its parentFragment chain.
 */
package com.ixrevan.sns.internal.core.common

import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.presentation.base.BaseDocumentFragment

internal object ScreenUtils {

    /**
     * The doc set type of the nearest enclosing document screen; null when the fragment is in none.
     */
    fun getScreenType(fragment: Fragment): String? {
        var current: Fragment? = fragment
        while (current != null) {
            // Stops at the first document fragment, even when its type is null.
            if (current is BaseDocumentFragment) return current.idDocSetType
            current = current.parentFragment
        }
        return null
    }
}
