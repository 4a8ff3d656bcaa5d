/*
 * Tests the exit survey fragment inside a Host. Reason checkboxes enable Continue, and Continue
 * switches to a success view and logs the picked reasons. Skip ends the screen cancelled, and a
 * theme metric sets the button alignment. Reasons are read from the single child fragment the
 * survey shows.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.core.presentation.helper.ThemeHelper
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.theme.SNSTheme
import com.ixrevan.sns.test.Host
import com.ixrevan.sns.test.analyticsLines
import com.ixrevan.sns.test.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExitSurveyFragmentTest {

    private lateinit var fragment: ExitSurveyFragment
    private lateinit var host: Host

    /**
     * Runs before each test; the theme test calls it again to rebuild the fragment after setting a
     * theme.
     */
    @Before
    fun open() {
        fragment = ExitSurveyFragment.newInstance() as ExitSurveyFragment
        host = Host(fragment)
    }

    private fun view(id: Int) = fragment.requireView().findViewById<TextView>(id)

    /**
     * The child fragment's root holds one CheckBox per reason, so the index picks a reason.
     */
    private fun reason(index: Int) = (fragment.childFragmentManager.fragments.single().requireView() as ViewGroup).getChildAt(index) as CheckBox

    @Test
    fun continueWithAReasonShowsSuccessAndLogsTheReasons() {
        assertEquals("Continue", view(R.id.sns_continue).text)
        assertEquals("Powered by SNS", view(R.id.sns_powered).text)
        reason(1).performClick()
        idle()
        view(R.id.sns_continue).performClick()
        idle()

        assertEquals("Thank you for your feedback", view(R.id.sns_success_title).text)
        assertFalse(view(R.id.sns_continue).isShown || view(R.id.sns_skip).isShown)
        // The reasons child fragment is removed once success shows.
        assertTrue(fragment.childFragmentManager.fragments.isEmpty())
        // Reason 1 appears in the log as its displayed text.
        assertTrue(analyticsLines().any { "control=ContinueButton" in it && "reasons=[The process takes too long]" in it })
    }

    @Test
    fun continueStaysDisabledWithoutAReason() {
        assertFalse(view(R.id.sns_continue).isEnabled)
        reason(0).performClick()
        idle()
        assertTrue(view(R.id.sns_continue).isEnabled)
        reason(0).performClick()
        idle()
        // A second click unchecks the reason, so Continue turns disabled again.
        assertFalse(view(R.id.sns_continue).isEnabled)
        assertEquals(1, fragment.childFragmentManager.fragments.size)
    }

    @Test
    fun aThemeAlignmentAppliesToTheButtons() {
        // The theme is global, so it is set before the rebuild and cleared in finally to keep
        // other tests unaffected.
        ThemeHelper.setTheme(SNSTheme(metrics = mapOf(SNSMetricElement.SECTION_HEADER_ALIGNMENT to View.TEXT_ALIGNMENT_VIEW_START.toFloat())))
        try {
            open()
            assertEquals(View.TEXT_ALIGNMENT_VIEW_START, view(R.id.sns_continue).rawTextAlignment)
            assertEquals(View.TEXT_ALIGNMENT_VIEW_START, view(R.id.sns_skip).rawTextAlignment)
        } finally {
            ThemeHelper.setTheme(null)
        }
    }

    @Test
    fun skipEndsTheScreenCancelled() {
        view(R.id.sns_skip).performClick()
        idle()

        assertEquals(Activity.RESULT_CANCELED, host.results.single().getInt(BaseResultFragment.RESULT_CODE))
        // The fragment is removed from the host activity after it reports its result.
        assertTrue(host.activity.supportFragmentManager.fragments.isEmpty())
        assertTrue(analyticsLines().any { "control=SkipButton" in it })
    }
}
