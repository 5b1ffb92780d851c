/*
 * Helpers that inflate a layout into a ViewGroup without attaching it, and switch a view between
 * VISIBLE and GONE.
 */
package com.jalberix.wialon.presentation.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup._inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

fun setVisible(visible: Boolean, view: View) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibilityGone() {
    visibility = View.GONE
}

fun View.setVisibilityVisible() {
    visibility = View.VISIBLE
}
