/*
 * Draws text with an outline. After the normal filled pass, onDraw draws the same text again with
 * the paint switched to stroke mode and the text color set to strokeColor. During that second
 * pass, inStrokePass makes the compound padding getters return values cached just before the pass.
 * It also drops the invalidate and requestLayout calls that the temporary setters trigger, so the
 * outline lines up with the fill and causes no further draw. Drawables, shadow and the color list
 * are restored afterwards.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.media.editor.common.core.Styleables;

public class StrokeTextViewLLP extends AppCompatTextView {
	public Paint.Join strokeJoin;
	public float strokeMiter;
	public float strokeWidth;
	/**
	 * Boxed so that null means no outline. It is set only when the XML supplies attribute 0.
	 */
	public Integer strokeColor;
	public boolean inStrokePass = false;
	/**
	 * Filled at the start of each onDraw and read only while inStrokePass is true.
	 */
	public int[] paddingCache;

	public StrokeTextViewLLP(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public StrokeTextViewLLP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public final void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.strokeTextViewAttrs);
			if (a.hasValue(0)) {
				// Width comes from attribute 2 and defaults to 1 px. Miter is the current
				// strokeMiter, which is still 0 while the constructor runs.
				setStroke(a.getColor(0, Color.BLACK),
						a.getDimensionPixelSize(2, 1),
						Paint.Join.MITER,
						strokeMiter);
			}
			a.recycle();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Freeze paddings and suppress layout/invalidation while the stroke pass redraws the text
		paddingCache = new int[]{getCompoundPaddingLeft(), getCompoundPaddingRight(), getCompoundPaddingTop(), getCompoundPaddingBottom()};
		// The paddings above are taken while the drawables are still attached. Removing them below
		// would otherwise shrink the padding and shift the outline away from the fill.
		inStrokePass = true;
		int currentTextColor = getCurrentTextColor();
		ColorStateList textColors = getTextColors();
		Drawable[] drawables = getCompoundDrawables();
		float shadowRadius = getShadowRadius(), shadowDx = getShadowDx(), shadowDy = getShadowDy();
		int shadowColor = getShadowColor();
		// Drawables and shadow are removed so the second pass does not paint them twice. Setting
		// the current color turns the state list into a single color.
		setCompoundDrawables(null, null, null, null);
		setShadowLayer(0, 0, 0, 0);
		setTextColor(currentTextColor);
		if (strokeColor != null) {
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(strokeJoin);
			paint.setStrokeMiter(strokeMiter);
			// setTextColor also sets the paint color, so the stroke pass draws in strokeColor.
			setTextColor(strokeColor);
			paint.setStrokeWidth(strokeWidth);
			super.onDraw(canvas);
			// The paint goes back to FILL so that later draws are not outlined.
			paint.setStyle(Paint.Style.FILL);
			setTextColor(currentTextColor);
		}
		// The drawables, shadow and color states taken away for the stroke pass are put back.
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		// Puts back the full ColorStateList so that state-dependent colors work again.
		setTextColor(textColors);
		// Cleared only after every setter has run, because their invalidations must still be
		// dropped.
		inStrokePass = false;
	}

	private void setStroke(int color, float width, Paint.Join join, float miter) {
		strokeWidth = width;
		strokeColor = color;
		strokeJoin = join;
		strokeMiter = miter;
	}

	@Override
	public int getCompoundPaddingLeft() {
		// During the stroke pass, each of the four padding getters returns the value cached at the
		// start of onDraw.
		return !inStrokePass ? super.getCompoundPaddingLeft() : paddingCache[0];
	}

	@Override
	public int getCompoundPaddingRight() {
		return !inStrokePass ? super.getCompoundPaddingRight() : paddingCache[1];
	}

	@Override
	public int getCompoundPaddingTop() {
		return !inStrokePass ? super.getCompoundPaddingTop() : paddingCache[2];
	}

	@Override
	public int getCompoundPaddingBottom() {
		return !inStrokePass ? super.getCompoundPaddingBottom() : paddingCache[3];
	}

	@Override
	public void invalidate() {
		// The setters used during the stroke pass call these methods. Letting them through would
		// schedule another frame, and each frame would schedule the next.
		if (!inStrokePass) {
			super.invalidate();
		}
	}

	@Override
	public void postInvalidate() {
		if (!inStrokePass) {
			super.postInvalidate();
		}
	}

	@Override
	public void requestLayout () {
		if (!inStrokePass) {
			super.requestLayout();
		}
	}

	@Override
	public void invalidate(Rect rect) {
		if (!inStrokePass) {
			super.invalidate(rect);
		}
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		if (!inStrokePass) {
			super.postInvalidate(left, top, right, bottom);
		}
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (!inStrokePass) {
			super.invalidate(l, t, r, b);
		}
	}
}
