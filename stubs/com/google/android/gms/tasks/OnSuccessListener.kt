// Stand-in for Google Play services Tasks (not served): the listener told of a task's result.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
