/*
 * Tests c objects in view roles against real AppCompat, Material and CoordinatorLayout classes
 * under an AppCompat theme. The tests cover a swipe-dismiss action that slides a view one width
 * away, and toolbar menu clicks forwarded to the Toolbar's listener. They also cover a
 * window-layout subscription that a returned method handle can remove, and a window insets
 * listener on CoordinatorLayout. WindowInfo provides the add and remove methods the subscription
 * test calls through, and keeps its consumers in a list.
 */
package com.google.firebase.platforminfo

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.behavior.SwipeDismissBehavior
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** C10-C13: the view roles, on the real AppCompat, Material and CoordinatorLayout classes. */
@RunWith(RobolectricTestRunner::class)
class CViewsTest {
  private val context: Context =
    ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)

  /**
   * A view 300 pixels wide laid out at x 0, so a dismiss must move it exactly one width, to 300 or
   * -300.
   */
  private fun laidOut() = View(context).apply { layout(0, 0, 300, 50) }

  @Test
  fun swipeDismissActionMovesTheViewAWidthAwayAndTellsTheListener() {
    val behavior = SwipeDismissBehavior<View>()
    var dismissed: View? = null
    behavior.setListener(object : SwipeDismissBehavior.OnDismissListener {
      override fun onDismiss(view: View) { dismissed = view }
      override fun onDragStateChanged(state: Int) {}
    })
    val view = laidOut()
    // In the default direction the action must move the view to left 300, fade it to alpha 0 and
    // pass that view to onDismiss.
    assertTrue(c(behavior, 10).c(view))
    assertEquals(300, view.left)
    assertEquals(0f, view.alpha)
    assertSame(view, dismissed)
    // End to start reverses the slide, so the second view must end at -300.
    behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START)
    val toLeft = laidOut()
    c(behavior, 10).c(toLeft)
    assertEquals(-300, toLeft.left)
    // When canSwipeDismissView refuses, the action must return false and leave position and alpha
    // unchanged.
    val refusing = object : SwipeDismissBehavior<View>() {
      override fun canSwipeDismissView(view: View) = false
    }
    val kept = laidOut()
    assertFalse(c(refusing, 10).c(kept))
    assertEquals(0, kept.left)
    assertEquals(1f, kept.alpha)
  }

  @Test
  fun toolbarMenuClicksGoToTheToolbarsListener() {
    val toolbar = Toolbar(context)
    val clicked = mutableListOf<MenuItem>()
    toolbar.setOnMenuItemClickListener { clicked += it; it.itemId == 1 }
    // Reading menu makes the toolbar create its ActionMenuView child, which single() then finds.
    toolbar.menu
    val menuView = (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ActionMenuView>().single()
    val menu = MenuBuilder(context)
    val handled = menu.add(0, 1, 0, "a")
    val ignored = menu.add(0, 2, 0, "b")
    // The result must be whatever the toolbar's listener returns, which is true only for item id
    // 1, and both items must reach the listener in order.
    assertTrue(c(menuView, 11).onMenuItemSelected(menu, handled))
    assertFalse(c(menuView, 11).onMenuItemSelected(menu, ignored))
    assertEquals(listOf(handled, ignored), clicked)
    // A standalone ActionMenuView outside any Toolbar must return false for the same item.
    assertFalse(c(ActionMenuView(context), 11).onMenuItemSelected(menu, handled))
  }

  /**
   * Plain class whose addWindowLayoutInfoListener and removeWindowLayoutInfoListener are reached
   * by name in the subscription test; consumers sit in a list that the test can call and count.
   */
  class WindowInfo {
    val listeners = mutableListOf<Consumer<Any?>>()

    fun addWindowLayoutInfoListener(activity: Activity, consumer: Consumer<Any?>) { listeners += consumer }

    fun removeWindowLayoutInfoListener(consumer: Consumer<Any?>) { listeners -= consumer }
  }

  @Test
  fun windowLayoutListenerIsRegisteredByReflectionAndRemovable() {
    val info = WindowInfo()
    val values = mutableListOf<Any?>()
    val activity = Robolectric.buildActivity(Activity::class.java).get()
    // k must register exactly one consumer on info, and a value given to that consumer must reach
    // the lambda unchanged.
    val subscription = c(javaClass.classLoader, 12).k(info, String::class, activity) { values += it }
    info.listeners.single().accept("layout")
    assertEquals(listOf<Any?>("layout"), values)
    // The subscription holds a method in a, its receiver in b and its argument in c; invoking it
    // must remove the consumer and empty the list.
    subscription.a.invoke(subscription.b, subscription.c)
    assertTrue(info.listeners.isEmpty())
  }

  @Test
  fun coordinatorLayoutKeepsNewInsetsOnly() {
    val layout = CoordinatorLayout(context)
    val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
    val listener = c(layout, 13)
    assertSame(insets, listener.onApplyWindowInsets(layout, insets))
    assertSame(insets, layout.lastWindowInsets)
    // New insets must be stored, enable drawing and request a layout.
    assertFalse(layout.willNotDraw())
    assertTrue(layout.isLayoutRequested)
    // Marking willNotDraw again and finishing a layout clears both effects, so the second call can
    // show that repeating the same insets changes neither.
    layout.setWillNotDraw(true)
    layout.measure(0, 0)
    layout.layout(0, 0, 100, 100)
    assertSame(insets, listener.onApplyWindowInsets(layout, insets))
    assertFalse(layout.isLayoutRequested)
    assertTrue(layout.willNotDraw())
  }
}
