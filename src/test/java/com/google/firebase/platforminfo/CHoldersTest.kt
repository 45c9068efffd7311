/*
 * Checks c objects built from different arguments that keep or produce a single value. One clears
 * restored app id preferences once and then leaves them alone. Others return a given or built
 * value from get, collect names in call order, replace corrupt data store contents and join a log
 * line.
 */
package com.google.firebase.platforminfo

import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** C1, C2 (+C19, C20), C3, C9, C18: the roles that keep or build a value. */
@RunWith(RobolectricTestRunner::class)
class CHoldersTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  @Test
  fun restoredAppIdPrefsAreClearedOnceThenKept() {
    val prefs = context.getSharedPreferences("com.google.android.gms.appid", 0)
    prefs.edit().putString("x", "1").commit()
    // The first construction must empty the preferences and create the no-backup marker file; the
    // second, with the marker present, must keep the newly written entry.
    c(context)
    assertTrue(prefs.all.isEmpty())
    assertTrue(File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup").exists())
    prefs.edit().putString("y", "2").commit()
    c(context)
    assertEquals(mapOf("y" to "2"), prefs.all)
  }

  @Test
  fun holdsTheGivenOrBuiltValue() {
    assertEquals("x", c("x", 3).get())
    val content = Uri.parse("content://media/1")
    val info = c(content, ClipDescription("d", arrayOf("image/png")), Uri.parse("https://example.org/1")).get()
    assertEquals(content, (info as androidx.core.view.inputmethod.g).a.contentUri)
    val text = EditText(context)
    assertSame(text, (c(text).get() as androidx.appcompat.app.w).a)
  }

  @Test
  fun collectsNamesInOrder() {
    val names = c(26)
    names.h("a")
    names.h("b")
    assertEquals(listOf("a", "b"), names.get())
  }

  @Test
  fun corruptDataStoreIsReplacedByTheHandlersData() {
    // Passing a corruption exception to b must produce the empty map as the replacement data.
    val replacement = c(com.google.firebase.datastorage.a("settings"), 9)
      .b(androidx.datastore.core.b("bad file", null))
    assertEquals(emptyMap<String, Any>(), replacement)
  }

  @Test
  fun joinsALogLine() {
    // The joined line places T and * between and after the two given parts.
    assertEquals("a|T|b|*", c.l("a", "b"))
  }
}
