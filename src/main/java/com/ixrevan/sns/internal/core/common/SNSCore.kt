/*
 * Holds the library's default icon handler, the one ThemeHelper's getIconDrawable calls.
 */
package com.ixrevan.sns.internal.core.common

import com.ixrevan.sns.core.data.listener.SNSIconHandler

internal object SNSCore {

    /**
     * Resolves an icon name to the drawable resource of that name; null when there is none.
     */
    val iconHandler: SNSIconHandler = SNSIconHandler { context, iconName ->
        val id = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        // getIdentifier gives 0 when no drawable has that name.
        if (id == 0) null else context.getDrawable(id)
    }
}
