/*
 * Backs a horizontal tab strip in a RecyclerView, where each tab is a cell a quarter of the screen
 * wide showing a name, an icon and an optional badge dot. Selection is kept as an id, which
 * decides the highlighted cell, and as a position, which decides scrolling and badge checks. Both
 * select and cell taps update the pair and notify the adapter. Badged tab ids sit in a set, and
 * checkBadges compares their positions with the visible range so a caller can light left or right
 * indicators. Taps are forwarded to the listener passed in.
 */
package com.jalberix.wialon.presentation.root

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_bottom_navigation.*

class NavigationMenuAdapter(
    val recyclerView: RecyclerView,
    val onClickListener: OnBottomNavigationItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val ITEM_IN_VIEW = 4
    }

    private var selectedItemPosition: Int = 0
    private var selectedItemId: Int = -1

    var itemModels: List<NavigationMenuItemModel> = emptyList()
    private var badges: MutableSet<Int> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = NavigationBarViewHolder(parent._inflate(R.layout.item_bottom_navigation))
        // Width is taken from the whole display, not the parent: on a 1080 px wide screen each
        // cell is 270 px, so four cells fill the width.
        holder.itemView.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels / ITEM_IN_VIEW
        return holder
    }

    override fun getItemCount(): Int = itemModels.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Bindable<*>) {
            val item = itemModels[position]
            @Suppress("UNCHECKED_CAST")
            (holder as Bindable<NavigationMenuItemModel>).bind(item, position)
            // The highlight follows the id, so an id absent from the list highlights no cell.
            holder.itemView.isSelected = selectedItemId == item.id
        }
    }

    fun setData(items: List<NavigationMenuItemModel>) {
        itemModels = items
        notifyDataSetChanged()
    }

    fun select(itemId: Int) {
        // The fold keeps the last matching index and falls back to 0. With ids 5, 7, 9, select(9)
        // gives 2, while select(4) gives 0, scrolling to the start with no cell highlighted.
        val newSelectedItemPosition = itemModels.withIndex().fold(0) { acc, (i, item) ->
            if (item.id == itemId) i else acc
        }
        selectedItemId = itemId
        selectedItemPosition = newSelectedItemPosition
        notifyDataSetChanged()
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(newSelectedItemPosition)
    }

    fun addBadge(tabId: Int): HiddenBadge {
        badges.add(tabId)
        notifyDataSetChanged()
        return checkBadges()
    }

    fun removeBadge(tabId: Int): HiddenBadge {
        badges.remove(tabId)
        notifyDataSetChanged()
        return checkBadges()
    }

    fun checkBadges(): HiddenBadge {
        // Without a layout manager the range is -1 to 255, so a badged tab counts as hidden only
        // beyond position 255.
        val firstVisible = (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() ?: -1
        val lastVisible = (recyclerView.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition() ?: 255

        var hiddenLeft = false
        var hiddenRight = false

        badges.forEach { id ->
            val position = findPosition(id)
            // A badge on the selected tab, or on an id that is not in the list, never lights an arrow.
            if (position != -1 && position != selectedItemPosition) {
                if (position < firstVisible) hiddenLeft = true
                if (position > lastVisible) hiddenRight = true
            }
        }

        return HiddenBadge(hiddenLeft, hiddenRight)
    }

    private fun findPosition(tabId: Int): Int {
        // Returns -1 when no item has the id; with duplicate ids the last index wins.
        return itemModels.withIndex().fold(-1) { acc, (i, item) ->
            if (item.id == tabId) i else acc
        }
    }

    inner class NavigationBarViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), Bindable<NavigationMenuItemModel>,
        View.OnClickListener, LayoutContainer {

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Set in bind, so onClick relies on the holder having been bound first.
         */
        private lateinit var menuItem: NavigationMenuItemModel

        override fun bind(obj: NavigationMenuItemModel, position: Int) {
            textView.text = obj.getName(containerView.context)
            imageView.setImageDrawable(obj.getIcon(containerView.context))
            val needShowBadge = badges.contains(obj.id)
            setVisible(needShowBadge, badgeImageView)

            menuItem = obj
        }

        override fun onClick(v: View) {
            // A holder no longer tied to an adapter position ignores the click.
            if (adapterPosition == RecyclerView.NO_POSITION) return

            // The old cell is notified before the state changes so it rebinds unselected, and then
            // the new one rebinds highlighted.
            notifyItemChanged(selectedItemPosition)
            selectedItemId = menuItem.id
            selectedItemPosition = adapterPosition
            notifyItemChanged(selectedItemPosition)

            onClickListener.onItemClick(selectedItemPosition, menuItem)
        }
    }

}
