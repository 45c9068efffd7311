/*
 * Builds c objects on Robolectric and checks their visible effects on Flutter channels and Android
 * views. It checks which channel names get handlers on a messenger, how binary messages and
 * replies pass through, how cursor names map to system pointer icons, and how a view's content
 * sensitivity is read and written. It also checks how text input sets a client and asks for
 * autofill at an on-screen box. The helper call sends one method call to a built handler and
 * returns the object that received the reply. The AutofillRecorder shadow captures what
 * AutofillManager.notifyViewEntered was given.
 */
package com.google.firebase.platforminfo

import android.content.Context
import android.graphics.Rect
import android.view.PointerIcon
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import com.google.firebase.installations.local.e
import io.flutter.embedding.engine.dart.h
import io.flutter.embedding.engine.systemchannels.m
import io.flutter.plugin.common.o
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** C4-C6, C8, C14, C15: the Flutter engine roles. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CFlutterChannelsTest.AutofillRecorder::class])
class CFlutterChannelsTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  /**
   * Creates a new m, passes it with an o of the method name and arguments to onMethodCall, and
   * returns it, so each assertion reads kind and value from the reply to exactly one call.
   */
  private fun call(handler: c, method: String, args: Any? = null) = m().also { handler.onMethodCall(o(method, args), it) }

  @Test
  fun opensPlatformViewsNavigationAndKeyEventChannels() {
    // Its handlers map is read back below to see which channel names received a handler.
    val messenger = androidx.appcompat.view.l()
    val platformViews = c(messenger, 21)
    // With 21 as the second argument there is no target; the registration is seen only through the
    // flutter/platform_views entry, whose d field must wrap the built object itself.
    assertNull(platformViews.target)
    val views = messenger.handlers["flutter/platform_views"] as io.flutter.embedding.engine.loader.a
    assertSame(platformViews, (views.d as androidx.appcompat.app.h0).b)
    val navigation = c(messenger, 0).target as io.flutter.embedding.engine.loader.a
    assertSame(navigation, messenger.handlers["flutter/navigation"])
    assertSame(io.flutter.plugin.common.m.a, navigation.c)
    assertEquals(19, (navigation.d as com.baseflow.geolocator.location.i).a)
    // The same messenger, seen through the f interface, goes to the one-argument constructor, and
    // the target must name the flutter/keyevent channel on that very messenger.
    val keys = c(messenger as io.flutter.plugin.common.f).target as io.flutter.embedding.engine.systemchannels.q
    assertEquals("flutter/keyevent", keys.b)
    assertSame(messenger, keys.a)
  }

  @Test
  fun forwardsMessagesToTheDartMessenger() {
    val messenger = c(h(), 6)
    var received: ByteBuffer? = null
    // The handler keeps the incoming buffer and replies with a one-byte buffer holding 2, which
    // the send-with-reply call below must receive.
    messenger.d("ch") { message, reply -> received = message; reply?.a(ByteBuffer.wrap(byteArrayOf(2))) }
    val message = ByteBuffer.wrap(byteArrayOf(1))
    messenger.g("ch", message)
    // assertSame requires the exact buffer object to arrive, not a copy with equal contents.
    assertSame(message, received)
    var answer: ByteBuffer? = null
    messenger.a("ch", message) { answer = it }
    assertEquals(2.toByte(), answer!!.get(0))
    // After this registration, which takes an extra argument from e, both channel names must be
    // keys of the target's handlers map.
    messenger.f("queued", { _, reply -> reply?.a(null) }, messenger.e(io.flutter.plugin.common.m.a))
    assertEquals(setOf("ch", "queued"), (messenger.target as h).handlers.keys)
  }

  @Test
  fun cursorNamesPickPointerIcons() {
    val view = io.flutter.embedding.android.r(context)
    val cursor = c(e().apply { b_2 = view }, 8)
    // Each cursor name is paired with the system icon type it must set on the view; the last pair
    // requires an unrecognised name to end up with type 1000.
    for ((name, type) in listOf("click" to 1002, "text" to 1008, "resizeDownLeft" to 1016, "resizeUpLeft" to 1017, "unknown" to 1000)) {
      cursor.i(name)
      assertEquals(name, PointerIcon.getSystemIcon(context, type), view.pointerIcon)
    }
  }

  @Test
  fun contentSensitivityChannel() {
    // The view starts marked sensitive, so the get call below has a non-default value to report as
    // 1.
    val view = View(context).apply { contentSensitivity = View.CONTENT_SENSITIVITY_SENSITIVE }
    val channel = c(io.flutter.embedding.engine.j(androidx.appcompat.widget.b0(view)), 22)
    assertEquals(1, call(channel, "SensitiveContent.getContentSensitivity").value)
    assertEquals(true, call(channel, "SensitiveContent.isSupported").value)
    // Setting 2 must reach the view, while setting 5 must leave the view at 0; both calls still
    // answer success.
    assertEquals("success", call(channel, "SensitiveContent.setContentSensitivity", 2).kind)
    assertEquals(2, view.contentSensitivity)
    assertEquals("success", call(channel, "SensitiveContent.setContentSensitivity", 5).kind)
    assertEquals(0, view.contentSensitivity)
    assertEquals("notImplemented", call(channel, "SensitiveContent.other").kind)
    // With no view to act on, the same get call must answer error instead of a value.
    val noView = c(io.flutter.embedding.engine.j(androidx.appcompat.widget.b0(null)), 22)
    assertEquals("error", call(noView, "SensitiveContent.getContentSensitivity").kind)
  }

  @Test
  fun textInputSetsClientAndRequestsAutofillAtScreenPosition() {
    // Fixing the screen location at (0, 200) gives a known offset for the autofill bounds asserted
    // below.
    val view = object : View(context) {
      override fun getLocationOnScreen(outLocation: IntArray) {
        outLocation[0] = 0
        outLocation[1] = 200
      }
    }
    val state = io.flutter.plugin.editing.k(
      view,
      context.getSystemService(InputMethodManager::class.java),
      context.getSystemService(AutofillManager::class.java),
    ) {}
    val input = c(e().apply { c = com.google.android.gms.auth.api.signin.internal.i(state) }, 0)
    // The setClient argument is a JSON array of client id 3 and its configuration, whose autofill
    // uniqueIdentifier u1 later becomes the virtual id.
    val config = """[3,{"inputType":{"name":"TextInputType.text"},"autofill":{"uniqueIdentifier":"u1"}}]"""
    assertEquals("success", call(input, "TextInput.setClient", JSONArray(config)).kind)
    assertEquals(3, state.e_2.a)
    // A 16-entry matrix whose entries at positions 12 and 13 are 10 and 20; the expected bounds
    // show them acting as an x and y shift of the editable box.
    val transform = JSONArray(listOf(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10, 20, 0, 1))
    val size = JSONObject().put("width", 100).put("height", 40).put("transform", transform)
    assertEquals("success", call(input, "TextInput.setEditableSizeAndTransform", size).kind)
    assertEquals("success", call(input, "TextInput.requestAutofill").kind)
    // Expected bounds: left 0 + 10 = 10, top 200 + 20 = 220, right 10 + 100 = 110, bottom 220 + 40
    // = 260, and the virtual id is the hash code of u1.
    assertEquals(Triple(view, "u1".hashCode(), Rect(10, 220, 110, 260)), AutofillRecorder.entered)
    // A configuration with no inputType, and one with an unknown input type name, must both be
    // rejected with error.
    assertEquals("error", call(input, "TextInput.setClient", JSONArray("[4,{}]")).kind)
    assertEquals("error", call(input, "TextInput.setClient", JSONArray("""[4,{"inputType":{"name":"x"}}]""")).kind)
  }

  /**
   * Robolectric shadow whose notifyViewEntered stores the view, virtual id and bounds in the
   * companion's entered field for the text input test to compare.
   */
  @Implements(AutofillManager::class)
  class AutofillRecorder {
    @Implementation
    fun notifyViewEntered(view: View, virtualId: Int, absBounds: Rect) {
      // The Rect is copied, so later changes to the caller's object cannot alter the recorded
      // bounds.
      entered = Triple(view, virtualId, Rect(absBounds))
    }

    companion object {
      /**
       * Kept in the companion object so the test can read what the shadow instance recorded.
       */
      var entered: Triple<View, Int, Rect>? = null
    }
  }
}
