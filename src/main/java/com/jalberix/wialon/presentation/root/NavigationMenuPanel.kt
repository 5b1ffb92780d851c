/*
 * Hosts the tab strip as a compound view: a RecyclerView fed by NavigationMenuAdapter, with an
 * arrow button on each side and a badge dot on each arrow. Arrows and drags move the strip a page
 * of ITEM_IN_VIEW cells at a time. Whenever scrolling settles, each arrow is shown only if the
 * strip can still scroll that way, and the dots follow the adapter's checkBadges. Tab changes
 * reach the registered listener from a user tap, which skips the current tab and may carry a
 * parameter saved by selectTab, or from selectTab itself.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.support.setVisibilityGone
import com.jalberix.wialon.presentation.support.setVisibilityVisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager

import kotlinx.android.synthetic.main.navigation_menu_panel.view.*

class NavigationMenuPanel : ConstraintLayout {

    private var isInit: Boolean = false
    private lateinit var itemLayoutManager: ItemLayoutManager
    private lateinit var navigationMenuAdapter: NavigationMenuAdapter
    // Holds a parameter saved by selectTab for a tab id. The next tap-driven selection passes it
    // on only if the ids match, and clears it in every case.
    private var tabParam: Pair<Int, Any?>? = null
    private var currentSelectedItemId: Int = -1

    private var onNavigationItemSelectedListener: (itemId: Int, param: Any?) -> Boolean = { _, _ -> false }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun init() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.navigation_menu_panel, this, true)

        // The adapter is built around the inflated RecyclerView, which it later queries for
        // visible positions.
        navigationMenuAdapter = NavigationMenuAdapter(rootView.navigationView, object : OnBottomNavigationItemClickListener {
            override fun onItemClick(pos: Int, item: NavigationMenuItemModel) {
                onNavigationMenuItemSelected(item)
            }
        })
        itemLayoutManager = ItemLayoutManager(context, false)

        navigationView.apply {
            layoutManager = itemLayoutManager
            adapter = navigationMenuAdapter
        }

        LinearSnapHelper().also {
            it.attachToRecyclerView(rootView.navigationView)
            rootView.navigationView.onFlingListener = it
        }

        findViewById<RecyclerView>(R.id.navigationView).addOnScrollListener(listener)

        findViewById<ImageView>(R.id.leftArrowImage).setOnClickListener {
            scrollToLeft()
        }

        findViewById<ImageView>(R.id.rightArrowImage).setOnClickListener {
            scrollToRight()
        }
    }

    // Goes back one page from the first visible cell, and any result under ITEM_IN_VIEW becomes 0.
    // A first visible cell of 9 gives 5, while 6 gives 2 and so 0.
    private fun scrollToLeft() {
        findViewById<RecyclerView>(R.id.navigationView).let {
            var firstVisibleItemPosition = itemLayoutManager.findFirstVisibleItemPosition()
            firstVisibleItemPosition -= NavigationMenuAdapter.ITEM_IN_VIEW
            if (firstVisibleItemPosition < NavigationMenuAdapter.ITEM_IN_VIEW) {
                firstVisibleItemPosition = 0
            }

            itemLayoutManager.smoothScrollToPosition(it, RecyclerView.State(), firstVisibleItemPosition)
        }
    }

    private fun scrollToRight() {
        findViewById<RecyclerView>(R.id.navigationView).let {
            // This starts from the first visible item and advances one page,
            // clamped to the last index. With 10 items, 3 gives 7, and 8 gives 12, clamped to 9.
            var firstVisibleItemPosition = itemLayoutManager.findFirstVisibleItemPosition()
            firstVisibleItemPosition += NavigationMenuAdapter.ITEM_IN_VIEW

            if (firstVisibleItemPosition >= navigationMenuAdapter.itemCount) {
                firstVisibleItemPosition = navigationMenuAdapter.itemCount - 1
            }

            itemLayoutManager.smoothScrollToPosition(it, RecyclerView.State(), firstVisibleItemPosition)
        }
    }

    fun fillMenuItems(items: List<NavigationMenuItemModel>, selectedItemId: Int) {
        navigationMenuAdapter.setData(items)
        navigationMenuAdapter.select(selectedItemId)
        currentSelectedItemId = selectedItemId
        // Deferred by 100 ms so that the arrow check sees the strip after the new items are laid
        // out.
        postDelayed({
            changeArrowState()
        }, 100)
    }

    private fun changeArrowState() {

        // canScrollHorizontally(-1) tests the left side and (1) tests the right. An arrow is gone
        // once the strip is at that end.
        if (!findViewById<RecyclerView>(R.id.navigationView).canScrollHorizontally(-1)) {
            findViewById<ImageView>(R.id.leftArrowImage).setVisibilityGone()
        } else {
            findViewById<ImageView>(R.id.leftArrowImage).setVisibilityVisible()
        }

        if (!findViewById<RecyclerView>(R.id.navigationView).canScrollHorizontally(1)) {
            findViewById<ImageView>(R.id.rightArrowImage).setVisibilityGone()
        } else {
            findViewById<ImageView>(R.id.rightArrowImage).setVisibilityVisible()
        }

        showArrowBadge(navigationMenuAdapter.checkBadges())
    }

    private fun onNavigationMenuItemSelected(item: NavigationMenuItemModel) {
        if (isInit) {
            isInit = false
            return
        }

        // Tapping the tab that is already current does nothing, so the listener fires once per
        // change.
        if (item.id == currentSelectedItemId) return
        currentSelectedItemId = item.id

        var param: Any? = null
        // The saved parameter goes out only with the tab it was saved for.
        tabParam?.run {
            if (first == item.id) {
                param = second
            }
        }
        tabParam = null
        onNavigationItemSelectedListener.invoke(item.id, param)
    }

    fun setOnNavigationItemSelectedListener(listener: (itemId: Int, param: Any?) -> Boolean) {
        onNavigationItemSelectedListener = listener
    }

    fun addBadgeToTab(tabId: Int) {
        // The current tab never gets a badge here, but removeBadge has no such check.
        if (currentSelectedItemId != tabId) {
            showArrowBadge(navigationMenuAdapter.addBadge(tabId))
        }
    }

    private fun showArrowBadge(hiddenBadge: HiddenBadge) {
        val needShowLeftBadge = hiddenBadge.hiddenLeft
        setVisible(needShowLeftBadge, badgeLeftImageView)

        val needShowRightBadge = hiddenBadge.hiddenRight
        setVisible(needShowRightBadge, badgeRightImageView)
    }

    fun removeBadge(tabId: Int) {
        showArrowBadge(navigationMenuAdapter.removeBadge(tabId))
    }

    // Turns each user drag into a page move. onScrolled records the last direction and DRAGGING
    // marks the drag, so on IDLE the strip moves a page that way. The page scroll this starts
    // reaches IDLE with scrolled false, so it does not chain.
    val listener = object : RecyclerView.OnScrollListener() {

        var isScrollToLeft: Boolean? = null
        var scrolled = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrolled) {
                    isScrollToLeft?.run {
                        if (this) {
                            scrollToLeft()
                        } else {
                            scrollToRight()
                        }
                        // scrolled is reset only when a direction is known. After a drag whose
                        // last step had dx 0, it stays true until a later idle that has a
                        // direction.
                        scrolled = false
                    }
                }
                changeArrowState()
            }

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrolled = true
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A negative dx means leftward. A dx of 0 clears the direction, so the idle handler
            // does not page.
            isScrollToLeft = if (dx != 0) {
                dx <= 0
            } else {
                null
            }
        }
    }

    // Selects in code: the highlight and currentSelectedItemId change, and the listener gets param
    // directly, without the repeat check used for taps. A null param leaves any earlier tabParam
    // in place.
    fun selectTab(tabId: Int, param: Any? = null) {
        if (param != null) {
            tabParam = Pair(tabId, param)
        }
        currentSelectedItemId = tabId
        navigationMenuAdapter.select(tabId)
        onNavigationItemSelectedListener.invoke(tabId, param)
    }

}
