/*
 * Draws a horizontal carousel of bitmaps from the listener on a Canvas and moves it by touch.
 * mOffset is the one fractional position that drawing, hit testing and the gestures all share. A
 * drag changes it directly, while a fling or a release starts a ValueAnimator that eases it to a
 * whole index. Only an animation that ends without being cancelled calls setSelection, which
 * stores mSelection and reports tileOnTop. Bitmaps are fetched on their first draw and cached in
 * mImages, whose length is set once by getCount.
 */
package com.cynovia.irunningplus.ogl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Cover flow of tiles: the front tile in the middle, the others smaller and fainter at its sides.
 * A drag moves through the tiles, a fling throws them on, and the tile nearest the middle settles
 * in front (tileOnTop); a tap reports the tile under the finger (topTileClicked). Drawn with a
 * Canvas.
 */
public class CoverFlowOpenGL extends View {

	public interface CoverFlowListener {
		int getCount(CoverFlowOpenGL view);
		Bitmap getImage(CoverFlowOpenGL view, int position);
		void tileOnTop(CoverFlowOpenGL view, int position);
		void topTileClicked(CoverFlowOpenGL view, int position);
	}

	/**
	 * Tiles on each side of the front one that are drawn and hit-tested, so at most 7 show at
	 * once.
	 */
	private static final int VISIBLE_SIDE_TILES = 3;

	private CoverFlowListener mListener = null;
	/**
	 * Indexed by position; an entry stays null until drawTile asks the listener for it. The array
	 * is empty until setCoverFlowListener, so nothing draws before then.
	 */
	private Bitmap[] mImages = new Bitmap[0];
	/**
	 * The last settled position; onTouchEvent compares it with mOffset to decide whether a release
	 * must snap.
	 */
	private int mSelection = 0;
	private float mOffset = 0;	// position in front, fractional while moving
	private ValueAnimator mAnimator = null;
	/**
	 * onAnimationEnd also runs after a cancel, so this flag is what keeps a cancelled settle from
	 * calling setSelection.
	 */
	private boolean bAnimationCancelled = false;
	private GestureDetector mGestureDetector;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF mRect = new RectF();

	public CoverFlowOpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running settle lets a touch catch the carousel where it is. Returning
				// true is needed for the detector to go on to report the scroll, fling or tap.
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old x minus the new x, so dragging left adds to mOffset, one
				// position per tile spacing. The clamp keeps mOffset within 0..count-1; with no
				// images it gives max(0, -1) = 0.
				mOffset = Math.max(0, Math.min(mImages.length - 1, mOffset + distanceX / tileSpacing()));
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Projects the throw by a quarter of the velocity in spacings: offset 2.0,
				// velocity -1200 px/s and spacing 150 px give round(2 + 2) = 4. settle clamps this
				// into range.
				settle(Math.round(mOffset - velocityX / tileSpacing() / 4));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap reports whichever tile it hits, not only the front one; a miss (-1) is
				// ignored.
				int position = tileAt(e.getX(), e.getY());
				if (position >= 0 && mListener != null)
					mListener.topTileClicked(CoverFlowOpenGL.this, position);
				return true;
			}
		});
	}

	public void setCoverFlowListener(CoverFlowListener listener) {
		mListener = listener;
		// The cache is sized once from getCount, and earlier bitmaps are dropped; a later change
		// in count needs another call.
		mImages = new Bitmap[listener.getCount(this)];
		invalidate();
	}

	/**
	 * Puts the tile at position in front at once and reports it.
	 */
	public void setSelection(int position) {
		// Cancelling first keeps a running settle's end callback from overriding this position.
		stopAnimation();
		mSelection = position;
		mOffset = position;
		invalidate();
		if (mListener != null)
			mListener.tileOnTop(this, position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Covers a release that the detector did not turn into a fling, such as a slow drag
		// stopped between tiles, by snapping to the nearest tile. A non-null mAnimator means a
		// fling has already started a settle.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mAnimator == null && mOffset != mSelection)
			settle(Math.round(mOffset));
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Tiles are placed around the rounded offset; at 2.4 this is positions -1..5, and drawTile
		// skips -1.
		int front = Math.round(mOffset);
		// farthest tiles first, so the front one is drawn over its neighbours
		for (int k = VISIBLE_SIDE_TILES; k >= 0; k--) {
			drawTile(canvas, front - k);
			if (k > 0)
				drawTile(canvas, front + k);
		}
	}

	private void drawTile(Canvas canvas, int position) {
		if (position < 0 || position >= mImages.length)
			return;
		// Fetched from the listener during onDraw and kept; a null answer is asked for again on
		// the next draw.
		if (mImages[position] == null)
			mImages[position] = mListener.getImage(this, position);
		if (mImages[position] == null)
			return;
		tileRect(position, mRect);
		// Alpha falls by 60 per position of distance: 255 in front, 195 one away, 75 three away,
		// never below 0.
		mPaint.setAlpha(Math.max(0, 255 - (int) (60 * Math.abs(position - mOffset))));
		canvas.drawBitmap(mImages[position], null, mRect, mPaint);
	}

	private float tileWidth() {
		// Half the view width, or the width at which a 7:12 tile fills 70% of the height,
		// whichever is smaller; 800x300 gives min(400, 360) = 360.
		return Math.min(getWidth() / 2f, getHeight() * 0.7f * 12 / 7);
	}

	private float tileSpacing() {
		// At least 1 px, so the divisions in onScroll and onFling have a non-zero divisor even
		// before layout.
		return Math.max(1, tileWidth() * 0.6f);
	}

	private void tileRect(int position, RectF rect) {
		float d = position - mOffset;
		// 1 in front, about 0.74 one away, about 0.49 three away.
		float scale = 1 / (1 + 0.35f * Math.abs(d));
		float w = tileWidth() * scale, h = tileWidth() * 7 / 12 * scale;
		// The centre moves linearly with the fractional distance, so tiles slide smoothly as
		// mOffset changes.
		float cx = getWidth() / 2f + d * tileSpacing(), cy = getHeight() / 2f;
		rect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
	}

	/**
	 * The tile drawn topmost under (x, y), or -1.
	 */
	private int tileAt(float x, float y) {
		int front = Math.round(mOffset);
		// Checks the front tile first and then works outward, since nearer tiles are painted later
		// and lie on top.
		for (int k = 0; k <= VISIBLE_SIDE_TILES; k++) {
			for (int position : new int[] { front - k, front + k }) {
				if (position < 0 || position >= mImages.length)
					continue;
				tileRect(position, mRect);
				if (mRect.contains(x, y))
					return position;
			}
		}
		return -1;
	}

	private void settle(int position) {
		// With no images this clamps to 0.
		final int target = Math.max(0, Math.min(mImages.length - 1, position));
		stopAnimation();
		// Reset after stopAnimation, because cancelling the old animator set the flag.
		bAnimationCancelled = false;
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				bAnimationCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared before setSelection, so its stopAnimation has nothing to cancel.
				mAnimator = null;
				if (!bAnimationCancelled)
					setSelection(target);
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = null;
	}
}
