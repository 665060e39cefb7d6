/*
 * Passes the network request, which may be null, to the job builder's required-network setting.
 */
package app.jobs

import android.app.job.JobInfo
import android.net.NetworkRequest

fun setRequiredNetwork(builder: JobInfo.Builder, networkRequest: NetworkRequest?) {
    builder
        .setRequiredNetwork(networkRequest)
}
