/*
 * create packs the arguments; FormFragment picks a string array by form type and reports the
 * checked items to its parent after each change.
 */
package com.ixrevan.sns.core.presentation.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrevan.sns.internal.core.presentation.form.FormViewModelOwner

internal object FormFragmentFactory {

    fun create(formType: String, idDocSetType: String?): Fragment = FormFragment().apply {
        arguments = bundleOf(ARG_FORM_TYPE to formType, ARG_DOC_SET_TYPE to idDocSetType)
    }

    private const val ARG_FORM_TYPE = "form_type"
    private const val ARG_DOC_SET_TYPE = "doc_set_type"

    /**
     * Shows the items of the string array named sns_form_<form type> as check boxes and hands the
     * checked ones to the parent's form view model.
     */
    class FormFragment : Fragment() {

        /**
         * Keeps items in the order they were checked; items are the keys, so two equal items in
         * the array share one entry and unchecking either removes it.
         */
        private val checked = LinkedHashSet<String>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val formType = requireArguments().getString(ARG_FORM_TYPE)
            // A form type "address" looks up sns_form_address in the app's package, and a missing
            // argument gives sns_form_null; getIdentifier returns 0 when no such array exists,
            // which leaves the layout empty.
            val id = resources.getIdentifier("sns_form_$formType", "array", context.packageName)
            val items = if (id == 0) emptyArray() else resources.getStringArray(id)
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                items.forEach { item ->
                    addView(CheckBox(context).apply {
                        text = item
                        // toSet hands over a copy, so later changes to checked don't reach the
                        // value already sent; without a FormViewModelOwner parent nothing is
                        // reported.
                        setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) checked += item else checked -= item
                            (parentFragment as? FormViewModelOwner)?.formViewModel?.onValuesChanged(checked.toSet())
                        }
                    })
                }
            }
        }
    }
}
