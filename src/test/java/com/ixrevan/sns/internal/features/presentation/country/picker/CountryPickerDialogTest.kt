/*
 * Drives the country picker dialog in Robolectric through its single and multi select modes and a
 * recreation. Each test shows a dialog in a set-up activity, lays out its list by hand to read the
 * rows, and acts on them. It then checks what the shared listener objects recorded in events and
 * whether the dialog is still attached.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.R
import com.ixrevan.sns.internal.features.presentation.country.CountryModel
import com.ixrevan.sns.test.analyticsLines
import com.ixrevan.sns.test.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryPickerDialogTest {

    private val germany = CountryModel("DE", "Germany")
    private val austria = CountryModel("AT", "Austria")
    private val france = CountryModel("FR", "France")
    private val countries = listOf(germany, austria, france)

    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    /**
     * Both listeners append here, so events.first() is the first callback a test triggered.
     */
    private val events = mutableListOf<Any>()

    private val single = object : CountryPickerListener.SingleSelectListener {
        override fun onDismiss() { events += "dismiss" }
        override fun onItemSelected(item: CountryModel) { events += item }
    }

    private val multi = object : CountryPickerListener.MultiSelectListener {
        override fun onDismiss() { events += "dismiss" }
        override fun onItemsSelected(items: List<CountryModel>) { events.add(items) }
    }

    private fun show(dialog: CountryPickerDialog): CountryPickerDialog {
        dialog.show(controller.get().supportFragmentManager, "picker")
        idle()
        return dialog
    }

    /**
     * The list is measured and laid out by hand because Robolectric does no real drawing pass;
     * without it the RecyclerView has no child rows. The 1000 by 2000 size fits all three rows.
     */
    private fun CountryPickerDialog.rows(): List<CheckBox> {
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }

    private fun CountryPickerDialog.confirm() = requireView().findViewById<Button>(R.id.confirm_button)

    private fun shown() = controller.get().supportFragmentManager.findFragmentByTag("picker")

    @Test
    fun singleSelectReportsTheTappedCountryAndCloses() {
        val dialog = show(CountryPickerDialog.newSingleSelectInstance(countries, setOf(france), single))
        // Rows come out sorted by name, although the list was passed as Germany, Austria, France.
        assertEquals(listOf("Austria", "France", "Germany"), dialog.rows().map { it.text })
        assertEquals(listOf(false, true, false), dialog.rows().map { it.isChecked })
        // The confirm button is hidden in single select.
        assertEquals(android.view.View.GONE, dialog.confirm().visibility)
        assertTrue(analyticsLines().any { "screenOpened screen=CountriesScreen" in it && "screenType=TYPE_UNKNOWN" in it })

        // Typing "ger" filters the rows down to Germany.
        dialog.requireView().findViewById<com.ixrevan.sns.core.widget.SNSTextInputLayout>(R.id.search_input).editText!!.setText("ger")
        idle()
        val rows = dialog.rows()
        assertEquals(listOf("Germany"), rows.map { it.text })
        rows.single().performClick()
        idle()

        assertEquals(germany, events.first())
        // A null lookup means the dialog dismissed itself after the pick.
        assertNull(shown())
    }

    @Test
    fun multiSelectCountsAndReportsTheCheckedCountries() {
        val dialog = show(CountryPickerDialog.newMultiSelectInstance(countries, setOf(france), multi))
        assertEquals(listOf(false, true, false), dialog.rows().map { it.isChecked })
        // The confirm label counts the checked rows: one preselected country gives "Select 1".
        assertEquals("Select 1", dialog.confirm().text)

        // Row 0 is Austria after sorting, so France and Austria are now checked.
        dialog.rows()[0].performClick()
        idle()
        assertEquals("Select 2", dialog.confirm().text)
        dialog.confirm().performClick()
        idle()

        // Compared as sets, since the test does not fix the order of the reported list.
        assertEquals(setOf(austria, france), (events.first() as List<*>).toSet())
        assertNull(shown())
    }

    @Test
    fun anEmptyConfirmGivesAnEmptyList() {
        val dialog = show(CountryPickerDialog.newMultiSelectInstance(countries, emptySet(), multi))
        assertEquals("Continue without a country", dialog.confirm().text)
        dialog.confirm().performClick()
        idle()

        assertEquals(emptyList<CountryModel>(), events.first())
    }

    @Test
    fun aDialogRestoredWithoutListenersDismissesItself() {
        show(CountryPickerDialog.newSingleSelectInstance(countries, emptySet(), single))
        // Listeners are not kept across recreation, and the restored dialog is expected to close
        // itself.
        controller.recreate()
        idle()

        assertNull(shown())
    }
}
