/*
 * A list of countries shown as check-box rows that is also its own Filter. It keeps the full,
 * optionally sorted list and the subset currently shown. Filtering always runs over the full list
 * and replaces the shown one. The selection lives in a state flow that callers observe through
 * selectedItems, and each tap replaces the whole set so that the flow emits.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.internal.features.presentation.country.CountryModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Lists the countries, sorted by name when [sort] is set, and filters them by name or code.
 * With [isSelectionRequired], rows have check boxes, the [preSelection] starts selected and a tap
 * toggles a row; without, the [preSelection] is only marked and a tap selects that one country.
 */
internal class CountryAdapter(
    items: List<CountryModel>,
    private val preSelection: Set<CountryModel>,
    private val isSelectionRequired: Boolean,
    sort: Boolean,
) : RecyclerView.Adapter<CountryAdapter.ViewHolder>(), Filterable {

    class ViewHolder(val row: CheckBox) : RecyclerView.ViewHolder(row)

    private val allItems = if (sort) items.sortedBy { it.name } else items

    private var shownItems = allItems

    /**
     * Without required selection the flow starts empty, so the preselection only marks rows and is
     * not reported until a tap.
     */
    private val selection = MutableStateFlow(if (isSelectionRequired) preSelection else emptySet())

    val selectedItems: StateFlow<Set<CountryModel>> = selection

    override fun getItemCount(): Int = shownItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = CheckBox(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (!isSelectionRequired) buttonDrawable = null
        }
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shownItems[position]
        holder.row.text = item.name
        holder.row.isChecked = item in (if (isSelectionRequired) selection.value else preSelection)
        holder.row.setOnClickListener {
            selection.value = when {
                // In single mode a tap replaces the whole selection: {Germany} followed by a tap
                // on France gives {France}.
                !isSelectionRequired -> setOf(item)
                item in selection.value -> selection.value - item
                else -> selection.value + item
            }
            // Only the tapped row is redrawn, since a multi-select toggle changes nothing else.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank query matches every country, because every string contains the empty
            // string.
            val query = constraint?.toString()?.trim().orEmpty()
            val found = allItems.filter { it.name.contains(query, ignoreCase = true) || it.code.contains(query, ignoreCase = true) }
            return FilterResults().apply { values = found; count = found.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            shownItems = results.values as List<CountryModel>
            notifyDataSetChanged()
        }
    }
}
