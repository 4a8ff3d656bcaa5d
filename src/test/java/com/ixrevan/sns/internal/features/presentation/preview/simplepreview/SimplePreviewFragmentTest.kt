/*
 * Checks the photo preview screen's buttons, warning, rotation control, sheet colour and the
 * result it hands back. Each test opens the fragment on a small PNG with a chosen quality check
 * and source. It waits until the primary button has text, acts on a view, then reads the one
 * result bundle the host caught as a pair of result code and DocumentPreviewResult.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.shape.MaterialShapeDrawable
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.core.presentation.helper.ThemeHelper
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSTheme
import com.ixrevan.sns.core.theme.SNSThemeMode
import com.ixrevan.sns.databinding.SimplePreviewBinding
import com.ixrevan.sns.internal.features.domain.documents.DocumentPreviewResult
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality.QualityCheckResult
import com.ixrevan.sns.test.Host
import com.ixrevan.sns.test.analyticsLines
import com.ixrevan.sns.test.idle
import com.ixrevan.sns.test.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimplePreviewFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Created on first use inside the rule's temporary folder as an 8 by 4 PNG, so the screen has
     * a real image to decode; a test that calls open more than once reuses the same file.
     */
    private val file by lazy {
        folder.newFile("photo.png").also { file ->
            file.outputStream().use { Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private lateinit var host: Host

    private fun open(quality: QualityCheckResult = QualityCheckResult.OK, fromGallery: Boolean = false): SimplePreviewBinding {
        val fragment = SimplePreviewFragment.newInstance(PhotoPreviewWithQuality(file, 0, fromGallery, quality), "IDENTITY")
        host = Host(fragment)
        val binding = fragment.getViewBinding()!!
        // The buttons are filled in after background work, so this loops on the main looper until
        // the primary button has text instead of reading it at once.
        idleUntil { binding.primaryButton.text.isNotEmpty() }
        return binding
    }

    private fun result(): Pair<Int, DocumentPreviewResult?> {
        idle()
        // single throws unless exactly one result arrived, so a screen that returns twice or not
        // at all fails here.
        val result = host.results.single()
        @Suppress("DEPRECATION")
        return result.getInt(BaseResultFragment.RESULT_CODE) to result.getParcelable("result_data")
    }

    private fun SimplePreviewBinding.rotateButton() = (toolbar as ViewGroup).getChildAt(2)

    @Test
    fun confirmEndsTheScreenWithTheFile() {
        val binding = open()
        assertEquals("Confirm", binding.primaryButton.text)
        assertEquals("Retake", binding.secondaryButton.text)
        assertTrue(analyticsLines().any { "screenOpened" in it && "isFromGallery=false" in it && "hasImageIssues=false" in it })

        binding.primaryButton.performClick()

        assertEquals(Activity.RESULT_OK to DocumentPreviewResult.Confirm(file, null), result())
        assertTrue(analyticsLines().any { "control=ConfirmButton" in it })
        assertTrue(host.activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun theSheetTakesTheHostThemeElseItsResources() {
        assertEquals(ColorStateList.valueOf(Color.WHITE), (open().bottomSheet!!.background as MaterialShapeDrawable).fillColor)

        // The theme is global state in ThemeHelper, so the finally block resets it to null and
        // later tests see the resource colour again.
        ThemeHelper.setTheme(SNSTheme(mapOf(SNSThemeMode.LIGHT to mapOf(SNSColorElement.BOTTOM_SHEET_BACKGROUND to Color.BLUE))))
        try {
            assertEquals(ColorStateList.valueOf(Color.BLUE), (open().bottomSheet!!.background as MaterialShapeDrawable).fillColor)
        } finally {
            ThemeHelper.setTheme(null)
        }
    }

    @Test
    fun aQualityIssueOffersOnlyRetake() {
        val binding = open(QualityCheckResult.LOW_QUALITY)
        assertFalse(binding.secondaryButton.isShown)
        assertTrue(binding.warningIcon.isShown && binding.warningMessage.isShown)
        assertTrue(binding.warningMessage.text.startsWith("The photo is not clear."))
        assertEquals("Retake", binding.primaryButton.text)

        binding.primaryButton.performClick()

        // Retake carries false because open defaults fromGallery to false.
        assertEquals(Activity.RESULT_OK to DocumentPreviewResult.Retake(file, false), result())
    }

    @Test
    fun rotationIsReportedUnlessTurnedBack() {
        val binding = open()
        assertEquals("Rotate", (binding.rotateButton() as TextView).text)
        binding.rotateButton().performClick()
        // One press gives 270 degrees. Four presses give 4 × 270 = 1080, a whole number of turns,
        // and the confirmed result then carries null instead of a rotation.
        assertEquals(270, binding.photo.imageRotation)
        binding.primaryButton.performClick()
        assertEquals(DocumentPreviewResult.Confirm(file, 270), result().second)

        // Opening again builds a new Host, so result() below reads only the second screen's
        // bundle.
        val again = open()
        repeat(4) { again.rotateButton().performClick() }
        again.primaryButton.performClick()
        assertEquals(DocumentPreviewResult.Confirm(file, null), result().second)
    }

    @Test
    fun rotateShowsOnlyForCameraShots() {
        assertTrue(open(fromGallery = false).rotateButton().isShown)
        assertFalse(open(fromGallery = true).rotateButton().isShown)
    }

    @Test
    fun leavingWithoutAButtonGivesThePresetResult() {
        open(fromGallery = true)
        host.activity.onBackPressedDispatcher.onBackPressed()

        // No button was pressed, so the code is RESULT_CANCELED and the Retake flag, true here,
        // matches the fromGallery the screen was opened with.
        assertEquals(Activity.RESULT_CANCELED to DocumentPreviewResult.Retake(file, true), result())
    }
}
