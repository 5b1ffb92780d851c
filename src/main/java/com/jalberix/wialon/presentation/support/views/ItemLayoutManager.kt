package com.jalberix.wialon.presentation.support.views

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ItemLayoutManager(context: Context, reverseLayout: Boolean) :
    LinearLayoutManager(context, RecyclerView.HORIZONTAL, reverseLayout) {

    // Brings the target item to the start of the list, so an arrow tap moves a whole page.
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
