/*
 * Holds two flags, one for the left side and one for the right.
 */
package com.jalberix.wialon.presentation.root

data class HiddenBadge(val hiddenLeft: Boolean, val hiddenRight: Boolean)
