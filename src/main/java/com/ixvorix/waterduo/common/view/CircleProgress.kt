/*
 * Draws one round-capped yellow arc that fills clockwise from the top of the view in proportion to
 * a progress fraction, which can be set at once or animated. onSizeChanged fits the arc's bounds
 * inside the view, and setProgress and setProgressWithAnim both cap the value at 1 and trigger a
 * redraw. onDraw then sweeps 360 times progress degrees.
 */
package com.ixvorix.waterduo.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil

class CircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Canvas angles grow clockwise from 3 o'clock, so -90 degrees starts the arc at 12
         * o'clock.
         */
        private const val startAngle = -90f
        private val arcColor = Color.parseColor("#FFCC00")
    }
    private val progressArcRectF = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var progressAnimator: ValueAnimator? = null

    private var arcWidth: Float = HBDisplayUtil.dp2Px(HBApplication.context, 6.4f)
    /**
     * With no setter called, half the circle is drawn.
     */
    private var progress = 0.5f

    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Insetting by half the stroke keeps the thick round-capped line inside the view, e.g. a
        // 6.4 dp stroke gives a 3.2 dp inset on every side.
        progressArcRectF.set(arcWidth/2, arcWidth/2, w - arcWidth/2, h - arcWidth/2)
        val rotateM = Matrix()
        rotateM.setRotate(startAngle, w/2f, h/2f)
    }

    fun setProgressWithAnim(progress: Float, animTimeInMillis: Long) {
        // Values above 1 become 1, and lower values pass through unchanged.
        val realProgress = if (progress > 1) 1f else progress

        // Detaching the old animator's listeners stops it from writing progress, so the new
        // animation starts from whatever value progress holds right now.
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator = ValueAnimator.ofFloat(this.progress, realProgress).setDuration(animTimeInMillis).apply {
            addUpdateListener { animation ->
                this@CircleProgress.progress = animation.animatedValue as Float
                invalidate()
            }
        }
        progressAnimator?.start()
    }

    fun setProgress(progress: Float) {
        val realProgress = if (progress > 1) 1f else progress

        this.progress = realProgress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = arcWidth
        //绘制弧形
        paint.color = arcColor
        // For example, progress 0.25 sweeps 90 degrees and ends at 3 o'clock.
        canvas.drawArc(progressArcRectF, startAngle, 360 * progress, false, paint)
    }
}
