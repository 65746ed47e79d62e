/*
 * Draws and edits a crop rectangle over its own area, keeping the four sides in the static Edge
 * enum, so all instances share one window. onSizeChanged sets bitmapRect to the view bounds and
 * places the window. ACTION_DOWN picks the sides within touchRadius of the finger, or the whole
 * window when it lands inside; ACTION_MOVE moves them, clamped to bitmapRect and minSize, and with
 * fixAspectRatio keepAspectRatio then reshapes the window. Touches are ignored until the first
 * layout.
 */
package audio.converter.video.cutter.mp3.cutter.widgets.cropview.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import audio.converter.video.cutter.mp3.cutter.widgets.cropview.window.edge.Edge;

/**
 * The crop window over the video: a frame whose sides are the Edge coordinates, the outside
 * dimmed. Dragging a side or a corner moves it, dragging inside moves the whole window; with a
 * fixed aspect ratio the window keeps that shape.
 */
public class CropViewLLP extends View {
    /**
     * The ratio setters re-place the window only once this is set; before that, onSizeChanged
     * places it.
     */
    public boolean initializedCropWindow;
    /** The area the window may cover: the whole view. */
    public Rect bitmapRect;
    /**
     * The ratio is aspectRatioX divided by aspectRatioY as floats.
     */
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    /**
     * Half-width of the band around a side that grabs it: 24 dp.
     */
    private final float touchRadius;
    /**
     * Smallest width and height a side drag leaves: 40 dp; keepAspectRatio does not check it.
     */
    private final float minSize;
    /** What the finger holds: the edges it moves, or all four when it moves the window. */
    private Edge horizontalEdge, verticalEdge;
    /**
     * True when the drag moves the whole window rather than sides.
     */
    private boolean moving;
    /**
     * Last finger position, for the move delta.
     */
    private float lastX, lastY;

    public CropViewLLP(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, scaling the stroke, touch radius and minimum size.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        // Mostly opaque black, drawn over everything outside the window.
        dimPaint.setColor(0xB0000000);
        touchRadius = 24 * density;
        minSize = 40 * density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change re-places the window, discarding the user's crop.
        bitmapRect = new Rect(0, 0, w, h);
        initCropWindow(bitmapRect);
    }

    /**
     * Places the window in rect: 10% in from each side, or with a fixed ratio the largest window of
     * that shape, centred.
     */
    public void initCropWindow(Rect rect) {
        if (rect == null) {
            return;
        }
        if (fixAspectRatio) {
            // Example: 16:9 in a 1080x1920 view takes width 1080 and height 607.5, which fits, so
            // TOP is (1920 − 607.5) / 2 = 656.25.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float width = rect.width();
            float height = width / ratio;
            if (height > rect.height()) {
                height = rect.height();
                width = height * ratio;
            }
            Edge.LEFT.coordinate = rect.left + (rect.width() - width) / 2;
            Edge.TOP.coordinate = rect.top + (rect.height() - height) / 2;
            Edge.RIGHT.coordinate = Edge.LEFT.coordinate + width;
            Edge.BOTTOM.coordinate = Edge.TOP.coordinate + height;
        } else {
            // Example: a 1000x800 rect gives insets of 100 and 80, so a window from 100,80 to
            // 900,720.
            float insetX = rect.width() * 0.1f;
            float insetY = rect.height() * 0.1f;
            Edge.LEFT.coordinate = rect.left + insetX;
            Edge.TOP.coordinate = rect.top + insetY;
            Edge.RIGHT.coordinate = rect.right - insetX;
            Edge.BOTTOM.coordinate = rect.bottom - insetY;
        }
        initializedCropWindow = true;
    }

