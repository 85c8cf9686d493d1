// Stand-in for the BadgeView library (com.alviscodes.badge), which no registry serves here.
package com.alviscodes.badge

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A red round badge with white text, drawn in the top right corner of its target view through
 * the target's overlay. Binding another view moves the badge there; empty text draws nothing.
 */
class BadgeView(context: Context?) : Drawable() {
    private val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var target: View? = null
    private var text: String? = null

    init {
        fill.color = Color.rgb(211, 47, 47)
        textPaint.color = Color.WHITE
        textPaint.textSize = 11 * density
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.CENTER
    }

    fun bindTarget(view: View): BadgeView {
        if (target !== view) {
            target?.overlay?.remove(this)
            target = view
            view.overlay.add(this)
        }
        return this
    }

    fun setBadgeText(badgeText: String?): BadgeView {
        text = badgeText
        val view = target
        if (view != null) {
            setBounds(0, 0, view.width, view.height)
            view.invalidate()
        }
        return this
    }

    override fun draw(canvas: Canvas) {
        val view = target ?: return
        val label = text
        if (label.isNullOrEmpty()) return
        val radius = maxOf(9 * density, textPaint.measureText(label) / 2 + 4 * density)
        val cx = view.width - radius
        val cy = radius
        canvas.drawCircle(cx, cy, radius, fill)
        canvas.drawText(label, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        fill.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fill.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
