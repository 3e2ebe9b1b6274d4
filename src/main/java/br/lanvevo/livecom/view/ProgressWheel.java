/*
 * A View that draws two arcs with the same stroke in a centred square. The first is a full, faint
 * ring and the second is a solid arc of the current progress. setProgress stores the value and
 * calls invalidate, so each change leads to a new onDraw.
 */
package br.lanvevo.livecom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a faint ring and an arc of setProgress(degrees, 0 to 360) from the top,
 * drawn over a photo while it is sent.
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A stroke of 4 dp in pixels, e.g. 8 px on a screen of density 2; both paints use this
		// width.
		float width = 4 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0x55FFFFFF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(0xFFFFFFFF);
	}

	/** Degrees of the arc, 0 to 360. */
	public void setProgress(int progress) {
		// Values out of range are clamped, e.g. 400 becomes 360 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets the arc by half the stroke so the line stays inside the square. In a 100x60 view
		// with no padding and an 8 px stroke, size is 60, left 20, top 0, and bounds run from
		// (24,4) to (76,56).
		float half = rimPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left + half, top + half, left + size - half, top + size - half);
		// The ring is drawn first so the bar is painted over it.
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Starts at -90 degrees, which is the top, and sweeps clockwise by progress degrees.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
