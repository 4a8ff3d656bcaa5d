/*
 * Fills a shared bottom sheet view with the warning layout and shows it. The icon is tinted with
 * the theme's critical content colour only when both the theme and the colour resolve. The
 * description becomes the button label. The button hides the sheet, and onAction runs when the
 * sheet's state callback reports false.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.content.res.ColorStateList

import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.helper.ThemeHelper
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.presentation.helper.isDarkTheme
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.databinding.SnsWarningBottomSheetBinding
import com.ixrevan.sns.internal.core.common.setOnClick

internal class WarningSheet(val view: SNSCommonBottomSheetView, val onAction: () -> Unit) {

    fun show(title: CharSequence, description: CharSequence) {
        val warningBottomSheet = SnsWarningBottomSheetBinding.bind(view.inflate(R.layout.sns_warning_bottom_sheet))

        val drawable =
            iconDrawable(view.context, SNSIconHandler.SNSCommonIcons.WARNING_OUTLINE.getImageName())
        warningBottomSheet.icon.setImageDrawable(drawable)
        ThemeHelper.currentTheme()?.also { theme ->
            val warningContentColor = ThemeHelper.resolveColor(theme, SNSColorElement.CONTENT_CRITICAL, isDarkTheme(view))
            warningContentColor?.also {
                warningBottomSheet.icon.imageTintList = ColorStateList.valueOf(it.toInt())
            }
        }
        warningBottomSheet.title.text = title
        warningBottomSheet.button.text = description

        warningBottomSheet.button.setOnClick {
            view.hide()
        }
        // onAction runs on each false state report and never on true.
        view.setStateCallback {
            if (!it) {
                onAction()
            }
        }
        // A touch outside does not close the sheet.
        view.setDismissOnTouchOutside(false)
        view.show()
    }
}
