/*
 * Callbacks of a country picker. Every listener hears the dismissal, and the sealed pair separates
 * a multi-select list result from a single choice.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import com.ixrevan.sns.internal.features.presentation.country.CountryModel

internal sealed interface CountryPickerListener {

    fun onDismiss()

    interface MultiSelectListener : CountryPickerListener {
        fun onItemsSelected(items: List<CountryModel>)
    }

    interface SingleSelectListener : CountryPickerListener {
        fun onItemSelected(item: CountryModel)
    }
}
