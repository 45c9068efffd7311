/*
 * Tests c objects that work with Play services tasks. One sends a location request over an
 * in-process Binder whose answer completes a TaskCompletionSource. Another turns a TOTP enrollment
 * response into a secret, or passes a failure through unchanged. A guard reports NO_CURRENT_USER
 * when no user is given. LocationService acts as the remote end: it records the transaction code
 * and request, then calls back on the binder it received.
 */
package com.google.firebase.platforminfo

import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import com.google.android.gms.internal.firebase_auth_api.a2
import com.google.android.gms.internal.firebase_auth_api.g2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.w
import io.flutter.plugins.firebase.auth.n
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C7, C16, C17: the play-services and Firebase task roles. */
@RunWith(RobolectricTestRunner::class)
class CTasksTest {
  /** A location service in process: records the call, then answers on the callback binder. */
  class LocationService : Binder() {
    var code = -1
    var request: Pair<Int, Long>? = null

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
      // enforceInterface throws if the caller wrote a different interface token, so a wrong
      // descriptor fails the test at the binder boundary.
      data.enforceInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService")
      this.code = code
      // A leading 1 marks a request that is present and is read as an int then a long; any other
      // value records null.
      request = if (data.readInt() == 1) data.readInt() to data.readLong() else null
      val callback: IBinder = data.readStrongBinder()
      reply?.writeNoException()
      val answer = Parcel.obtain()
      // The two ints written before the Location must be consumed by the receiving side before it
      // reads the Location, whose latitude 1.5 is checked in the task result.
      answer.writeInt(0)
      answer.writeInt(1)
      Location("gps").apply { latitude = 1.5 }.writeToParcel(answer, 0)
      // The test reads the task result right after accept returns, so this callback has to
      // complete the task within the same transaction.
      callback.transact(1, answer, null, 0)
      answer.recycle()
      return true
    }
  }

  @Test
  fun locationRequestGoesOverTheBinderAndItsAnswerCompletesTheTask() {
    val service = LocationService()
    val source = TaskCompletionSource<Any?>()
    val client = com.google.android.gms.internal.location.h(com.google.android.gms.internal.location.w(service))
    c(com.google.android.gms.location.c(100, 5000L), 7).accept(client, source)
    assertEquals(63, service.code)
    assertEquals(100 to 5000L, service.request)
    assertEquals(1.5, (source.task.result as Location).latitude, 0.0)
  }

  @Test
  fun totpEnrollmentResponseBecomesASecret() {
    val auth = FirebaseAuth()
    val enrollment = c(auth, 16)
    val secret = (enrollment.then(Tasks.forResult<Any?>(g2("s", "SECRET", 6, "SHA1", 30, 99L))) as Task<*>).result as w
    assertEquals(listOf<Any>("SECRET", "SHA1", 6, 30, 99L, "s"), listOf(secret.a, secret.b, secret.c, secret.d, secret.e, secret.f))
    assertSame(auth, secret.g)
    val failure = IllegalStateException("no network")
    assertSame(failure, (enrollment.then(Tasks.forException(failure)) as Task<*>).exception)
    // A response that is not a g2 must make then return null rather than a task.
    assertNull(enrollment.then(Tasks.forResult<Any?>(object : a2() {})))
  }

  @Test
  fun signedInUserGuard() {
    var answer: Any? = null
    var started = false
    // With a null user the guard must answer NO_CURRENT_USER and never run the third lambda.
    c.m(null, { answer = it }, { started = true })
    assertEquals("NO_CURRENT_USER", ((answer as Result<*>).exceptionOrNull() as n).a)
    assertFalse(started)
    c.m(com.google.firebase.auth.internal.e("u1"), { answer = it }, { Tasks.forResult("token") })
    // The token reaches the answer only after the main looper runs, so the looper is idled before
    // checking.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("token", (answer as Result<*>).getOrNull())
  }
}
