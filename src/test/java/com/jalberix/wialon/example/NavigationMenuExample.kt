/*
 * Hosts a NavigationMenuPanel of six items in an Activity, then prints each laid-out item's label
 * and highlight and both arrows' visibility, and taps one item. onCreate registers the listener
 * before filling the menu. The test runs the main looper before reading any view, because the list
 * lays out its items in posted work.
 */
package com.jalberix.wialon.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.root.NavigationMenuPanel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

// The example: an app's Activity with a NavigationMenuPanel. Run with `mvn test -Dtest=NavigationMenuExample`;
// Robolectric hosts the Activity, and the run prints what the panel shows and what a tap reports.
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val panel = NavigationMenuPanel(this)
        setContentView(panel)
        // The listener gets the item id and the param passed through selectTab, which is null for
        // taps; the lambda's last expression, true, is its return value.
        panel.setOnNavigationItemSelectedListener { itemId, param ->
            println("Listener: item $itemId selected, param $param")
            true
        }
        // The second argument is the id to highlight, here 2; filling with a selection does not
        // call the listener.
        panel.fillMenuItems(listOf(
            NavigationMenuItemModel(1, android.R.string.ok, android.R.drawable.ic_menu_add),
            NavigationMenuItemModel(2, android.R.string.copy, android.R.drawable.ic_menu_edit),
            NavigationMenuItemModel(3, android.R.string.paste, android.R.drawable.ic_menu_agenda),
            NavigationMenuItemModel(4, android.R.string.cut, android.R.drawable.ic_menu_delete),
            NavigationMenuItemModel(5, android.R.string.search_go, android.R.drawable.ic_menu_search),
            NavigationMenuItemModel(6, android.R.string.cancel, android.R.drawable.ic_menu_close_clear_cancel)
        ), 2)
    }
}

@RunWith(RobolectricTestRunner::class)
class NavigationMenuExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val list = activity.findViewById<RecyclerView>(R.id.navigationView)
        // childCount counts only the item views laid out now, so items past the visible width are
        // not printed.
        for (i in 0 until list.childCount) {
            val item = list.getChildAt(i)
            println("Item: ${item.findViewById<TextView>(R.id.textView).text}" + if (item.isSelected) " (selected)" else "")
        }
        println("Left arrow shown: ${activity.findViewById<View>(R.id.leftArrowImage).visibility == View.VISIBLE}, " +
            "right arrow shown: ${activity.findViewById<View>(R.id.rightArrowImage).visibility == View.VISIBLE}")

        println("Tapping the third item shown")
        // This is the third child view; the listener prints only if this item is not already
        // highlighted.
        list.getChildAt(2).performClick()
    }
}
