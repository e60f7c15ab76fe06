// Stand-in for Google Play services Tasks (not served): a finished task whose listeners run on the main looper.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * The outcome of an asynchronous Firebase operation. The stand-in's operations finish at once, so
 * a task is created already holding its result or its exception.
 */
class Task<T> private constructor(
    private val value: T?,
    val exception: Exception?,
) {

    val isSuccessful: Boolean
        get() = exception == null

    /**
     * Null for a failed task here; the library's getResult throws RuntimeExecutionException then.
     */
    val result: T?
        get() = value

    /**
     * As with the real Tasks API, the listener runs on the main thread, after the caller returns.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }

    /** Runs the listener on the main thread if the task succeeded. */
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (isSuccessful) {
            Handler(Looper.getMainLooper()).post { listener.onSuccess(value as T) }
        }
        return this
    }

    companion object {
        fun <T> forResult(value: T): Task<T> = Task(value, null)

        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
