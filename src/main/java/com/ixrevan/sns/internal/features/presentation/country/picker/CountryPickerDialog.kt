/*
 * Shows a searchable country list in a dialog and reports the picked countries to a single-select
 * or multi-select listener. The factory methods put items, preselection, the sort flag and the
 * mode into the arguments Bundle. The listener is kept only in a field, not in that Bundle, so
 * onCreate closes a recreated dialog whose listeners are both gone. onCreate picks a Controller by
 * mode, and onViewCreated builds the CountryAdapter, gives it to the controller, sends search text
 * to the adapter's filter and binds the confirm button to the controller's selectionFlow.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrevan.sns.internal.core.analytics.Analytics
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.ScreenUtils
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.common.observe
import com.ixrevan.sns.internal.features.presentation.common.BaseCountryPickerDialog
import com.ixrevan.sns.internal.features.presentation.country.CountryModel
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerListener.MultiSelectListener
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerListener.SingleSelectListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

internal class CountryPickerDialog : BaseCountryPickerDialog() {

    companion object {

        private const val EXTRA_ITEMS = "extra_items"
        private const val EXTRA_PRESELECTED_ITEMS = "extra_preselected_items"
        private const val EXTRA_SORT = "extra_sort"
        private const val EXTRA_SELECTION_MODE = "extra_selection_mode"

        /**
         * Builds a dialog with checkboxes, where the choice is reported only when the confirm
         * button is pressed. The listener goes into a field, so it does not survive recreation,
         * while the arguments do.
         */
        fun newMultiSelectInstance(
            items: List<CountryModel>,
            preselectedItems: Set<CountryModel>,
            listener: MultiSelectListener?
        ): CountryPickerDialog {
            return CountryPickerDialog().apply {
                multiSelectListener = listener

                val args = Bundle()
                args.putParcelable(EXTRA_SELECTION_MODE, SelectionMode.MULTI)
                args.putParcelableArray(EXTRA_ITEMS, items.toTypedArray())
                args.putParcelableArray(EXTRA_PRESELECTED_ITEMS, preselectedItems.toTypedArray())
                args.putBoolean(EXTRA_SORT, true)
                arguments = args
            }
        }

        /**
         * Builds a dialog that reports the first item picked and then closes itself. By default
         * nothing is preselected.
         */
        fun newSingleSelectInstance(
            items: List<CountryModel>,
            preselectedItems: Set<CountryModel> = emptySet(),
            listener: SingleSelectListener?
        ): CountryPickerDialog {
            return CountryPickerDialog().apply {
                singleSelectListener = listener

                val args = Bundle()
                args.putParcelable(EXTRA_SELECTION_MODE, SelectionMode.SINGLE)
                args.putParcelableArray(EXTRA_ITEMS, items.toTypedArray())
                args.putParcelableArray(EXTRA_PRESELECTED_ITEMS, preselectedItems.toTypedArray())
                args.putBoolean(EXTRA_SORT, true)
                arguments = args
            }
        }
    }

    private var multiSelectListener: MultiSelectListener? = null
    private var singleSelectListener: SingleSelectListener? = null

    /**
     * The items are read again from the arguments on each access. Elements that are not
     * CountryModel are dropped, and a missing array gives an empty list. requireArguments throws
     * if the dialog was built without arguments.
     */
    private val items: List<CountryModel>
        get() {
            return requireArguments().getParcelableArray(EXTRA_ITEMS)
                ?.filterIsInstance<CountryModel>() ?: emptyList()
        }

    private val preselectedItems: List<CountryModel>
        get() {
            return requireArguments().getParcelableArray(EXTRA_PRESELECTED_ITEMS)
                ?.filterIsInstance<CountryModel>()
                ?: emptyList()
        }

    /**
     * The !! throws if the mode key is absent, and both factories always set it.
     */
    private val selectionMode: SelectionMode
        get() {
            return requireArguments().getParcelable<SelectionMode>(EXTRA_SELECTION_MODE)!!
        }

    /**
     * Falls back to true when the key is missing, which matches what both factories store.
     */
    private val sort: Boolean
        get() {
            return requireArguments().getBoolean(EXTRA_SORT, true)
        }

    /**
     * This is assigned in onCreate from selectionMode and then used by onViewCreated.
     */
    private lateinit var controller: Controller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null savedInstanceState means the dialog was recreated. Only the arguments came
        // back, so with no listener there is nobody to notify, and the dialog closes before a
        // controller is built.
        if (savedInstanceState != null && (singleSelectListener == null && multiSelectListener == null)) {
            dismiss()
            return
        }

        controller = when (selectionMode) {
            SelectionMode.SINGLE -> SingleSelectController(singleSelectListener)
            SelectionMode.MULTI -> MultiSelectController(multiSelectListener)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // DialogFragment calls onDismiss after a cancel too, so a cancel tells the listeners here.
        multiSelectListener?.onDismiss()
        singleSelectListener?.onDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the binding is not present, the method returns early and nothing is wired.
        val binding = binding ?: return

        binding.toolbar.run {
            setupView(this)
            setOnCloseButtonClickListener {
                dismiss()
            }
        }

        binding.searchInput.run {
            setupView(this)
        }

        // The preselection is copied into a mutable set for the adapter. showCheckboxes is true in
        // MULTI mode and false in SINGLE mode, and it becomes the adapter's isSelectionRequired.
        val preSelection = preselectedItems.toMutableSet()
        val adapter = CountryAdapter(items = items, preSelection = preSelection, isSelectionRequired = controller.config.showCheckboxes, sort = sort)
        controller.setAdapter(adapter)

        binding.searchInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters by the full current text of the field, not by the changed slice s.
                adapter.filter.filter(binding.searchInput.editText?.text)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        binding.list.run {
            layoutManager = LinearLayoutManager(requireContext())
            setupView(this)
            this.adapter = adapter
        }

        binding.confirmButton.run {
            setOnClickListener {
                controller.confirmSelection()
            }
        }

        // A null label hides the confirm button. Because SINGLE mode emits only null, the button
        // stays hidden in that mode.
        controller.selectionFlow.observe(viewLifecycleOwner) { btnText ->
            binding.confirmButton.isVisible = btnText != null
            binding.confirmButton.text = btnText
        }

        trackScreenShown()
    }

    private fun trackScreenShown() {
        // Uses "TYPE_UNKNOWN" when ScreenUtils returns no screen type.
        val screenType = ScreenUtils.getScreenType(this) ?: "TYPE_UNKNOWN"
        Analytics.get().create(Screen.CountriesScreen, screenType).screenOpened().withDefaults().build().track()
    }

    /**
     * Splits selection behaviour by mode: config shapes the adapter, selectionFlow drives the
     * confirm button label, and setAdapter must run before any selection can be seen.
     */
    private interface Controller {
        val config: Config
        val selectionFlow: Flow<String?>

        fun setAdapter(adapter: CountryAdapter)
        fun confirmSelection()

        data class Config(
            val showCheckboxes: Boolean,
        )
    }

    private inner class SingleSelectController(private val listener: SingleSelectListener?) : Controller {

        override val config: Controller.Config = Controller.Config(
            showCheckboxes = false,
        )

        private val adapterState = MutableStateFlow<CountryAdapter?>(null)
        /**
         * stateIn with Eagerly starts collecting in lifecycleScope as soon as the controller is
         * built, with an empty set at first. filterNotNull holds back the flatMapLatest until
         * setAdapter emits an adapter, and after that the adapter's selectedItems is followed.
         */
        private val selection = adapterState.filterNotNull().flatMapLatest { it.selectedItems }
            .stateIn(lifecycleScope, SharingStarted.Eagerly, emptySet())

        // No confirm button text in single selection mode
        override val selectionFlow: Flow<String?> = flowOf(null)

        override fun setAdapter(adapter: CountryAdapter) {
            lifecycleScope.launch {
                adapterState.emit(adapter)
                // The empty-set filter stops the initial empty state from firing. The first
                // non-empty selection calls onItemSelected with the set's first element and closes
                // the dialog. collectIn launches this collection in lifecycleScope.
                selection.filter { it.isNotEmpty() }.map { it.first() }.filterNotNull().collectIn(lifecycleScope) {
                    listener?.onItemSelected(it)
                    dismiss()
                }
            }
        }

        /**
         * This is a no-op because the confirm button is hidden in single mode.
         */
        override fun confirmSelection() = Unit
    }

    private inner class MultiSelectController(private val listener: MultiSelectListener?) : Controller {

        override val config: Controller.Config = Controller.Config(
            showCheckboxes = true,
        )

        private val adapterState = MutableStateFlow<CountryAdapter?>(null)
        /**
         * Uses the same adapter-to-selection flow as the single controller, so the value always
         * holds the latest selectedItems set.
         */
        private val selection = adapterState.filterNotNull().flatMapLatest { it.selectedItems }
            .stateIn(lifecycleScope, SharingStarted.Eagerly, emptySet())

        /**
         * Turns the selection size into a button label. For example, a count of 3 replaces
         * "{count}" with "3" in the multiple-selection string, and 0 uses the nothing-selected
         * string. If loadStrings or the lookup gives null, the label is null and the button is
         * hidden.
         */
        override val selectionFlow: Flow<String?> = selection.map { it.size }
            .transform { count ->
                val strings = loadStrings()
                emit(
                    if (count > 0) {
                        strings
                            ?.getString("sns_countries_action_selectMultiple")
                            ?.replace("{count}", count.toString())
                    } else {
                        strings?.getString("sns_countries_action_selectNothing")
                    }
                )
            }

        override fun setAdapter(adapter: CountryAdapter) {
            lifecycleScope.launch {
                adapterState.emit(adapter)
            }
        }

        /**
         * Sends a snapshot of the current selection as a list, which may be empty, and then closes
         * the dialog. The dismiss also triggers onDismiss on the listener.
         */
        override fun confirmSelection() {
            listener?.onItemsSelected(selection.value.toList())
            dismiss()
        }

    }

    /**
     * Made Parcelable so it can be stored in the arguments Bundle. It is written as the constant's
     * name and read back with valueOf, which throws if the stored name does not match any
     * constant.
     */
    enum class SelectionMode : Parcelable {
        SINGLE,
        MULTI;

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        class ParcelCreator : Parcelable.Creator<SelectionMode> {
            override fun createFromParcel(source: Parcel): SelectionMode {
                return SelectionMode.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<out SelectionMode?> = arrayOfNulls(size)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<SelectionMode> = ParcelCreator()
        }
    }
}
