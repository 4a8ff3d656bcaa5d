/*
 * Runs the chip reading fragment under Robolectric with a shadowed, enabled NFC adapter. Tests tap
 * the primary and secondary buttons, dispatch mock tags only while reader mode is on, and wait for
 * asynchronous reads with idleUntil. They check the layout groups shown, the result bundle
 * returned to the Host, analytics lines, calls to an AppListener activity and the scenes asked of
 * a custom instructions handler.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSInstructionsViewHandler
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.internal.core.common.InstructionsStore
import com.ixrevan.sns.internal.core.presentation.common.AppListener
import com.ixrevan.sns.internal.features.data.model.common.BasicMrtdDocument
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.KinegramMrtdDocument
import com.ixrevan.sns.internal.features.data.model.common.MRTDInstructionType
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument
import com.ixrevan.sns.test.Host
import com.ixrevan.sns.test.analyticsLines
import com.ixrevan.sns.test.idle
import com.ixrevan.sns.test.idleUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * A host activity that records every document handed to its onRetry callback.
 */
internal class ListenerActivity : FragmentActivity(), AppListener {
    val retried = mutableListOf<MrtdDocument>()

    override fun onRetry(document: MrtdDocument) {
        retried += document
    }
}

@RunWith(RobolectricTestRunner::class)
class MrtdReadFragmentTest {

    private val passport = Document(DocumentType("PASSPORT"))
    /**
     * The default document, with the passport type and country DEU, which appear in the scenes and
     * in the read data.
     */
    private val basic = BasicMrtdDocument(passport, MRTDInstructionType.EPassportFrontCoverOutside, "PASSPORT", "DEU")

    private lateinit var host: Host
    private lateinit var fragment: MrtdReadFragment

