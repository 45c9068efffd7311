/*
 * Bundles many unrelated callback roles into one class. Each constructor fixes kind and stores in
 * target the object that role works on, and each interface method casts target to the type its
 * role needs, so calling a method meant for another role fails at that cast instead of doing
 * nothing. The Flutter binary-messenger calls a, d, e, f and g forward to a wrapped h, and
 * onMethodCall picks between the sensitive-content channel and the text-input channel by kind. The
 * other methods adapt Android views, Play services tasks and datastore callbacks. No member of
 * this class outside the constructors assigns target, and the companion's volatile c is the only
 * other shared field.
 */
package com.google.firebase.platforminfo

import android.app.Activity
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import android.view.PointerIcon
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.h0
import androidx.appcompat.app.y0
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.b0
import androidx.appcompat.widget.q1
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.accessibility.p
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.auth.api.signin.internal.i
import com.google.android.gms.internal.firebase_auth_api.a2
import com.google.android.gms.internal.firebase_auth_api.g2
import com.google.android.gms.internal.location.d
import com.google.android.gms.internal.location.w
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.internal.g
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.e

import io.flutter.embedding.engine.dart.h
import io.flutter.embedding.engine.j
import io.flutter.embedding.engine.systemchannels.t
import io.flutter.plugin.common.f
import io.flutter.plugin.common.o
import io.flutter.plugin.common.q
import io.flutter.plugin.editing.k
import io.flutter.plugins.firebase.auth.m
import io.flutter.plugins.firebase.auth.n
import io.flutter.plugins.firebase.auth.r

import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashSet
import java.util.Objects

import kotlin.Result

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.ILoggerFactory

/**
 * Several implemented interfaces use one-letter method names, and only the methods that match the
 * role chosen by kind can succeed, since each casts target to one concrete type.
 */
