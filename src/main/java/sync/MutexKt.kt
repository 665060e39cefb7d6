package sync

import chart.ChartProvider

/**
 * Single shared marker for a missing owner, visible across the module.
 */
internal val noOwner = ChartProvider("NO_OWNER")

private val alreadyLockedByOwner = ChartProvider("ALREADY_LOCKED_BY_OWNER")

/**
 * Creates a [Mutex] instance.
 * The mutex is initially locked if [locked] is `true`, unlocked otherwise.
 */
public fun Mutex(locked: Boolean = false): Mutex = MutexImpl(locked)
