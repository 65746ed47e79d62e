/*
 * Draws a trim timeline for a video. It shows a strip of frame thumbnails, dims the parts outside
 * the left and right handles, frames the selection in white, and adds a red play cursor with a
 * text label underneath. Positions are fractions 0..1 of the track, which is the view width minus
 * 16 dp on each side. onDraw starts a worker thread when no thumbnails are loaded and a path is
 * set, and the worker posts each scaled frame back to the UI thread. loadGeneration goes up on
 * every clear or width change, so a load begun for an earlier window stops and its frames are
 * discarded. Touches move only the play cursor and report through timelineListener.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import audio.converter.video.cutter.mp3.cutter.R;

import com.app.media.editor.common.core.util.AppDirs;

import java.util.ArrayList;

public class VideoTimelinePlayViewLLP extends View {
	public static final int HIT_LEFT_THUMB = 0;

	public Paint borderPaint, dimPaint, cursorPaint;
	public Drawable leftHandle;
	public Drawable rightHandle;
	/**
	 * By default the whole track is selected and the cursor sits in the middle.
	 */
	public float leftFraction, rightFraction = 1, playFraction = 0.5f;

	public ArrayList<Bitmap> thumbnails = new ArrayList<>();
	public float aspectScale = 1;
	public int lastWidth;
	public RectF tempRect = new RectF();

	/**
	 * The list holds exclusionRect itself, so setting the rect in onLayout updates what the list
	 * passes on.
	 */
	public ArrayList<Rect> gestureExclusionRects = new ArrayList<>();
	public Rect exclusionRect = new Rect();

	public VideoTimelinePlayViewLLP(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public VideoTimelinePlayViewLLP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public final void initialize(Context context) {
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.WHITE);

		dimPaint = new Paint();
		// Half-transparent black, used both to dim the unselected areas and as the cursor shadow.
		dimPaint.setColor(0x7f000000);

		cursorPaint = new Paint();
		cursorPaint.setColor(Color.RED);

		leftHandle = context.getResources().getDrawable(R.drawable.ico_vid_cropleft);
		// Multiplying with black tints the handle icons black.
		leftHandle.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
		rightHandle = context.getResources().getDrawable(R.drawable.ico_vid_cropright);
		rightHandle.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));

		gestureExclusionRects.add(exclusionRect);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(AppDirs.dp(12));
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onDraw(Canvas canvas) {
        int startX = AppDirs.dp(16);
        int width = getMeasuredWidth() - AppDirs.dp(32);
        // For example, measured width 400 px at density 1 gives width 368. leftFraction 0.25 then
        // gives leftX = 16 + 92 = 108.
        int leftX = startX + ((int) (leftFraction * ((float) width)));
        int rightX = startX + ((int) (rightFraction * ((float) width)));
        canvas.save();
        // Clips the thumbnails and dimming to the track band from 4 to 48 dp, so a last partial
        // thumbnail does not spill out.
        canvas.clipRect(startX, AppDirs.dp(4), width + AppDirs.dp(20), AppDirs.dp(48));
        // loadingThumbnails keeps later frames from starting a second thread. width > 0 waits
        // until the view has been measured.
        if (this.thumbnails.isEmpty() && videoPath != null && !loadingThumbnails && width > 0) {
            loadThumbnails(width);
        }
        if (!this.thumbnails.isEmpty()) {
            int thumbIndex = 0;
            for (int a = 0; a < this.thumbnails.size(); a++) {
                Bitmap bitmap = this.thumbnails.get(a);
                if (bitmap != null) {
                    // thumbIndex moves past null slots too, so each frame stays at its own
                    // multiple of thumbWidth.
                    canvas.drawBitmap(bitmap, (float) ((thumbIndex * thumbWidth) + startX), (float) AppDirs.dp(6), null);
                }
                thumbIndex++;
            }
        }
        int top = AppDirs.dp(6);
        // Dim the parts outside the selected range, then frame the selection
        canvas.drawRect((float) startX, (float) top, (float) leftX, (float) AppDirs.dp(46), this.dimPaint);
        // The right dim starts 4 dp past rightX, where the right border (rightX+2 to rightX+4)
        // ends.
        canvas.drawRect(((float) rightX) + AppDirs.dp(4), (float) top, ((float) (startX + width)) + AppDirs.dp(4), (float) AppDirs.dp(46), this.dimPaint);
        canvas.drawRect((float) leftX, (float) AppDirs.dp(4), ((float) leftX) + AppDirs.dp(2), (float) AppDirs.dp(48), this.borderPaint);
        canvas.drawRect(((float) rightX) + AppDirs.dp(2), (float) AppDirs.dp(4), ((float) rightX) + AppDirs.dp(4), (float) AppDirs.dp(48), this.borderPaint);
        // The top and bottom edges are 2 dp thick and join the two side borders into a frame.
        canvas.drawRect(((float) leftX) + AppDirs.dp(2), (float) AppDirs.dp(4), ((float) rightX) + AppDirs.dp(4), (float) top, this.borderPaint);
        canvas.drawRect(((float) leftX) + AppDirs.dp(2), (float) (AppDirs.dp(48) - AppDirs.dp(2)), ((float) rightX) + AppDirs.dp(4), (float) AppDirs.dp(48), this.borderPaint);
        canvas.restore();
        RectF rectF = this.tempRect;
        rectF.left = (float) (leftX - AppDirs.dp(8));
        rectF.right = ((float) leftX) + AppDirs.dp(2);
        rectF.top = (float) AppDirs.dp(4);
        this.tempRect.bottom = (float) AppDirs.dp(48);
        canvas.drawRoundRect(this.tempRect, (float) AppDirs.dp(2), (float) AppDirs.dp(2), this.borderPaint);

        // The 18 dp icon is centred in the 44 dp band: top = 4 + (44-18)/2 = 17 dp, bottom = 22 +
        // 13 = 35 dp.
        this.leftHandle.setBounds(leftX - AppDirs.dp(8), AppDirs.dp(4) + ((AppDirs.dp(44) - AppDirs.dp(18)) / 2), leftX + AppDirs.dp(2), AppDirs.dp(22) + (AppDirs.dp(44) - AppDirs.dp(18)) / 2);
        this.leftHandle.draw(canvas);

        rectF = this.tempRect;
        rectF.left = ((float) rightX) + AppDirs.dp(2);
        rectF.right = ((float) rightX) + AppDirs.dp(12);
        rectF.top = (float) AppDirs.dp(4);
        this.tempRect.bottom = (float) AppDirs.dp(48);
        canvas.drawRoundRect(this.tempRect, (float) AppDirs.dp(2), (float) AppDirs.dp(2), this.borderPaint);

        this.rightHandle.setBounds(rightX + AppDirs.dp(2), AppDirs.dp(4) + ((AppDirs.dp(44) - AppDirs.dp(18)) / 2), rightX + AppDirs.dp(12), AppDirs.dp(22) + (AppDirs.dp(44) - AppDirs.dp(18)) / 2);
        this.rightHandle.draw(canvas);

        // Playback cursor: shadow first, then the cursor itself
        float x = (((float) width) * this.playFraction) + AppDirs.dp(18);
        rectF = this.tempRect;
        rectF.left = x - ((float) AppDirs.dpFloat(1.5f));
        rectF.right = AppDirs.dpFloat(1.5f) + x;
        rectF.top = (float) AppDirs.dp(2);
        this.tempRect.bottom = (float) AppDirs.dp(80);
        // The shadow is 3 dp wide with a 15.5 dp knob, half a dp larger than the red cursor drawn
        // over it, so a dark rim shows around the cursor.
        canvas.drawRoundRect(this.tempRect, (float) AppDirs.dp(1), (float) AppDirs.dp(1), this.dimPaint);
        canvas.drawCircle(x, (float) AppDirs.dp(80), (float) AppDirs.dpFloat(15.5f), this.dimPaint);

        rectF = this.tempRect;
        rectF.left = x - ((float) AppDirs.dp(1));
        rectF.right = ((float) AppDirs.dp(1)) + x;
        rectF.top = (float) AppDirs.dp(2);
        this.tempRect.bottom = (float) AppDirs.dp(80);
        canvas.drawRoundRect(this.tempRect, (float) AppDirs.dp(1), (float) AppDirs.dp(1), this.cursorPaint);
        canvas.drawCircle(x, (float) AppDirs.dp(80), (float) AppDirs.dp(15), this.cursorPaint);
        if (progressLabel != null) {
            // Drawn centred on the cursor, 108 dp down, below the knob.
            canvas.drawText(progressLabel, x, (float) AppDirs.dp(108), this.labelPaint);
        }
    }

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// From Q onward, the whole view is excluded from system edge gestures, so a drag near the
		// screen edge reaches this view.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			exclusionRect.set(0, 0, right - left, getMeasuredHeight());
			setSystemGestureExclusionRects(gestureExclusionRects);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// The number and position of thumbnails depend on the width. The bitmaps are therefore
		// recycled, the generation is bumped and the loading flag is cleared, so the next onDraw
		// loads them again.
		if (lastWidth != width) {
			for (int a = 0; a < thumbnails.size(); a++) {
				Bitmap bitmap = thumbnails.get(a);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			thumbnails.clear();
			loadGeneration++;
			loadingThumbnails = false;
			invalidate();
			lastWidth = width;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		float left, right;

		// Track width in px. A move maps x to (x - 16 dp) / width, clamped to 0..1. For example,
		// width 368 with x = 200 gives 0.5.
		int width = getMeasuredWidth() - AppDirs.dp(32);
		int startMargin = AppDirs.dp(16);
		left = AppDirs.dp(16) + (leftFraction * width);
		right = AppDirs.dp(16) + (rightFraction * width);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Stops scrolling parents from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// timelineListener must be set before the first touch; this call does not check it for
			// null.
			timelineListener.onDragStateChanged(event.getAction());
			// Claiming the down event is what makes the later move and up events arrive here.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			timelineListener.onDragStateChanged(event.getAction());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The play cursor follows the finger: its fraction of the track, held within 0..1.
			timelineListener.onPlayProgressChanged(Math.max(0f, Math.min(1f, (x - startMargin) / width)));
		}
		return true;
	}

	/** Receives drags of the play cursor: the state (a MotionEvent action) and the fraction. */
	public interface TimelineListener {
		void onDragStateChanged(int action);

		void onProgressChanged(int action, float percentage);

		void onPlayProgressChanged(float progress);
	}

	public TimelineListener timelineListener;
	/** The window shown: videoLength ms of the file from startOffset ms. */
	public long videoLength;
	public long startOffset;
	public String videoPath;
	/** Time shown under the play cursor. */
	public String progressLabel;
	public Paint labelPaint;
	/**
	 * Set on the UI thread by each posted frame.
	 */
	public int thumbWidth;
	public boolean loadingThumbnails;
	/** Raised whenever the thumbnails are dropped, so a load still running for the old window stops. */
	public int loadGeneration;

	/**
	 * Shows the window of videoLength ms from startOffset ms of the file at path, with the handles at
	 * left and right, and loads its thumbnails again.
	 */
	public void setVideoPath(String path, float left, float right, long videoLength, long startOffset) {
		this.videoPath = path;
		this.leftFraction = left;
		this.rightFraction = right;
		this.videoLength = videoLength;
		this.startOffset = startOffset;
		// Drops the old frames. The invalidate that follows lets onDraw start loading the new
		// window.
		clearThumbnails();
		invalidate();
	}

	public void setProgress(float progress, String label) {
		// progress is a fraction 0..1 of the track width. The label is drawn under the cursor.
		playFraction = progress;
		progressLabel = label;
		invalidate();
	}

	public void setLeftProgress(float value) {
		leftFraction = value;
		invalidate();
	}

	public void setRightProgress(float value) {
		rightFraction = value;
		invalidate();
	}

	/** Stops any thumbnail load and frees the thumbnails. */
	public void destroy() {
		clearThumbnails();
		// With no path, onDraw does not start another load.
		videoPath = null;
	}

	public final void clearThumbnails() {
		// Bumped before recycling, so frames still in flight from a running load are recycled when
		// they arrive instead of being added.
		loadGeneration++;
		loadingThumbnails = false;
		for (Bitmap bitmap : thumbnails) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		thumbnails.clear();
	}

	/**
	 * Fills the track with frames of the window, each 40 dp high and as wide as the video's aspect
	 * gives, taken on a worker thread at evenly spaced times.
	 */
	public final void loadThumbnails(final int trackWidth) {
		loadingThumbnails = true;
		// Copies the fields so the worker uses the window as it was when the load started. Only
		// loadGeneration is read live, to stop early.
		final int generation = loadGeneration;
		final String path = videoPath;
		final long from = startOffset;
		final long length = videoLength;
		final int height = AppDirs.dp(40);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					// Frames stay square (height by height) if the size metadata is missing or
					// does not parse.
					int w = height;
					try {
						int vw = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
						int vh = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
						// Width and height are swapped for rotated videos so the frame matches the
						// displayed orientation.
						if ("90".equals(rotation) || "270".equals(rotation)) {
							int t = vw;
							vw = vh;
							vh = t;
						}
						if (vw > 0 && vh > 0) {
							// For example, 1920x1080 with height 80 px gives w = 80 * 1920 / 1080
							// = 142.
							w = Math.max(1, height * vw / vh);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					final int frameWidth = w;
					// Ceiling division, so the strip covers the whole track. For example, track
					// 700 and frame 142 give count 5 (710 px), and the clip trims the extra.
					int count = (trackWidth + frameWidth - 1) / frameWidth;
					for (int i = 0; i < count && generation == loadGeneration; i++) {
						// Evenly spaced ms times converted to microseconds. For example, from
						// 2000, length 10000 and count 5 give 6,000,000 us at i = 2.
						// OPTION_CLOSEST_SYNC returns the nearest sync frame, not necessarily that
						// exact time.
						long timeUs = (from + length * i / count) * 1000;
						Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
						// A null frame is still posted, so its slot keeps its place in the strip.
						final Bitmap scaled = frame == null ? null : Bitmap.createScaledBitmap(frame, frameWidth, height, true);
						post(new Runnable() {
							@Override
							public void run() {
								// Checked again on the UI thread, because a clear may have
								// happened between post and run.
								if (generation != loadGeneration) {
									if (scaled != null) scaled.recycle();
									return;
								}
								thumbWidth = frameWidth;
								thumbnails.add(scaled);
								invalidate();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Released in finally, whether the load finished, stopped early or failed.
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
