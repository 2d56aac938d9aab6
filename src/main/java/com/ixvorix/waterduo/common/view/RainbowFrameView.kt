/*
 * Draws a rectangular border with a rainbow sweep gradient whose dashes travel around the edge
 * without end. onSizeChanged builds the gradient centred on the view, installs it as the paint's
 * shader and starts a looping animator. On each frame the animator puts a new dash phase on the
 * shared paint and invalidates, and draw strokes the rectangle with that paint. stopAnimation ends
 * the loop, and the next size change starts it again.
 */
package com.ixvorix.waterduo.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.prinotec.cnframework.utils.HBDisplayUtil

class RainbowFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gradient: SweepGradient? = null
    private var animator: ValueAnimator? = null
    /**
     * The same width sets the stroke and the inset of the drawn rectangle.
     */
    private val strokeWidth = HBDisplayUtil.dp2Px(context, 4f)
    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        // Once the shader from onSizeChanged is set, it supplies the colours in place of this one.
        paint.color = Color.RED
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With null positions the seven colours are spaced evenly around the centre, and starting
        // and ending on red hides the seam at 0/360 degrees.
        gradient = SweepGradient((w/2).toFloat(), (h/2).toFloat(), intArrayOf(Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED), null)
        paint.shader = gradient
        // Dash and gap are each half of width plus height, e.g. a 200x100 view gets 150 px dashes
        // and 150 px gaps, so two dashes fit its 600 px perimeter.
        startAnimation(floatArrayOf((w + h)/2f, (w + h)/2f), 4000L)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // The half-stroke inset keeps the line inside the view bounds, and zero radii give square
        // corners.
        val rect = RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2)
        canvas?.drawRoundRect(rect, 0f,0f, paint)
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    private fun startAnimation(intervals: FloatArray, duration: Long) {
        // Cancelling first stops an animator from an earlier size from also overwriting the path
        // effect.
        animator?.cancel()

        // The end phase is the full perimeter, 600 px for a 200x100 view, which is two whole 300
        // px dash patterns. Restarting from 0 therefore shows no jump.
        animator = ValueAnimator.ofFloat(0f, (width + height) * 2f).apply {
            addUpdateListener {
                // A DashPathEffect's phase is fixed when it is built, so each frame needs a new
                // one.
                paint.pathEffect = DashPathEffect(intervals, it.animatedValue as Float)
                invalidate()
            }
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            setDuration(duration)
        }.also {
            it.start()
        }
    }
}
