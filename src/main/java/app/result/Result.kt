/*
 * Wraps an outcome as Success carrying data, or Failed with an optional message and cause.
 */
package app.result

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failed<out T>(val msg: String = "", val throwable: Throwable? = null) : Result<T>()
}
