/*
 * Draws a touch-driven meter made of 60 bars, each taller than the one before it. Bars whose left
 * edge lies left of touchX are green; the others are red. onMeasure derives the bar width and
 * height step from the view size and places touchX from progress/maxProgress. Touches move touchX,
 * clamped inside the view, and request redraws. viewHeight, barWidth and barStep are static, so
 * all instances share them, holding the values from whichever instance was measured last.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class VerticalBarProgressViewLLP extends View {

	public long lastMoveTime;
	public int measuredHeight;
	public int measuredWidth;
    public int progress;

	public int maxProgress;
	public Paint barPaint;
	public Rect barRect;
	public float touchX;
	public static int viewHeight;
	public static int barWidth;
	public static int barStep;

	public VerticalBarProgressViewLLP(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.progress = 0;
        // With the default range of 300 and progress 0, touchX starts at the left edge.
        this.maxProgress = 300;
        this.lastMoveTime = -1;
		initialize(attrs);
	}

	public VerticalBarProgressViewLLP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.progress = 0;
        this.maxProgress = 300;
        this.lastMoveTime = -1;
		initialize(attrs);
	}

	public final void initialize(@Nullable AttributeSet attrs) {
		barRect = new Rect();
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (attrs == null) {
			return;
		}
		// Set only when inflated from XML. onDraw sets green or red before each bar in any case.
		barPaint.setColor(Color.TRANSPARENT);
	}

	@Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < 60; i++) {
            // Bar i spans barWidth*(2i+1) to barWidth*(2i+2), with a gap of one barWidth before
            // it. For example, barWidth 10 puts bar 0 at 10..20 and bar 1 at 30..40.
            this.barRect.left = (barWidth * 2 * i) + barWidth;
            // Each bar is barStep taller than the one before it, so bar 29 (30 steps) reaches the
            // full height.
            this.barRect.top = this.measuredHeight - (barStep * (i + 1));
            int barRight = (barWidth * 2 * i) + (barWidth * 2);
            if (barRight - barWidth < this.touchX) {
                this.barPaint.setColor(Color.GREEN);
            } else {
                this.barPaint.setColor(Color.RED);
            }
            this.barRect.right = barRight;
            this.barRect.bottom = this.measuredHeight;
            canvas.drawRect(this.barRect, this.barPaint);
            // For example, width 600, max 300 and touchX 200 give 100. Values in (99, 102] snap to
            // exactly 100.
            float newProgress = (this.touchX * this.maxProgress) / this.measuredWidth;
            if (newProgress > 99.0f && newProgress <= 102.0f) {
                newProgress = 100.0f;
            }
            if (newProgress >= this.maxProgress || newProgress < 0.0f) {
                throw null;
            }
            if (this.progress == 99 || this.progress == 101) {
                this.progress = 100;
            }
        }
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		this.measuredHeight = measuredHeight;
		viewHeight = measuredHeight;
		// Integer division. For example, width 600 gives barWidth 10, and height 300 gives barStep
		// 10.
		barWidth = this.measuredWidth / 60;
		barStep = viewHeight / 30;
		// All operands are ints, so the product is truncated before it becomes a float. For
		// example, width 601 with progress 1 of 300 gives 2.
		this.touchX = (this.measuredWidth * this.progress) / this.maxProgress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clamped to 0..width-1. A press alone does not redraw; the bar colors change on
                // release or on a throttled move.
                this.touchX = Math.max(0f, Math.min(event.getX(), this.measuredWidth - 1));
                break;
            case MotionEvent.ACTION_UP:
                this.touchX = Math.max(0f, Math.min(event.getX(), this.measuredWidth - 1));
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
	            // Throttle redraws while dragging
	            if (System.currentTimeMillis() - lastMoveTime > 50) {
			        lastMoveTime = System.currentTimeMillis();
			        this.touchX = Math.max(0f, Math.min(event.getX(), this.measuredWidth - 1));
			        invalidate();
		        }
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps coming to this view.
        return true;
    }
}
