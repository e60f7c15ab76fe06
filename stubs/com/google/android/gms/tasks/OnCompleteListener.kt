// Stand-in for Google Play services Tasks (not served): the listener told when a task finishes.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
