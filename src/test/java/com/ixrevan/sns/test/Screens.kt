/*
 * Helpers that host a fragment in a Robolectric activity, drive the paused main looper and read
 * the analytics log lines.
 */
package com.ixrevan.sns.test

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * A host activity showing [fragment] as the README's example does; the results it gets are in
 * [results].
 */
class Host(fragment: Fragment, activityClass: Class<out FragmentActivity> = FragmentActivity::class.java) {
    val activity: FragmentActivity = Robolectric.buildActivity(activityClass).setup().get()
    val results = mutableListOf<Bundle>()

    init {
        // The listener is registered before the fragment is added, so a result sent while the
        // screen first starts is still caught.
        activity.supportFragmentManager.setFragmentResultListener(BaseResultFragment.RESULT_KEY, activity) { _, result ->
            results += result
        }
        activity.supportFragmentManager.commit {
            add(android.R.id.content, fragment)
            // The back stack entry lets a back press pop the fragment.
            addToBackStack(null)
        }
        // commit only schedules the transaction; idle runs it, so the fragment's view exists when
        // the constructor returns.
        idle()
    }
}

/**
 * Runs the main looper until [done] holds, giving background work time to finish.
 */
fun idleUntil(done: () -> Boolean) {
    // At most 100 rounds with 20 ms sleeps, about two seconds, before failing with an error.
    repeat(100) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    error("condition not met")
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun analyticsLines(): List<String> = ShadowLog.getLogsForTag("SNSAnalytics").map { it.msg }
