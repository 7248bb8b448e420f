/*
 * An ImageView that paints a filled pie wedge over its bounds, covering what remains of a full
 * circle after setDraw(degrees) removes that many degrees from the 12 o'clock side. While
 * capturing, it consumes every touch without passing it on. The path, bitmap and value lists are
 * static and so are shared by all instances, and each constructor resets the shared path.
 */
package com.cynovia.irunningplus.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class ADArcImageView extends ImageView {

	private static final boolean DITHER_FLAG = true;
	private static final boolean GESTURE_RENDERING_ANTIALIAS = true;

	public static Bitmap mBitmap;
	public static Path mPath = new Path();

	public static ArrayList<String> mValuex = new ArrayList<String>();
	public static ArrayList<String> mValuey = new ArrayList<String>();
	public static String mNameString = null;

	public static int mNumber = 0;
	private float mSignatureWidth = 30;
	private int mSignatureColor = Color.BLACK;
	private boolean mCapturing = true;

	private Paint mPaint = new Paint();

	public int mWidth = 0;
	public int mHeight = 0;
	public int mMaxX = 0;
	public int mMaxY = 0;
	public int mMinX = 0;
	public int mMinY = 0;
	int mCounter = 0;
	
	private float target = 0;
	public ADArcImageView(Context context) {
		super(context);
		init();
	}

	public ADArcImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADArcImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Clears the will-not-draw flag so that onDraw is called for this view.
		setWillNotDraw(false);
		mPaint.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint.setColor(mSignatureColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPath.reset();
		invalidate();
	}

	public void setDraw(float degrees){
		target = degrees;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF oval = new RectF(0, 0, ADArcImageView.this.getWidth(), ADArcImageView.this.getHeight());

		// Remaining part of the circle, starting at 12 o'clock shifted by target degrees
		canvas.drawArc(oval, -90 + target, 360-target, true, mPaint);
		
	}

	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning without calling super means no touch reaches onTouchEvent or any listener, and
        // true reports each event as handled.
        return mCapturing;
    }

	public void refresh() {
		invalidate();
	}

	private double getPointx(double x) {
		return 112 + 6.6 * (x * 100);

	}

	private double getPointy(double y) {
		return 693 - 6.1652 * (y* 100);

	}

	private void DrawPoint() {

	}

	public void clear() {
		mPath.rewind();
		invalidate();
	}

	public boolean isCapturing() {
		return mCapturing;
	}

	public void setIsCapturing(boolean mCapturing) {
		this.mCapturing = mCapturing;
	}

}
