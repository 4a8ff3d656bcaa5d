/*
 * Base class for country picker dialogs that share one inflated layout. The binding exists from
 * onCreateView to onDestroyView and is null outside that span, so subclasses must check it. A
 * dismissed flag stops inflation when dismiss ran before the view was made; onCreateView then
 * returns null.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ixrevan.sns.core.presentation.helper.ThemeHelper
import com.ixrevan.sns.core.presentation.helper.getThemeMode
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.databinding.SnsCountryPickerBinding
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * A dialog over the country picker layout. A dialog dismissed before its view is made gets no
 * view.
 */
internal abstract class BaseCountryPickerDialog : DialogFragment() {

    protected var binding: SnsCountryPickerBinding? = null

    private var dismissed = false

    override fun dismiss() {
        dismissed = true
        super.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (dismissed) return null
        return SnsCountryPickerBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        // Cleared so that the dialog does not hold on to a destroyed view tree.
        binding = null
        super.onDestroyView()
    }

    /**
     * Gives the view the theme's sheet background, where the host's theme has one.
     */
    fun setupView(view: View) {
        // If either lookup gives null, meaning no theme or no colour for the element, the
        // background stays as it is.
        ThemeHelper.getTheme()?.let { ThemeHelper.getColor(it, SNSColorElement.BOTTOM_SHEET_BACKGROUND, getThemeMode(view)) }
            ?.let { view.setBackgroundColor(it) }
    }

    /**
     * The texts by key; null once the dialog has no context.
     */
    fun loadStrings(): DynamicRepository? = context?.let(::DynamicRepository)
}
