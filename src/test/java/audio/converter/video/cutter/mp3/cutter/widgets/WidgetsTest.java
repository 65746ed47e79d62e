/*
 * Robolectric tests for two custom views, each laid out at exactly 600 by 300. Touches at, beyond
 * and before the bar view's edges must not break drawing, and its touchX is expected to clamp to
 * 0. The stroke text view must keep its compound drawable, shadow and colour state list after a
 * draw.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Backed by a bitmap the same size as layOut, so the text view draws onto real pixels.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 300);
    }

    @Test
    public void theBarViewDrawsAfterTouchesAtAndPastItsEdges() {
        VerticalBarProgressViewLLP bars = new VerticalBarProgressViewLLP(context, null);
        layOut(bars);
        // 600 is exactly the width, 750 lies past it and -30 lies before the left edge; each touch
        // is followed by a draw.
        for (float x : new float[]{600f, 750f, -30f}) {
            bars.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0));
            bars.draw(new Canvas());
        }
        // The last touch, at -30, is expected to leave touchX clamped to 0.
        assertEquals(0f, bars.touchX, 0f);
    }

    @Test
    public void theStrokePassGivesBackDrawablesShadowAndColourStates() {
        StrokeTextViewLLP text = new StrokeTextViewLLP(context, null);
        Drawable icon = new ColorDrawable(Color.BLUE);
        icon.setBounds(0, 0, 20, 20);
        ColorStateList colours = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.RED, Color.WHITE});
        text.setText("Title");
        text.setCompoundDrawables(icon, null, null, null);
        text.setShadowLayer(3f, 1f, 2f, Color.BLACK);
        text.setTextColor(colours);
        layOut(text);
        text.draw(canvas);
        // assertSame checks that the very same objects are in place after drawing, not just equal
        // values.
        assertSame(icon, text.getCompoundDrawables()[0]);
        assertEquals(3f, text.getShadowRadius(), 0f);
        assertSame(colours, text.getTextColors());
    }
}
