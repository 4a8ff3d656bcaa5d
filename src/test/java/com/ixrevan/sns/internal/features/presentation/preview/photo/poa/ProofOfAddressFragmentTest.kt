/*
 * Drives the proof-of-address screen in a Robolectric host for three document types and checks
 * which step it opens on. Each test builds the fragment through open, then reads shown text, the
 * primary button and the view model's log lines. A type either waits on a preparation page until
 * the button is pressed or logs its Preparation and Data steps at once.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.presentation.preview.photo.SNSPreviewPhotoDocumentViewModel
import com.ixrevan.sns.test.Host
import com.ixrevan.sns.test.analyticsLines
import com.ixrevan.sns.test.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProofOfAddressFragmentTest {

    private lateinit var host: Host
    private lateinit var fragment: ProofOfAddressFragment

    private fun open(type: String) {
        fragment = ProofOfAddressFragment.newInstance(Document(DocumentType(type))) as ProofOfAddressFragment
        host = Host(fragment)
    }

    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()
    private fun button() = fragment.requireView().findViewById<Button>(R.id.sns_primary_button)

    /**
     * Keeps each log message up to its first " of", so "Preparation of X" gives "Preparation"; a
     * message without " of" is kept whole. An empty list means the screen has not left
     * preparation.
     */
    private fun steps() = ShadowLog.getLogsForTag(SNSPreviewPhotoDocumentViewModel.TAG).map { it.msg.substringBefore(" of") }

    @Test
    fun preparationThenTheDocumentAndCloseEndsTheScreen() {
        open("UTILITY_BILL")
        assertTrue(analyticsLines().any { "screenOpened screen=ProofOfAddressFormScreen" in it && "screenType=UTILITY_BILL" in it })
        assertTrue(text(R.id.sns_message).startsWith("Have a utility bill"))
        assertTrue(steps().isEmpty())

        button().performClick()
        // The click queues work on the main looper, so idle must run before the title, the button
        // and the log are read.
        idle()

        assertEquals("Utility bill", text(R.id.sns_title))
        assertFalse(button().isShown)
        assertEquals(listOf("Preparation", "Data"), steps())

        (fragment.requireView().findViewById<ViewGroup>(R.id.sns_toolbar)).getChildAt(0).performClick()
        idle()
        assertTrue(host.activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun preparationDisabledGoesStraightToTheDocument() {
        open("BANK_STATEMENT")

        assertEquals("Bank statement", text(R.id.sns_title))
        assertFalse(button().isShown)
        assertEquals(listOf("Preparation", "Data"), steps())
    }

    @Test
    fun aFailedSettingsLoadStillPrepares() {
        open("RENTAL_AGREEMENT")

        assertTrue(button().isShown)
        assertEquals("Continue", button().text)
        assertTrue(steps().isEmpty())
    }
}