    /**
     * Lazy, so the NFC hardware flag, system feature and enabled state are set once per test,
     * before the first open.
     */
    private val adapter by lazy {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()).also { shadowOf(it).setEnabled(true) }
    }

    @After
    fun clearHandler() {
        // The handler is global; clearing it keeps one test's custom view from reaching the next.
        InstructionsStore.instructionsViewHandler = null
    }

    private fun open(document: MrtdDocument = basic, activity: Class<out FragmentActivity> = FragmentActivity::class.java) {
        // Touching adapter makes NFC available before the fragment and its view model exist.
        adapter
        fragment = MrtdReadFragment.newInstance(document) as MrtdReadFragment
        host = Host(fragment, activity)
    }

    private fun primary() = fragment.requireView().findViewById<Button>(R.id.sns_primary_button)
    private fun secondary() = fragment.requireView().findViewById<TextView>(R.id.sns_secondary_button)
    private fun shown(id: Int) = fragment.requireView().findViewById<android.view.View>(id).isShown

    private fun chipTag() = Tag.createMockTag(byteArrayOf(1, 0x2A), intArrayOf(3), arrayOf(Bundle()), 0L)

    private fun deliver(tag: Tag) {
        // Tags are only dispatched once Start has turned reader mode on, so a test fails early if
        // it has not.
        assertTrue(shadowOf(adapter).isInReaderMode)
        shadowOf(adapter).dispatchTagDiscovered(tag)
    }

    @Test
    fun readsTheChipAndEndsWithItsData() {
        open()
        assertTrue(shown(R.id.sns_instructions_image))
        assertEquals("Start reading", primary().text)
        assertEquals("Skip", secondary().text)

        primary().performClick()
        idle()
        // After Start, the reading group replaces the intro and the primary button hides.
        assertTrue(shown(R.id.sns_reading_group) && !primary().isShown)

        val texts = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // An unconfined collector records every layout state as it is emitted; the lock is needed
        // because progress states are set from the IO thread.
        scope.launch { fragment.viewModel.layoutController.states.collect { synchronized(texts) { texts += it.toString() } } }
        deliver(chipTag())
        val success = MrtdLayoutController.State.Success.toString()
        // Waits for both the result and the Success state, since the view model sets them at
        // different points of the read.
        idleUntil { host.results.isNotEmpty() && synchronized(texts) { success in texts } }
        scope.cancel()

        // The 50% progress text must be seen, and before Success.
        assertTrue(texts.toString(), texts.indexOfFirst { "Reading the chip: 50%" in it } in 0 until texts.indexOf(success))
        val result = host.results.single()
        assertEquals(Activity.RESULT_OK, result.getInt(BaseResultFragment.RESULT_CODE))
        val data = result.getBundle("result_data")!!
        assertEquals("DEU", data.getString("issuingCountry"))
        assertEquals("012A", data.getString("chipId"))
        // The view model switches reader mode off once the read ends.
        assertFalse(shadowOf(adapter).isInReaderMode)
    }

    @Test
    fun aLostTagOffersRetryAndSkipAndRetryReadsAgain() {
        open()
        primary().performClick()
        idle()
        // The test expects this tag to end the read in the retryable error without a document, so
        // the screen itself offers Try again.
        deliver(ShadowNfcAdapter.createMockTag())
        idleUntil { shown(R.id.sns_result_group) }
        assertEquals("Try again", primary().text)
        assertEquals("Skip", secondary().text)

        // Try again goes back to reading and turns reader mode on again, so the next deliver
        // passes its check.
        primary().performClick()
        idle()
        assertTrue(analyticsLines().any { "control=RetryButton" in it })
        deliver(chipTag())
        idleUntil { host.results.isNotEmpty() }
        assertEquals(Activity.RESULT_OK, host.results.single().getInt(BaseResultFragment.RESULT_CODE))
    }

    @Test
    fun anErrorWithTheDocumentGoesToTheAppListener() {
        open(activity = ListenerActivity::class.java)
        // Disabled NFC makes the view model report an error that carries the document.
        shadowOf(adapter).setEnabled(false)
        primary().performClick()
        idle()
        assertTrue(shown(R.id.sns_result_group))

        // With a document in the error, Try again is routed to the activity's AppListener, and the
        // screen returns no result.
        primary().performClick()

        assertEquals(listOf<MrtdDocument>(basic), (host.activity as ListenerActivity).retried)
        assertTrue(host.results.isEmpty())
    }

    @Test
    fun aCustomInstructionsViewHidesTheDefaultGroups() {
        val scenes = mutableListOf<String>()
        InstructionsStore.instructionsViewHandler = SNSInstructionsViewHandler { context, _, idDocType, scene, _, country ->
            scenes += "$scene:$idDocType:$country"
            // Only the preparing scene gets a custom view; the scanning scene falls back to the
            // default reading group.
            if (scene == "mrtdPreparing") TextView(context) else null
        }
        open()
        assertTrue(shown(R.id.sns_custom_view_container))
        assertFalse(shown(R.id.sns_intro_group))

        primary().performClick()
        idle()
        assertFalse(shown(R.id.sns_custom_view_container))
        assertTrue(shown(R.id.sns_reading_group))
        // The handler is asked once per scene, with the document type and country of the basic
        // document.
        assertEquals(listOf("mrtdPreparing:PASSPORT:DEU", "mrtdScanning:PASSPORT:DEU"), scenes)
    }

    @Test
    fun aCustomViewShowsAgainWhenTheHostComesBackToTheScreen() {
        val preparing = TextView(RuntimeEnvironment.getApplication())
        InstructionsStore.instructionsViewHandler = SNSInstructionsViewHandler { _, _, _, scene, _, _ ->
            if (scene == "mrtdPreparing") preparing else null
        }
        open()
        // Replacing the fragment and popping the back stack destroys and recreates its view.
        host.activity.supportFragmentManager.commit {
            replace(android.R.id.content, Fragment())
            addToBackStack(null)
        }
        idle()
        host.activity.supportFragmentManager.popBackStack()
        idle()

        // The same custom view instance must be attached again to the new container.
        assertTrue(shown(R.id.sns_custom_view_container) && preparing.isShown)
        assertFalse(shown(R.id.sns_intro_group))
    }

    @Test
    fun theOpenPayloadNamesTheReader() {
        open()
        // A second open with the other document class follows. Analytics lines accumulate, so the
        // first two screenOpened lines belong to the two opens in order.
        open(KinegramMrtdDocument(passport, MRTDInstructionType.ECard, "ID_CARD", "AUT"))

        val opened = analyticsLines().filter { "screenOpened" in it }
        assertTrue(opened[0].contains("reader=basic") && opened[0].contains("screenType=PASSPORT"))
        assertTrue(opened[1].contains("reader=kinegram"))
    }
}
