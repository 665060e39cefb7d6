/*
 * A lifecycle observer that publishes an event on each resume that follows a pause, and pushes it
 * through two LiveData streams.
 */
package com.valletro.mwinner.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class LifecycleResumeTracker : LifecycleEventObserver {

    /**
     * Starts false, so the first ON_RESUME publishes nothing; only an ON_PAUSE arms the next
     * resume.
     */
    private var paused = false
    val resumeEvents = MutableLiveData<ConsumableEvent<Long>>()

    /**
     * The same resumes without a payload, for observers that only refresh on them.
     */
    val events = MutableLiveData<ConsumableEvent<Void?>>()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (paused) {
                    // postValue can be called off the main thread, but two posts before delivery
                    // collapse into the later value.
                    resumeEvents.postValue(ConsumableEvent(System.currentTimeMillis()))
                    events.postValue(ConsumableEvent(null))
                }
                paused = false
            }

            Lifecycle.Event.ON_PAUSE -> {
                paused = true
            }

            else -> {

            }
        }

    }
}
