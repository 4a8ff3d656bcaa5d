/*
 * While enabled, report records the object in a weak-keyed set, so isReported can answer later
 * without keeping the object alive. It forwards the throwable to ExceptionReporter and a FensaTix
 * report only when the SDK's auto-log app events setting is on.
 */
package fensatix

import analysis.ExceptionReporter

import com.facebook.FacebookSdk

import instrument.ReportType

import reports.ReportBuilder

import java.util.Collections
import java.util.WeakHashMap

object FensaTix {

    @JvmField
    var enabled = false

    @JvmField
    val reportedObjects: MutableSet<Any> = Collections.newSetFromMap<Any>(WeakHashMap())

    @JvmStatic
    fun report(obj: Any, throwable: Throwable?) {
        if (!enabled) return

        reportedObjects.add(obj)

        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionReporter.process(throwable)
            ReportBuilder.create(throwable, ReportType.FensaTix).submit()
        }
    }

    @JvmStatic
    fun isReported(obj: Any): Boolean = obj in reportedObjects
}
