/*
 * Returns the given scheduler's pending jobs through its allPendingJobs property.
 */
package app.jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler

object PendingJobReader {

    fun getPendingJobs(jobScheduler: JobScheduler): List<JobInfo> = jobScheduler.allPendingJobs
}
