package io.flutter.plugins.firebase.auth

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Stand-in for an obfuscated Flutter auth plug-in listener: hands a finished task's result, or its
 * failure, to the callback b as a kotlin.Result; a is the signed-in user the task was started for.
 */
class r<T>(
  @JvmField val a: com.google.firebase.auth.internal.e,
  @JvmField val b: (Any?) -> Any?,
) : OnCompleteListener<T> {
  override fun onComplete(task: Task<T>) {
    b(
      if (task.isSuccessful) {
        kotlin.Result.success(task.result)
      } else {
        kotlin.Result.failure(task.exception ?: IllegalStateException("Task failed"))
      },
    )
  }
}