    public void setFixedAspectRatio(boolean fixed) {
        // Changing the mode re-places the window from scratch, so a user crop is lost.
        fixAspectRatio = fixed;
        if (initializedCropWindow) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        if (initializedCropWindow) {
            initCropWindow(bitmapRect);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = Edge.LEFT.coordinate, t = Edge.TOP.coordinate;
        float r = Edge.RIGHT.coordinate, b = Edge.BOTTOM.coordinate;
        // The top and bottom bands span the full width, and the side bands only run between top
        // and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), t, dimPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, t, l, b, dimPaint);
        canvas.drawRect(r, t, getWidth(), b, dimPaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout bitmapRect is null and touches pass through.
        if (!isEnabled() || bitmapRect == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // LEFT is tried before RIGHT and TOP before BOTTOM, so when both sides are within
                // reach the finger takes LEFT or TOP.
                verticalEdge = near(x, Edge.LEFT.coordinate) ? Edge.LEFT
                        : near(x, Edge.RIGHT.coordinate) ? Edge.RIGHT : null;
                horizontalEdge = near(y, Edge.TOP.coordinate) ? Edge.TOP
                        : near(y, Edge.BOTTOM.coordinate) ? Edge.BOTTOM : null;
                // A side counts only if the finger is also within the window's span on the other
                // axis, widened by the radius: near LEFT but far above TOP grabs nothing.
                boolean inX = x > Edge.LEFT.coordinate - touchRadius && x < Edge.RIGHT.coordinate + touchRadius;
                boolean inY = y > Edge.TOP.coordinate - touchRadius && y < Edge.BOTTOM.coordinate + touchRadius;
                if (!inY) verticalEdge = null;
                if (!inX) horizontalEdge = null;
                // A move needs a touch strictly inside the window and on no side band.
                moving = verticalEdge == null && horizontalEdge == null
                        && x > Edge.LEFT.coordinate && x < Edge.RIGHT.coordinate
                        && y > Edge.TOP.coordinate && y < Edge.BOTTOM.coordinate;
                lastX = x;
                lastY = y;
                // Returning false on DOWN leaves the rest of this gesture to other views.
                if (!moving && verticalEdge == null && horizontalEdge == null) {
                    return false;
                }
                // Stops ancestors from intercepting the rest of this drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // Clamped so no side leaves bitmapRect: with LEFT at 10 and bitmapRect.left at
                    // 0, a drag of −30 moves by −10.
                    float dx = clamp(x - lastX, bitmapRect.left - Edge.LEFT.coordinate,
                            bitmapRect.right - Edge.RIGHT.coordinate);
                    float dy = clamp(y - lastY, bitmapRect.top - Edge.TOP.coordinate,
                            bitmapRect.bottom - Edge.BOTTOM.coordinate);
                    Edge.LEFT.coordinate += dx;
                    Edge.RIGHT.coordinate += dx;
                    Edge.TOP.coordinate += dy;
                    Edge.BOTTOM.coordinate += dy;
                } else {
                    // Sides follow the finger's absolute position, not the delta.
                    moveEdges(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The window stays where the drag left it.
                moving = false;
                verticalEdge = horizontalEdge = null;
                return true;
            default:
                return true;
        }
    }

    private void moveEdges(float x, float y) {
        if (verticalEdge == Edge.LEFT) {
            // Example: with RIGHT at 500 and minSize 120 px, LEFT can go no further right than 380
            // and no further left than bitmapRect.left.
            Edge.LEFT.coordinate = clamp(x, bitmapRect.left, Edge.RIGHT.coordinate - minSize);
        } else if (verticalEdge == Edge.RIGHT) {
            Edge.RIGHT.coordinate = clamp(x, Edge.LEFT.coordinate + minSize, bitmapRect.right);
        }
        if (horizontalEdge == Edge.TOP) {
            Edge.TOP.coordinate = clamp(y, bitmapRect.top, Edge.BOTTOM.coordinate - minSize);
        } else if (horizontalEdge == Edge.BOTTOM) {
            Edge.BOTTOM.coordinate = clamp(y, Edge.TOP.coordinate + minSize, bitmapRect.bottom);
        }
        if (fixAspectRatio) {
            keepAspectRatio();
        }
    }

    /**
     * Gives the window the fixed shape again after a side moved: the height follows the width
     * (the width follows the height when only a top or bottom side moved), growing away from the
     * held side and shrinking both when the view has no room.
     */
    private void keepAspectRatio() {
        // Example: 16:9 after RIGHT is dragged to a width of 320 gives height 180, so BOTTOM
        // becomes TOP + 180.
        float ratio = (float) aspectRatioX / aspectRatioY;
        float width = Edge.RIGHT.coordinate - Edge.LEFT.coordinate;
        float height = Edge.BOTTOM.coordinate - Edge.TOP.coordinate;
        // A held left or right side, corners included, makes the width lead; only a top or bottom
        // drag makes the height lead.
        if (verticalEdge != null) {
            height = width / ratio;
        } else {
            width = height * ratio;
        }
        // Both caps keep the ratio; after the second the height can only shrink, so the window
        // fits bitmapRect both ways.
        if (height > bitmapRect.height()) {
            height = bitmapRect.height();
            width = height * ratio;
        }
        if (width > bitmapRect.width()) {
            width = bitmapRect.width();
            height = width / ratio;
        }
        // The held side stays put and its opposite moves; with no side held on an axis, LEFT or
        // TOP stays.
        if (verticalEdge == Edge.LEFT) {
            Edge.LEFT.coordinate = Edge.RIGHT.coordinate - width;
        } else {
            Edge.RIGHT.coordinate = Edge.LEFT.coordinate + width;
        }
        if (horizontalEdge == Edge.TOP) {
            Edge.TOP.coordinate = Edge.BOTTOM.coordinate - height;
        } else {
            Edge.BOTTOM.coordinate = Edge.TOP.coordinate + height;
        }
        // Shift back inside the view, keeping the size.
        float dx = Math.max(bitmapRect.left - Edge.LEFT.coordinate, 0)
                + Math.min(bitmapRect.right - Edge.RIGHT.coordinate, 0);
        // The max term pulls in from the left or top, the min term from the right or bottom; since
        // the size fits, at most one term per axis is non-zero.
        float dy = Math.max(bitmapRect.top - Edge.TOP.coordinate, 0)
                + Math.min(bitmapRect.bottom - Edge.BOTTOM.coordinate, 0);
        Edge.LEFT.coordinate += dx;
        Edge.RIGHT.coordinate += dx;
        Edge.TOP.coordinate += dy;
        Edge.BOTTOM.coordinate += dy;
    }

    /**
     * Inclusive, within touchRadius on either side.
     */
    private boolean near(float value, float edge) {
        return Math.abs(value - edge) <= touchRadius;
    }

    /**
     * If min exceeds max the result is min, because max is applied first.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
