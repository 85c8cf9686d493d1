// Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which no registry serves here.
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A loading indicator drawn as a three-quarter ring in the theme's accent colour. smoothToShow()
 * and smoothToHide() fade it in and out.
 */
class AVLoadingIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = RectF()

    init {
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        paint.color = a.getColor(0, Color.GRAY)
        a.recycle()
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (48 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    /**
     * Draws a fixed arc with no spin, while the library animates its chosen indicator; this stub
     * also ignores attributes such as indicatorName and indicatorColor.
     */
    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) / 8f
        paint.strokeWidth = stroke
        val side = minOf(width, height) - stroke
        ring.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        canvas.drawArc(ring, -90f, 270f, false, paint)
    }

    fun smoothToShow() {
        visibility = VISIBLE
        animate().alpha(1f).setDuration(FADE_MS)
    }

    fun smoothToHide() {
        animate().alpha(0f).setDuration(FADE_MS).withEndAction {
            if (alpha == 0f) visibility = GONE
        }
    }

    companion object {
        private const val FADE_MS = 200L
    }
}
