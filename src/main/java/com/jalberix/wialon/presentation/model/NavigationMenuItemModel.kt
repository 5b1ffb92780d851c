/*
 * Holds one menu entry's id with its name and icon resource ids, and resolves them through the
 * given Context.
 */
package com.jalberix.wialon.presentation.model

import android.content.Context
import android.graphics.drawable.Drawable

class NavigationMenuItemModel(
    val id: Int,
    private val nameRes: Int,
    private val iconRes: Int
) {

    fun getName(context: Context): String = context.getString(nameRes)

    fun getIcon(context: Context): Drawable? = context.getDrawable(iconRes)
}
