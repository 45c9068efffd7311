/*
 * Passes Kotlin Result values, one at a time, to the function g returns for an index, and checks
 * the one message each sends through e: successes are expected as a one-element list and failures
 * as a three-element list.
 */
package io.flutter.plugins.firebase.auth

import com.google.firebase.installations.local.e
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GTest {
  /**
   * Fails unless exactly one message was sent, then returns that message as a list.
   */
  private fun send(index: Int, result: kotlin.Result<Any?>): List<*> {
    val reply = e()
    g(reply, index).invoke(result)
    assertEquals(1, reply.sent.size)
    return reply.sent[0] as List<*>
  }

  @Test
  fun resultBecomesReplyForIndexType() {
    assertEquals(listOf("abc"), send(1, kotlin.Result.success("abc")))
    // Index 5 expects null in the list whatever the value, and index 15 expects a cast failure
    // when given a String.
    assertEquals(listOf(null), send(5, kotlin.Result.success(42)))
    val user = j0("u")
    assertEquals(listOf(user), send(2, kotlin.Result.success(user)))
    assertEquals(listOf(listOf("a")), send(9, kotlin.Result.success(listOf("a"))))
    val info = k0()
    assertEquals(listOf(info), send(40, kotlin.Result.success(info)))
    assertThrows(ClassCastException::class.java) { send(15, kotlin.Result.success("not w")) }

    // A failure of n gives its three fields in order; any other exception gives its simple class
    // name, its toString and a text beginning with Cause and Stacktrace.
    assertEquals(listOf("E", "m", null), send(2, kotlin.Result.failure(n("E", "m", null))))
    val other = send(0, kotlin.Result.failure(IllegalStateException("x")))
    assertEquals("IllegalStateException", other[0])
    assertEquals("java.lang.IllegalStateException: x", other[1])
    assertTrue((other[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: x"))
  }
}
