/*
 * Two contracts that link a form to whatever takes its choice: a screen owns a view model that
 * receives each new set of chosen values.
 */
package com.ixrevan.sns.internal.core.presentation.form

/**
 * Takes what the user chooses in a form.
 */
internal interface FormViewModel {
    fun onValuesChanged(values: Set<String>)
}

/**
 * A screen whose form hands its choice to [formViewModel].
 */
internal interface FormViewModelOwner {
    val formViewModel: FormViewModel
}
