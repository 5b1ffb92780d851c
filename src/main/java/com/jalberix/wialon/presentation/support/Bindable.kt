/*
 * Lets a view holder fill itself from an object and its position.
 */
package com.jalberix.wialon.presentation.support

interface Bindable<T> {
    fun bind(obj: T, position: Int)
}
