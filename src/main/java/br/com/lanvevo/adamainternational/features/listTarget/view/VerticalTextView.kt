package br.com.lanvevo.adamainternational.features.listTarget.view

import android.content.Context
import android.graphics.Canvas
import android.widget.TextView

/**
 * TextView drawn rotated 90 degrees: topDown reads from top to bottom, otherwise from bottom to top.
 * Width and height are swapped when measuring.
 */
class VerticalTextView(context: Context?, private val topDown: Boolean) : TextView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = currentTextColor
        paint.drawableState = drawableState
        canvas.save()
        if (topDown) {
            canvas.translate(width.toFloat(), 0f)
            canvas.rotate(90f)
        } else {
            canvas.translate(0f, height.toFloat())
            canvas.rotate(-90f)
        }
        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        layout.draw(canvas)
        canvas.restore()
    }
}
