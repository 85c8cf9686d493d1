// Stand-in for the StyleableToast library, which no registry serves here.
package com.muddzdev.styleabletoastlibrary

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/**
 * A Toast made with Toast.makeText whose view is a rounded, coloured TextView with an optional
 * icon on its left. The background is slightly see-through until setMaxAlpha() is called.
 */
class StyleableToast(private val context: Context, private val text: String, private val length: Int) {
    private var backgroundColor = Color.DKGRAY
    private var textColor = Color.WHITE
    private var icon = 0
    private var alpha = 230

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setIcon(iconId: Int) {
        icon = iconId
    }

    fun setMaxAlpha() {
        alpha = 255
    }

    fun show() {
        val toast = Toast.makeText(context, text, length)
        val density = context.resources.displayMetrics.density
        val pad = (12 * density).toInt()
        val background = GradientDrawable()
        background.cornerRadius = 24 * density
        background.setColor(ColorUtils.setAlphaComponent(backgroundColor, alpha))
        val view = TextView(context)
        view.text = text
        view.setTextColor(textColor)
        view.background = background
        view.setPadding(2 * pad, pad, 2 * pad, pad)
        if (icon != 0) {
            val drawable = ContextCompat.getDrawable(context, icon)
            if (drawable != null) {
                val size = (24 * density).toInt()
                drawable.setBounds(0, 0, size, size)
                view.setCompoundDrawables(drawable, null, null, null)
                view.compoundDrawablePadding = pad
            }
        }
        toast.view = view
        toast.show()
    }
}
