package com.welrelin.tenderalerts.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflate layout file.
 *
 * @param layout layout file resource
 * @return inflated view
 */
fun ViewGroup.inflate(layout: Int): View {
    // attachToRoot is false, so the parent supplies layout params and the caller adds the view
    // itself.
    return LayoutInflater.from(context).inflate(layout, this, false)
}

/**
 * Safely set on click listener.
 *
 * @param onSafeClick callback on Click
 */
inline fun View.setSafeOnClickListener(crossinline onSafeClick: (View) -> Unit) {
    // Uses SafeClickListener's 1000 ms default interval between accepted clicks.
    setOnClickListener(SafeClickListener { onSafeClick(it) })
}

/**
 * Safely set on click listener.
 *
 * @param duration click duration
 * @param onSafeClick callback on Click
 */
inline fun View.setSafeOnClickListener(duration: Int, crossinline onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener(duration) { onSafeClick(it) })
}
