package io.flutter.plugins.firebase.auth

/**
 * Java's way into kotlin.Result for this package's replies: the stdlib's own members (box-impl,
 * unbox-impl, exceptionOrNull-impl, ...) carry names Java cannot call. Boxed values are
 * kotlin.Result's own; the unboxed form is the success value itself or a [Failure].
 */
object Result {
  class Failure(@JvmField val exception: Throwable)

  @JvmStatic
  fun box_impl(value: Any?): Any =
    if (value is Failure) kotlin.Result.failure<Any?>(value.exception) else kotlin.Result.success(value)

  @JvmStatic
  fun unbox_impl(result: Any?): Any? {
    val boxed = result as kotlin.Result<*>
    val error = boxed.exceptionOrNull()
    return if (error != null) Failure(error) else boxed.getOrNull()
  }

  @JvmStatic
  fun constructor_impl(value: Any?): Any? = value

  @JvmStatic
  fun exceptionOrNull_impl(value: Any?): Throwable? = (value as? Failure)?.exception

  @JvmStatic
  fun isFailure_impl(value: Any?): Boolean = value is Failure
}
