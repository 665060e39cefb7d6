/*
 * Joins AbstractSemaphore's permit handling to the Semaphore interface, adding no code.
 */
package sync

internal class SemaphoreImpl(permits: Int, acquiredPermits: Int) : AbstractSemaphore(permits, acquiredPermits), Semaphore