class c : q1, MenuBuilder.Callback, OnApplyWindowInsetsListener,
  androidx.datastore.core.c,
  com.google.android.datatransport.runtime.dagger.internal.b,
  com.google.android.gms.common.api.internal.l,
  p, g,
  Continuation<Any?, Any?>, f,
  io.flutter.plugin.common.p, m,
  ILoggerFactory {

  // Selects which role this instance plays
  @JvmField
  val kind: Int

  // Object the current role works on
  @JvmField
  var target: Any? = null

  /**
   * Builds the preferences role with kind 16, and target holds the appid SharedPreferences opened
   * with mode 0, the private mode.
   */
  constructor(applicationContext: Context) {
    kind = 16
    val dataStore: SharedPreferences =
      applicationContext.getSharedPreferences("com.google.android.gms.appid", 0)
    target = dataStore

    // A marker file outside the backup set: if it is missing while preferences exist,
    // the app was restored from a backup and the stored state is cleared.
    val markerFile =
      File(applicationContext.noBackupFilesDir, "com.google.android.gms.appid-no-backup")
    // The check runs only while the marker is absent, so once the file exists later constructions
    // skip it entirely.
    if (!markerFile.exists()) {
      try {
        // If createNewFile returns false, the file appeared in between and the preferences are
        // left alone.
        if (markerFile.createNewFile()) {
          // Both the emptiness check and the clear lock on this instance, and an empty file means
          // there is nothing to clear, which also covers a fresh install.
          val empty = synchronized(this) { dataStore.all.isEmpty() }
          if (!empty) {
            Log.i("FirebaseMessaging", "App restored, clearing state")
            // commit writes synchronously, so the cleared state is on disk before the constructor
            // returns, and its boolean result is ignored.
            synchronized(this) { dataStore.edit().clear().commit() }
          }
        }
      } catch (e: IOException) {
        // A failure to create the marker only logs at debug level and keeps the preferences, and
        // the check is tried again on the next construction because the file still does not exist.
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
          Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
        }
      }
    }
  }

  /**
   * General role constructor that stores the given object as is; the kind value decides which
   * methods may later use it.
   */
  constructor(target: Any?, kind: Int) {
    this.kind = kind
    this.target = target
  }

  /**
   * Only the non-21 path keeps the channel in target; with kind 21 the handler is registered and
   * target stays null.
   */
  constructor(messenger: androidx.appcompat.view.l, kind: Int) {
    this.kind = kind
    when (kind) {
      21 -> {
        val handler = h0(this, 20)
        // The created channel is not stored, so with kind 21 this instance keeps no reference to
        // it after registration.
        io.flutter.embedding.engine.loader.a(
          messenger,
          "flutter/platform_views",
          io.flutter.plugin.common.w.a_3,
        ).i(handler)
      }

      else -> {
        val navigationHandler = com.baseflow.geolocator.location.i(19)
        val channel = io.flutter.embedding.engine.loader.a(
          messenger,
          "flutter/navigation",
          io.flutter.plugin.common.m.a,
        )
        // The navigation channel is kept in target before its handler is attached, so later code
        // on this instance can reach it.
        target = channel
        channel.i(navigationHandler)
      }
    }
  }

  /**
   * Kind 26 gives the ArrayList that h appends to, and every other kind gets an empty HashSet, on
   * which h would fail at its cast.
   */
  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      26 -> target = ArrayList<String>()
      else -> target = HashSet<Any?>()
    }
  }

  /**
   * The key-event role with kind 19 keeps only the channel built on the messenger, not the
   * messenger itself.
   */
  constructor(messenger: f) {
    kind = 19
    target = io.flutter.embedding.engine.systemchannels.q(
      messenger,
      "flutter/keyevent",
      io.flutter.plugin.common.l.a,
      null,
    )
  }

  /**
   * Only the role is set; target stays null.
   */
  constructor(kind: Int, flag: Boolean) {
    this.kind = kind
  }

  /**
   * Kind 7 keeps only the androidx.appcompat.app.w wrapper built around the EditText, not the
   * view.
   */
  constructor(text: EditText) {
    kind = 7
    target = androidx.appcompat.app.w(text)
  }

  constructor(
    contentUri: Uri,
    description: ClipDescription,
    linkUri: Uri,
  ) {
    kind = 5

    // From API level 25 the three values go to g, and below it they go to y0 with an extra
    // argument of 4, so target's type depends on the device.
    if (Build.VERSION.SDK_INT >= 25) {
      target = androidx.core.view.inputmethod.g(contentUri, description, linkUri)
    } else {
      target = y0(contentUri, description, linkUri, 4)
    }
  }

  /**
   * Send with a reply callback, forwarded unchanged to the h in target; g below is the same call
   * with a null callback.
   */
  override fun a(channel: String, message: ByteBuffer?, callback: io.flutter.plugin.common.e?) {
    (target as h).a(
      channel,
      message,
      callback,
    )
  }

  /**
   * Sends the location request held in target over a Binder, and the TaskCompletionSource is
   * wrapped in a d callback written into the parcel so the reply reaches it through that binder.
   */
  override fun accept(remote: Any?, completion: Any?) {
    val source = completion as TaskCompletionSource<*>
    val client: com.google.android.gms.common.internal.f =
      remote as com.google.android.gms.internal.location.h
    val request = target as com.google.android.gms.location.c
    val service: com.google.android.gms.internal.auth_api.a = client.i() as w
    val callback = d(0, source)
    // The parcel is filled in a fixed order of request, callback binder and a null string before
    // service.g sends it, and changing that order changes what the receiving side reads.
    val parcel: Parcel = service.f()
    com.google.android.gms.internal.location.b.b(parcel, request)
    parcel.writeStrongBinder(callback)
    parcel.writeString(null)
    service.g(parcel, 63)
  }

  // Resolves a Flutter cursor name to an Android pointer icon; the name table is built once.
  fun i(cursorName: String) {
    val delegate =
      (target as com.google.firebase.installations.local.e).b_2 as io.flutter.plugin.mouse.b
    // This value serves as the icon type for basic and also as the fallback for any name that is
    // missing from the table.
    val basic: Int = 1000
    // The table lives in a static field on e and is built only while that field is null, so the
    // first call fills it and later calls reuse it.
    if (com.google.firebase.installations.local.e.e_2 == null) {
      val cursors = io.flutter.plugin.mouse.a()
      cursors.put("alias", 1010)
      // Locals let several names share one icon type; for example, move and allScroll both map to
      // the value held in move.
      val move: Int = 1013
      cursors.put("allScroll", move)
      cursors.put("basic", basic)
      cursors.put("cell", 1006)
      cursors.put("click", 1002)
      cursors.put("contextMenu", 1001)
      cursors.put("copy", 1011)
      val forbidden: Int = 1012
      cursors.put("forbidden", forbidden)
      cursors.put("grab", 1020)
      cursors.put("grabbing", 1021)
      cursors.put("help", 1003)
      cursors.put("move", move)
      cursors.put("none", 0)
      cursors.put("noDrop", forbidden)
      cursors.put("precise", 1007)
      cursors.put("text", 1008)
      val resizeHorizontal: Int = 1014
      cursors.put("resizeColumn", resizeHorizontal)
      val resizeVertical: Int = 1015
      cursors.put("resizeDown", resizeVertical)
      val resizeUpRightDiagonal: Int = 1016
      cursors.put("resizeDownLeft", resizeUpRightDiagonal)
      val resizeUpLeftDiagonal: Int = 1017
      cursors.put("resizeDownRight", resizeUpLeftDiagonal)
      cursors.put("resizeLeft", resizeHorizontal)
      cursors.put("resizeLeftRight", resizeHorizontal)
      cursors.put("resizeRight", resizeHorizontal)
      cursors.put("resizeRow", resizeVertical)
      cursors.put("resizeUp", resizeVertical)
      cursors.put("resizeUpDown", resizeVertical)
      cursors.put("resizeUpLeft", resizeUpLeftDiagonal)
      cursors.put("resizeUpRight", resizeUpRightDiagonal)
      cursors.put("resizeUpLeftDownRight", resizeUpLeftDiagonal)
      cursors.put("resizeUpRightDownLeft", resizeUpRightDiagonal)
      cursors.put("verticalText", 1009)
      cursors.put("wait", 1004)
      cursors.put("zoomIn", 1018)
      cursors.put("zoomOut", 1019)
      com.google.firebase.installations.local.e.e_2 = cursors
    }
    // For example, an unknown name such as pointer falls back to basic, and noDrop resolves to the
    // same value as forbidden.
    val iconType =
      com.google.firebase.installations.local.e.e_2.getOrDefault(cursorName, basic) as Int
    // The icon is fetched with the delegate's own context and set on the delegate, which must also
    // be an io.flutter.embedding.android.r for the cast to pass.
    delegate.setPointerIcon(
      PointerIcon.getSystemIcon((delegate as io.flutter.embedding.android.r).context, iconType),
    )
  }

  /**
   * Datastore callback that hands the value to the function object in target and returns whatever
   * it returns.
   */
  override fun b(value: androidx.datastore.core.b): Any? {
    return (target as com.google.firebase.datastorage.a).invoke(value)
  }

  /**
   * Dismisses a view at once, with no animation: it is shifted a full width sideways, made fully
   * transparent, and the behavior's listener is told.
   */
  override fun c(view: View): Boolean {
    val behavior = target as SwipeDismissBehavior<*>
    if (behavior.canSwipeDismissView(view)) {
      // A layoutDirection of 1 is the right-to-left value of View. The direction below is read by
      // reflection from the declared field swipeDirection, and getDeclaredField throws
      // NoSuchFieldException if that field is absent.
      val isRtl = view.layoutDirection == 1
      val direction = SwipeDismissBehavior::class.java.getDeclaredField("swipeDirection")
        .apply { isAccessible = true }.getInt(behavior)
      // Direction 0 in RTL or 1 in LTR moves left. Example: width 300, LTR, direction 0 gives +300, so
      // the view moves right.
      val flagsOffset =
        if (direction == 0 && isRtl || direction == 1 && !isRtl) {
          -view.width
        } else {
          view.width
        }
      view.offsetLeftAndRight(flagsOffset)
      view.alpha = 0.0f
      // The listener may be null, and in that case the view is still moved and hidden and true is
      // returned.
      behavior.listener?.onDismiss(view)
      return true
    }
    // Returns false, leaving the view untouched, when behavior.canSwipeDismissView(view) rejects it.
    return false
  }

  /**
   * Registers a channel handler with no task queue by delegating to the three-argument f.
   */
  override fun d(channel: String, handler: io.flutter.plugin.common.d) {
    (target as h).f(channel, handler, null)
  }

  /**
   * Asks the wrapped h for a task queue that matches the options and returns it unchanged.
   */
  override fun e(options: io.flutter.plugin.common.m): com.google.android.material.shape.e? {
    return (target as h).e(options)
  }

  override fun f(channel: String, handler: io.flutter.plugin.common.d, queue: com.google.android.material.shape.e?) {
    (target as h).f(channel, handler, queue)
  }

  /**
   * Send without a reply, the same as a with a null callback.
   */
  override fun g(channel: String, message: ByteBuffer?) {
    (target as h).a(channel, message, null)
  }

  /**
   * Returns target exactly as stored.
   */
  override fun get(): Any? {
    return target
  }

  /**
   * Appends under a lock on the list itself, so concurrent calls on one instance add one name at a
   * time, and duplicates are kept because a list is used.
   */
  override fun h(name: String) {
    synchronized(target as ArrayList<*>) { (target as ArrayList<String>).add(name) }
  }

  /**
   * The ActionMenuView's click listener (its host toolbar's) gets the item; the toolbar hands it to
   * its own menu-item listener.
   */
  override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
    // The listener comes from the declared field mOnMenuItemClickListener of the ActionMenuView in
    // target, and false is returned when it is unset or declines the item.
    val listener = ActionMenuView::class.java.getDeclaredField("mOnMenuItemClickListener")
      .apply { isAccessible = true }.get(target) as ActionMenuView.OnMenuItemClickListener?
    if (listener != null) {
      val handled: Boolean = listener.onMenuItemClick(menuItem)
      if (handled) {
        return true
      }
    }
    return false
  }

  /**
   * Registers a window-layout listener by reflection and returns an e holding the remove method,
   * the info object and the proxy, which is all that is needed to call
   * removeWindowLayoutInfoListener with the same consumer later.
   */
  fun k(
    info: Any?,
    valueClass: kotlin.reflect.KClass<*>,
    activity: Activity,
    callback: androidx.window.layout.adapter.extensions.b
  ): androidx.window.core.e {
    // Consumer is loaded through target's class loader so the proxy implements the interface type the
    // extension method expects.
    val classLoader = target as ClassLoader
    // Every call made on the proxy goes to this d invocation handler, which is built from
    // valueClass and callback.
    val handler = androidx.window.core.d(valueClass, callback)
    val consumer =
      Proxy.newProxyInstance(
        classLoader,
        arrayOf(classLoader.loadClass("java.util.function.Consumer")),
        handler,
      )
    // The !! throws NullPointerException before any listener is added when info is null. Both
    // methods are looked up by name on info's runtime class using the Consumer type from the same
    // loader, so NoSuchMethodException results if info lacks them.
    info!!
      .javaClass
      .getMethod(
        "addWindowLayoutInfoListener",
        Activity::class.java,
        classLoader.loadClass("java.util.function.Consumer"),
      )
      .invoke(
        info,
        activity,
        consumer,
      )
    val removeMethod: Method = info
      .javaClass
      .getMethod("removeWindowLayoutInfoListener", classLoader.loadClass("java.util.function.Consumer"))
    return androidx.window.core.e(removeMethod, info, consumer)
  }

  /**
   * The layout updates only when the new insets differ from the last stored ones, so repeated
   * equal insets cause no relayout.
   */
  override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    val coordinatorLayout = target as CoordinatorLayout
    if (!Objects.equals(coordinatorLayout.lastWindowInsets, windowInsets)) {
      // mLastInsets and mDrawStatusBarBackground are written through reflection on declared
      // fields, and a missing field throws NoSuchFieldException.
      CoordinatorLayout::class.java.getDeclaredField("mLastInsets")
        .apply { isAccessible = true }.set(coordinatorLayout, windowInsets)
      // The status-bar background is drawn only for a positive top inset, and drawing is disabled
      // only when there is neither that background nor a view background. For example, a top inset
      // of 24 turns drawing on, while a top inset of 0 with no background turns it off.
      val hasInsets = windowInsets.systemWindowInsetTop > 0
      CoordinatorLayout::class.java.getDeclaredField("mDrawStatusBarBackground")
        .apply { isAccessible = true }.setBoolean(coordinatorLayout, hasInsets)
      coordinatorLayout.setWillNotDraw(!hasInsets && coordinatorLayout.background == null)
      if (!windowInsets.isConsumed) {
        val childCount = coordinatorLayout.childCount
        for (index in 0 until childCount) {
          val child = coordinatorLayout.getChildAt(index)
          if (child.fitsSystemWindows &&
            (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null &&
            windowInsets.isConsumed
          ) {
            break
          }
        }
      }
      coordinatorLayout.requestLayout()
    }
    // The insets are returned unchanged whether or not they were new.
    return windowInsets
  }

  override fun onMethodCall(call: o, result: q) {
    // kind tells which platform channel this handler serves
    when (kind) {
      // When engine.b holds no view, none of the branches run and result receives no call.
      22 -> {
        val engine = target as j
        val sensitiveView = engine.b as b0?

        if (sensitiveView != null) {
          when (call.a) {
            "SensitiveContent.getContentSensitivity" -> {
              try {
                val value = sensitiveView.g()
                // Values 0, 1 and 2 are reported as they are, and any other value becomes 3; for
                // example, 5 is reported as 3.
                val state =
                  when (value) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    else -> 3
                  }
                (result as io.flutter.embedding.engine.systemchannels.m).c(state)
              } catch (exception: IllegalStateException) {
                (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
              } catch (exception: IllegalArgumentException) {
                (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
              }
            }

            "SensitiveContent.setContentSensitivity" -> {
              val indexOfContentSensitivity = call.b as Int
              try {
                val sp = engine.b as b0
                // Indices 0, 1 and 2 are passed to sp.j unchanged.
                val value =
                  when (indexOfContentSensitivity) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    else -> {
                      okhttp3.a.m(
                        "contentSensitivityIndex $indexOfContentSensitivity not known to the SensitiveContentChannel.",
                      )
                      0
                    }
                  }
                sp.j(value)
                (result as io.flutter.embedding.engine.systemchannels.m).c(null)
              } catch (exception: IllegalStateException) {
                (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
              } catch (exception: IllegalArgumentException) {
                (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
              }
            }

            "SensitiveContent.isSupported" -> {
              // Support depends on the API level alone, and level 35 or newer reports true.
              val isSupported = Build.VERSION.SDK_INT >= 35
              (result as io.flutter.embedding.engine.systemchannels.m).c(isSupported)
            }

            else -> (result as io.flutter.embedding.engine.systemchannels.m).a()
          }
        }
      }

      else -> {
        // Text-input channel for every kind other than 22. plugin.c holds the handler i, and when
        // it is null no method is answered.
        val plugin = target as com.google.firebase.installations.local.e
        val handler = plugin.c as i?
        if (handler != null) {
          val args = call.b
          when (call.a) {
            "TextInput.setPlatformViewClient" -> try {
              // A missing platformViewId throws JSONException, which is answered as an error,
              // while usesVirtualDisplay defaults to false when absent.
              val json = args as JSONObject
              val platformViewId = json.getInt("platformViewId")
              val usesVirtualDisplay = json.optBoolean("usesVirtualDisplay", false)
              (plugin.c as i).D(
                platformViewId,
                usesVirtualDisplay,
              )
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            } catch (exception: JSONException) {
              (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
            }

            "TextInput.setEditingState" -> try {
              // The state is built from the JSON by t.a before C is called, so a JSONException
              // there leaves C uncalled and is answered as an error.
              handler.C(
                t.a(args as JSONObject),
              )
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            } catch (exception: JSONException) {
              (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
            }

            "TextInput.setClient" -> try {
              // The arguments are an array with the client id at index 0 and its configuration
              // object at index 1, which r.a parses; a NoSuchFieldException from that step is also
              // answered as an error.
              val array = args as JSONArray
              val clientId = array.getInt(0)
              val configuration = array.getJSONObject(1)
              (plugin.c as i).A(
                clientId,
                io.flutter.embedding.engine.systemchannels.r.a(configuration),
              )
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            } catch (exception: JSONException) {
              (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
            } catch (exception: NoSuchFieldException) {
              (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
            }

            "TextInput.hide" -> {
              // For a platform view on the physical display only editing.c runs; otherwise the
              // soft keyboard is also hidden using the view's window token.
              val editing = handler.b_2 as k
              if (editing.e_2.c as io.flutter.plugin.editing.j ==
                io.flutter.plugin.editing.j.PHYSICAL_DISPLAY_PLATFORM_VIEW
              ) {
                editing.c()
              } else {
                val view = editing.a
                editing.c()
                editing.b.hideSoftInputFromWindow(view.applicationWindowToken, 0)
              }
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            }

            "TextInput.show" -> {
              val editing = handler.b_2 as k
              val imm: InputMethodManager = editing.b
              val view = editing.a
              val configuration = editing.f
              // When the configuration's g.c is NONE, a show request hides the keyboard instead.
              // With no configuration, or any other value, the view takes focus and the keyboard
              // is requested.
              if (configuration != null &&
                configuration.g.c as io.flutter.embedding.engine.systemchannels.u ==
                io.flutter.embedding.engine.systemchannels.u.NONE
              ) {
                editing.c()
                imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
              } else {
                view.requestFocus()
                imm.showSoftInput(view, 0)
              }
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            }

            "TextInput.sendAppPrivateCommand" -> try {
              // Both action and data are required keys, and a missing one throws JSONException. An
              // empty data string sends no Bundle, while a non-empty one is sent in a Bundle under
              // the key data.
              val state = args as JSONObject
              val action = state.getString("action")
              val data = state.getString("data")
              var bundle: Bundle?
              if (data != null && data.isNotEmpty()) {
                bundle = Bundle()
                bundle.putString("data", data)
              } else {
                bundle = null
              }
              val connection = (plugin.c as i).b_2 as k
              connection.b.sendAppPrivateCommand(connection.a, action, bundle)
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            } catch (exception: JSONException) {
              (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
            }

            "TextInput.setEditableSizeAndTransform" -> try {
              // Only the first 16 numbers of transform are read, and a shorter array throws
              // JSONException from getDouble.
              val json = args as JSONObject
              val width = json.getDouble("width")
              val height = json.getDouble("height")
              val transform = json.getJSONArray("transform")
                .let { array ->
                  DoubleArray(16) { index -> array.getDouble(index) }
                }
              (plugin.c as i).B(width, height, transform)
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            } catch (exception: JSONException) {
              (result as io.flutter.embedding.engine.systemchannels.m).b("error", exception.message, null)
            }

            "TextInput.finishAutofillContext" -> {
              // Below API level 26 the call is answered without touching autofill. Otherwise true
              // commits the autofill context, false cancels it, and a null manager is skipped.
              val shouldSave = args as Boolean
              if (Build.VERSION.SDK_INT >= 26) {
                val autofill: AutofillManager? = (handler.b_2 as k).c
                if (autofill != null) {
                  if (shouldSave) {
                    autofill.commit()
                  } else {
                    autofill.cancel()
                  }
                }
              }
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            }

            "TextInput.clearClient" -> {
              // Nothing is torn down while a virtual-display platform view is the target, and the
              // call is still answered with success.
              val editing = handler.b_2 as k
              val view = editing.a
              val currentTarget = editing.e_2.c as io.flutter.plugin.editing.j
              val virtualDisplay = io.flutter.plugin.editing.j.VIRTUAL_DISPLAY_PLATFORM_VIEW
              if (currentTarget != virtualDisplay) {
                // The teardown order is editing.h.e, then c, then the configuration and state are
                // cleared and the target is reset to NO_TARGET with a fresh holder.
                editing.h.e(editing)
                editing.c()
                editing.f = null
                editing.d(null)
                val noTarget = io.flutter.plugin.editing.j.NO_TARGET
                editing.e_2 = androidx.appcompat.app.j(0, 7, noTarget)
                if (noTarget == virtualDisplay) {
                  editing.p = false
                }
                editing.m = null
                // Input is restarted only when root insets exist and the IME is not visible, so a
                // visible keyboard or a view with no root insets skips the restart.
                val insets: WindowInsetsCompat? = ViewCompat.getRootWindowInsets(view)
                if (insets != null && !insets.isVisible(WindowInsetsCompat.Type.ime())) {
                  editing.b.restartInput(view)
                }
              }
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            }

            "TextInput.requestAutofill" -> {
              val editing = handler.b_2 as k
              val view = editing.a
              // Autofill needs API level 26 or newer, a manager in c and a non-null g; otherwise
              // the call only answers success.
              if (Build.VERSION.SDK_INT >= 26 && editing.c != null && editing.g != null) {
                val autofillId = editing.f.j.a
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                // Copying m leaves the stored rect unchanged. The offset moves it from view to
                // screen coordinates; for example, m at (10,20) with the view at (100,300) gives
                // (110,320).
                val rect = Rect(editing.m)
                rect.offset(location[0], location[1])
                // The virtual id passed to the manager is the hash code of the autofill id.
                editing.c.notifyViewEntered(view, autofillId.hashCode(), rect)
              }
              (result as io.flutter.embedding.engine.systemchannels.m).c(null)
            }

            else -> (result as io.flutter.embedding.engine.systemchannels.m).a()
          }
        }
      }
    }
  }

  /**
   * Continuation for an enrollment-start task. A failed task passes its exception on as a failed
   * task, and a g2 response is repackaged together with target's FirebaseAuth into w.
   */
  override fun then(task: Task<Any?>): Any? {
    if (!task.isSuccessful) {
      val exception = task.exception
      // The !! means a failed task that carries no exception throws NullPointerException here
      // instead of returning a failed task.
      com.google.android.gms.common.internal.v.g(exception)
      return Tasks.forException<Any>(exception!!)
    }
    val response = task.result as a2
    if (response is g2) {
      // The secret key, the hash algorithm and the session info each pass through v.e before use,
      // while code length, interval and deadline are copied without checks.
      val sharedSecretKey = response.b
      com.google.android.gms.common.internal.v.e(sharedSecretKey)
      val hashAlgorithm = response.d
      com.google.android.gms.common.internal.v.e(hashAlgorithm)
      val codeLength = response.c
      val codeIntervalSeconds = response.e
      val enrollmentDeadline = response.f
      val sessionInfo = response.a
      com.google.android.gms.common.internal.v.e(sessionInfo)
      val authInstance = target as FirebaseAuth
      return Tasks.forResult(
        com.google.firebase.auth.internal.w(
          sharedSecretKey,
          hashAlgorithm,
          codeLength,
          codeIntervalSeconds,
          enrollmentDeadline,
          sessionInfo,
          authInstance,
        ),
      )
    }
    okhttp3.a.m(
      "Response should be an instance of StartTotpMfaEnrollmentResponse but was ${response.javaClass.name}.",
    )
    return null
  }

  /**
   * Forwards mode changes to the callback stored in the ActionMenuView's mMenuBuilderCallback
   * field, and does nothing when that field is null.
   */
  override fun onMenuModeChange(menu: MenuBuilder) {
    (ActionMenuView::class.java.getDeclaredField("mMenuBuilderCallback").apply { isAccessible = true }
      .get(target) as androidx.appcompat.view.menu.MenuBuilder.Callback?)?.onMenuModeChange(menu)
  }

  /**
   * Delegates to the static LoggerFactory, so this factory adds no caching or naming of its own.
   */
  override fun getLogger(name: String): org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(name)

  companion object {

    // @Volatile makes a write to c visible to other threads without locking.
    @Volatile
    @JvmField
    var c: c? = null

    @JvmStatic
    fun m(
      auth: e?,
      callback: (Any?) -> Any?,
      getResult: (Any?) -> Any?
    ) {
      // With no auth object the callback gets a failed Result with code NO_CURRENT_USER, and
      // getResult is never called.
      if (auth == null) {
        val error =
          n(
            "NO_CURRENT_USER",
            "No user currently signed in.",
            null,
          )
        callback(Result.failure<Any?>(error))
        return
      }

      // getResult must return a Task, and its completion is reported to callback through r, which
      // also receives auth.
      val task = getResult(auth) as Task<*>
      task.addOnCompleteListener(r(auth, callback))
    }

    @JvmStatic
    fun l(message: String, data: String): String {
      // For example, l("Done", "42") gives Done|T|42|* and neither part is escaped, so a | inside
      // message or data passes through as is.
      return "$message|T|$data|*"
    }
  }
}
