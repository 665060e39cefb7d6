/*
 * Returns a scheduler limited to the fixed namespace passed to forNamespace.
 */
package app.jobs

import android.app.job.JobScheduler

object NamespacedJobScheduler {

    fun getNamespacedScheduler(jobScheduler: JobScheduler): JobScheduler {
        return jobScheduler.forNamespace("androidx.work.systemjobscheduler")
    }
}
