/*
 * Drives a NavigationMenuPanel inside a Robolectric Activity through fillMenuItems, taps, arrow
 * clicks, drags, selectTab and badge calls. It checks the highlight, badges, arrow visibility,
 * scroll position and what the listener receives. setUp builds a fresh Activity and panel for each
 * test and records every listener call in calls as an id-and-param pair. Tests settle the main
 * looper before reading views, because layout and scrolling run as posted work.
 */
package com.jalberix.wialon.presentation.root

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NavigationMenuPanelTest {

    /**
     * Entry i names the item with id 100 + i.
     */
    private val names = intArrayOf(
        android.R.string.ok, android.R.string.cancel, android.R.string.yes, android.R.string.no, android.R.string.copy,
        android.R.string.paste, android.R.string.cut, android.R.string.selectAll, android.R.string.untitled, android.R.string.search_go
    )
    private lateinit var activity: Activity
    private lateinit var panel: NavigationMenuPanel
    private lateinit var list: RecyclerView
    /**
     * add returns true, so the recording lambda returns true, as the example's listener does.
     */
    private val calls = mutableListOf<Pair<Int, Any?>>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        panel = NavigationMenuPanel(activity)
        activity.setContentView(panel)
        list = panel.findViewById(R.id.navigationView)
        panel.setOnNavigationItemSelectedListener { itemId, param -> calls.add(itemId to param) }
    }

    // Ten items with ids 100..109; about three and a half fit in the list.
    private fun fill(selectedItemId: Int) {
        panel.fillMenuItems(names.indices.map { NavigationMenuItemModel(100 + it, names[it], android.R.drawable.star_on) }, selectedItemId)
        settle()
    }

    /**
     * Advances the main looper by 100 ms and runs the layout and scroll work due within that time.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The !! throws for a position that is not laid out, so this works only for items on screen.
     */
    private fun item(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun tap(position: Int) = item(position).performClick()

    private fun firstVisible() = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private fun shown(id: Int) = panel.findViewById<View>(id).visibility == View.VISIBLE

    private fun tapArrow(id: Int) {
        panel.findViewById<ImageView>(id).performClick()
        settle()
    }

    private fun drag(fromX: Float, toX: Float) {
        // The events run at 0, 200, 400, 600 and 800 ms and hold y at 10, with the last move
        // repeating the end x before the lift.
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_MOVE to toX,
            MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX).forEachIndexed { i, (action, x) ->
            // Slow steps, so the drag comes to rest instead of flinging.
            val event = MotionEvent.obtain(0, i * 200L, action, x, 10f, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }

    @Test
    fun fillMenuItemsShowsTheItemsAndHighlightsTheSelectedOneWithoutReportingIt() {
        // Selecting 107 also scrolls it into view, which is why item(7) can be found.
        fill(107)

        assertEquals(activity.getString(names[7]), item(7).findViewById<TextView>(R.id.textView).text.toString())
        assertNotNull(item(7).findViewById<ImageView>(R.id.imageView).drawable)
        // Only the laid-out children are checked, and just the one at position 7 may be
        // highlighted.
        assertEquals(listOf(7), (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isSelected }.map { list.getChildAdapterPosition(it) })
        // Both arrows show because the list rests at neither end.
        assertTrue(shown(R.id.leftArrowImage) && shown(R.id.rightArrowImage))
        assertEquals(emptyList<Pair<Int, Any?>>(), calls)
    }

    @Test
    fun aTapMovesTheHighlightAndReportsTheItemButNotATapOnTheCurrentTab() {
        fill(100)

        // The tap on the current tab 100 is silent, the first tap on 102 reports it with a null
        // param, and the repeat tap on 102 is silent again.
        tap(0)
        tap(2)
        tap(2)

        assertEquals(listOf(102 to null), calls)
        settle()
        assertTrue(item(2).isSelected && !item(0).isSelected)
    }

    @Test
    fun selectTabHighlightsAndScrollsToTheTabAndAlwaysReportsIt() {
        fill(100)

        // Both calls report 108, even the second, when it is already current.
        panel.selectTab(108, "param")
        panel.selectTab(108)
        settle()

        assertEquals(listOf(108 to "param", 108 to null), calls)
        // Item 8 can be found only because selectTab scrolled it into view.
        assertTrue(item(8).isSelected)
    }

    @Test
    fun aParamFromSelectTabGoesOnlyWithTheNextSelectionOfThatIdAndOnce() {
        fill(100)

        panel.selectTab(103, "first")
        panel.selectTab(101)
        settle()
        tap(3)
        tap(1)
        tap(3)
        panel.selectTab(102, "second")
        settle()
        tap(1)
        tap(2)

        // The param "first" goes out with selectTab(103) and again with the first tap on 103, but
        // not the second, while "second" goes out with selectTab(102) only.
        assertEquals(listOf(103 to "first", 101 to null, 103 to "first", 101 to null, 103 to null,
            102 to "second", 101 to null, 102 to null), calls)
    }

    @Test
    fun aBadgeShowsOnItsItemAndLightsTheArrowOnTheSideWhereItIsHidden() {
        fill(100)

        // A badge left for an id that is not in the list lights no arrow.
        panel.addBadgeToTab(200)
        // With items 0 to 3 on screen, item 8 lies past the right edge.
        panel.addBadgeToTab(108)
        assertTrue(shown(R.id.badgeRightImageView) && !shown(R.id.badgeLeftImageView))
        panel.removeBadge(108)
        assertTrue(!shown(R.id.badgeRightImageView))

        panel.addBadgeToTab(101)
        settle()
        assertEquals(View.VISIBLE, item(1).findViewById<View>(R.id.badgeImageView).visibility)
        assertTrue(!shown(R.id.badgeLeftImageView))
        // Two pages on, the first visible item is 6, so the badged item 1 is hidden on the left.
        tapArrow(R.id.rightArrowImage)
        tapArrow(R.id.rightArrowImage)
        assertTrue(shown(R.id.badgeLeftImageView) && !shown(R.id.badgeRightImageView))
    }

    @Test
    fun theSelectedTabGetsNoBadgeAndLightsNoArrow() {
        fill(100)

        // The badge is refused because 100 is the current tab.
        panel.addBadgeToTab(100)
        settle()
        assertEquals(View.GONE, item(0).findViewById<View>(R.id.badgeImageView).visibility)

        panel.addBadgeToTab(108)
        panel.selectTab(108)
        tapArrow(R.id.leftArrowImage)
        // Back at the start, the badged item 108 is hidden on the right, yet as the current tab it
        // lights no arrow.
        assertEquals(0, firstVisible())
        assertTrue(!shown(R.id.badgeRightImageView))
    }

    @Test
    fun theArrowsScrollAPageAndHideAtTheirEnds() {
        fill(100)
        assertTrue(!shown(R.id.leftArrowImage) && shown(R.id.rightArrowImage))

        tapArrow(R.id.rightArrowImage)
        // Item 3, shown only in part, becomes the first visible item.
        assertEquals(3, firstVisible())
        assertTrue(shown(R.id.leftArrowImage) && shown(R.id.rightArrowImage))

        tapArrow(R.id.rightArrowImage)
        // A second page reaches the end, so the right arrow hides.
        assertTrue(!list.canScrollHorizontally(1) && !shown(R.id.rightArrowImage))

        // The first visible item is then 6: a page back is within the first page, so it goes to the start.
        tapArrow(R.id.leftArrowImage)
        assertEquals(0, firstVisible())
        assertTrue(!shown(R.id.leftArrowImage) && shown(R.id.rightArrowImage))
    }

    @Test
    fun aDragThatComesToRestGoesOnAPageInItsDirectionAndSnapsToAnItem() {
        fill(100)

        // The finger moves 40 px left, so the list goes forward a page.
        drag(200f, 160f)
        assertEquals(3, firstVisible())
        // Integer centres: some laid-out child must sit exactly at the list's middle.
        assertTrue((0 until list.childCount).map { list.getChildAt(it) }.any { (it.left + it.right) / 2 == list.width / 2 })

        // The finger moves 40 px right, so the list goes back a page to the start.
        drag(100f, 140f)
        assertEquals(0, firstVisible())
    }
}
