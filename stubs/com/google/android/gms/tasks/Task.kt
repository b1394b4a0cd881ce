// Stand-in for Google Play services' Task, which no registry here serves: a task made already complete,
// with its result or its failure, so each listener runs at once.
package com.google.android.gms.tasks

class Task<T>(private val value: T?, private val exception: Exception? = null) {
    val isSuccessful: Boolean
        get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = if (exception == null) value as T else throw RuntimeException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
