/*
 * Draws a route's elevation profile against distance. The profile is a filled area with an outline
 * over six horizontal grid lines, with altitude labels on the left, five distance labels along the
 * bottom and a dot marking the current point. setAltitudeList copies the points in, and setRange
 * derives the integer minimum and range that every y coordinate uses. setCurrentDistance picks the
 * marked point, and onDraw then draws the profile before the dot. Width and height are swapped in
 * both measuring and sizing, and units come from PreferenceHelper.
 */
package com.cynovia.irunningplus.iroute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ADAltitudeView extends View {
	private final static boolean DITHER_FLAG = true;
	private final static boolean GESTURE_RENDERING_ANTIALIAS = true;

	/**
	 * The last point's distance is taken as the route length, and setCurrentDistance scans from
	 * the end, so the list is expected in increasing distance order.
	 */
	ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();

	double mMaxElevation = 0;
	double mMinElevation = 0;

	private Paint mPaint = new Paint();
	private Paint mPaint2 = new Paint();
	private Paint mPaintLevel = new Paint();
	private Paint mPaintDot = new Paint();
	private Paint mPaintText = new Paint();
	private Paint mPaintErrorText = new Paint();
	private Paint mPaintUnitText = new Paint();

	public Path mPath = new Path();
	public Path mPath2 = new Path();
	public Path mPathPoint = new Path();

	private float mSignatureWidth = 2;
	/**
	 * ARGB fill colour for the profile area. Its alpha byte is below full, so the grid shows
	 * through the fill.
	 */
	private int mSignatureColor = 0x666BB374;
	/**
	 * Whole-unit elevation range from setRange, at least 1, used as the divisor for every y
	 * coordinate.
	 */
	private int mAltitudeDifference = 0;
	private int mMinValue = 0;

	private double mDistanceInMeter = 0;
	private double mCurrentDistanceInMeter = 0;
	/**
	 * Index in mElevationPoints of the point the dot marks; reset to 0 when a new list is set.
	 */
	private int mNowPoint = 0;

	private Bitmap mBitmapDot = null;
	/**
	 * When false, onDraw writes the "no altitude data" message, even if points are still held.
	 */
	private boolean mAltitudeData = false;
	private String mUnit = null;

	/**
	 * When false, drawprofile reuses the paths from the last draw instead of rebuilding them.
	 */
	public boolean drawProfile = true;

	private boolean mProgress = false;

	public ADAltitudeView(Context context) {
		super(context);
		init();
	}
	
	public ADAltitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADAltitudeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * An empty list is ignored entirely: the old points and flag stay. The points are copied into
	 * the view's own list, so later changes to the caller's list do not reach it.
	 */
	public void setAltitudeList(List<ADElevationPoint> elevation_points) {
		if (elevation_points.size() > 0) {
			mAltitudeData = true;
			mDistanceInMeter = elevation_points.get(elevation_points.size() - 1).getDistance();
			mCurrentDistanceInMeter = 0;
			mNowPoint = 0;
			mElevationPoints.clear();
			mElevationPoints.addAll(elevation_points);
			setRange();
			mPath.reset();
			mPath2.reset();
			invalidate();
		}
	}

	/**
	 * Only clears the flag; the points stay, so the profile is still drawn under the message.
	 */
	public void setNoAltitude() {
		mAltitudeData = false;
	}

	public boolean getAltitudeStatus() {
		return mAltitudeData;
	}

	/**
	 * Does not reset mNowPoint or the data flag; with the list empty, onDraw skips the profile and
	 * dot.
	 */
	public void clearList() {
		mCurrentDistanceInMeter = 0;
		mDistanceInMeter = 0;
		mElevationPoints.clear();
		mPath.reset();
		mPath2.reset();
		invalidate();
	}

	// Width and height are swapped: the view is laid out rotated.
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The specs are passed swapped and the measured size swapped back, matching the rotated
		// layout.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	private void init() {
		// The unit label is chosen once here; a later unit preference change shows only after
		// setUnit.
		if (PreferenceHelper.getInstance().isMetric())
			mUnit = getContext().getString(R.string._m_km_);
		else
			mUnit = getContext().getString(R.string._ft_ml_);

		BitmapDrawable temp = (BitmapDrawable) getResources().getDrawable(
				R.drawable.gym_center_incline_dot);
		// The dot bitmap's size drives the text sizes and the top offset of the whole plot.
		mBitmapDot = temp.getBitmap();

		mPaint.setAntiAlias(true);
		mPaint.setColor(mSignatureColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPaint.setDither(DITHER_FLAG);

		mPaint2.setColor(0xFF6BB374);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setStrokeJoin(Paint.Join.ROUND);
		mPaint2.setStrokeCap(Paint.Cap.ROUND);
		mPaint2.setStrokeWidth(mSignatureWidth);
		mPaint2.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint2.setDither(DITHER_FLAG);

		mPaintLevel.setStyle(Paint.Style.STROKE);
		mPaintLevel.setColor(0xAAFFFFFF);
		mPaintLevel.setStrokeWidth(2);

		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setColor(0xFF3C3C3C);
		mPaintText.setStrokeWidth(1);
		mPaintText.setTextAlign(Paint.Align.RIGHT);
		mPaintText.setTextSize(mBitmapDot.getWidth() * 1.0f);

		mPaintUnitText.setStyle(Paint.Style.FILL);
		mPaintUnitText.setColor(0xFF3C3C3C);
		mPaintUnitText.setStrokeWidth(1);
		mPaintUnitText.setTextAlign(Paint.Align.CENTER);
		mPaintUnitText.setTextSize(mBitmapDot.getWidth() * 1.0f);

		mPaintDot.setStyle(Paint.Style.FILL);
		mPaintDot.setColor(0xFF3C3C3C);
		mPaintDot.setStrokeWidth(5);
		
		mPaintErrorText.setStrokeWidth(1);
		mPaintErrorText.setTextAlign(Paint.Align.CENTER);
		mPaintErrorText.setTextSize(mBitmapDot.getWidth() * 2.0f);
		mPaintErrorText.setColor(0xFF3C3C3C);
	}

	protected void onDraw(Canvas canvas) {
		if (mElevationPoints.size() > 0) {
			drawprofile(canvas);
			drawdot(canvas);
			mPath.close();
		}
		
		if(!mAltitudeData) {
			canvas.drawText(getContext().getString(R.string.no_altitude_data), 
				getWidth()/2, 
				getHeight()/2, 
				mPaintErrorText);
		}
	}

	private void setRange() {
		// Starting from the opposite extremes lets the first point set both min and max.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (ADElevationPoint point : mElevationPoints) {
			double ele = point.getElevation();
			
			if (ele > max)
				max = ele;
			
			if ( ele < min)
				min = ele;
		}

		mMaxElevation = max;
		mMinElevation = min;

		mMinValue = (int) mMinElevation;
		// The range is taken from the truncated ints, e.g. 12.7 to 48.2 gives 48 - 12 = 36. A flat
		// route gets a range of 1, as the y coordinates are divided by it.
		mAltitudeDifference = Math.max(1, (int) mMaxElevation - (int) mMinElevation);

		System.out.println("mMinValue : " + mMinValue + " mRange : "
				+ mAltitudeDifference);
	}

	private void drawprofile(Canvas canvas) {
		Log.e("drawprofile", "...................................");
		ADElevationPoint point = null;

		// The plot spans 70% of the height plus a top offset of one dot height, and 90% of the
		// width starting at x = 85. Distance labels sit at 80% of the height.
		double height = getHeight() * 0.7;
		double height2 = getHeight() * 0.8;
		double width = getWidth() * 0.9;

		// The paths are built again on each draw of the profile; with drawProfile off they keep
		// what they were last built with.
		if (drawProfile) {
			mPath.reset();
			mPath2.reset();
			// The cast applies only to (elevation - min), so heights are truncated to whole units.
			// With getHeight 1000 (height 700), min 12, range 36 and elevation 30.9: (int)18.9 =
			// 18, 18 * 700 / 36 = 350, so y = dotHeight + 350.
			mPath2.moveTo((float) (85),
					(float) (mBitmapDot.getHeight()
							+ height
							- (int) (mElevationPoints.get(0).getElevation() - mMinValue)
							* height / mAltitudeDifference));
			// The fill path starts on the baseline so the area closes down to the bottom of the
			// plot.
			mPath.moveTo((float) (85), (float) (mBitmapDot.getHeight()
					+ height));
		}

		if (drawProfile) {
			// Adds only the segment to index 1 and then breaks. The next loop also starts its
			// outline at index 1, so that point is added twice as a zero-length segment.
			for (int i = 0; i < mElevationPoints.size(); i++) {
				point = mElevationPoints.get(i);

				double progress = point.getDistance() / mDistanceInMeter;
				if (progress > 1.0)
					progress = 1.0;

				if (i > 0) {
					mPath2.lineTo((float) (85 + width * progress), (float) (mBitmapDot
							.getHeight()
							+ height
							- (int) (mElevationPoints.get(i).getElevation() - mMinValue)
							* height / mAltitudeDifference));
					break;
				}
			}
		}

		if (drawProfile) {
			Log.e("drawprofile", ".....1.....1.......1....1.....1.........");
			for (int i = 0; i < mElevationPoints.size(); i++) {
				point = mElevationPoints.get(i);

				// x comes from the share of the total distance, capped at 1. For example, 2500 m
				// of 5000 m gives 0.5, so x = 85 + 0.5 * width.
				double progress = point.getDistance() / mDistanceInMeter;
				if (progress > 1.0)
					progress = 1.0;

				if (i > 0) {
					mPath2.lineTo((float) (85 + width * progress), (float) (mBitmapDot
							.getHeight()
							+ height
							- (int) (mElevationPoints.get(i).getElevation() - mMinValue)
							* height / mAltitudeDifference));
				}

				// The fill path visits every point including index 0, tracing the same outline as
				// mPath2 but starting from the baseline.
				mPath.lineTo((float) (85 + width * progress), (float) (mBitmapDot
						.getHeight()
						+ height
						- (int) (mElevationPoints.get(i).getElevation() - mMinValue)
						* height / mAltitudeDifference));
			}
		}

		NumberFormat mNumberFormat = NumberFormat.getInstance();
		mNumberFormat.setMaximumFractionDigits(1);

		// Returns to the baseline at the view's right edge, not at 85 + width, so the fill runs to
		// the edge.
		if (drawProfile)
			mPath.lineTo((float) getWidth(), (float) (mBitmapDot.getHeight()
					+ height));
		canvas.drawPath(mPath, mPaint);

		PreferenceHelper ph = PreferenceHelper.getInstance();
		
		// Metres to kilometres; in imperial the distance becomes miles and the altitude labels
		// feet (times 3.281).
		double distance = mDistanceInMeter/1000.0;
		double altitude_diff = mAltitudeDifference;
		double min_altitude = mMinValue;
		if(!ph.isMetric()) {
			// Kilometres to miles; e.g. 10 km gives about 6.21 mi.
			distance *= 0.621371192;
			altitude_diff *= 3.281;
			min_altitude *= 3.281;
		}
		
		// Grid lines are drawn top-down, while labels are placed bottom-up at mirrored y, so each
		// label sits on a line. With min 12 and range 36 the labels read 12, 19, 26, 33, 40, 48.
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(
					(float) (85),
					(float) (mBitmapDot.getHeight() + height / 5.0 * i),
					(float) getWidth(),
					(float) (mBitmapDot.getHeight() + height / 5.0 * i),
					mPaintLevel);
			canvas.drawText(
					String.valueOf((int) (altitude_diff / 5.0 * i
							+ min_altitude)), (float) 85,
					(float) (mBitmapDot.getHeight() + (height) - (height / 5.0 * i)),
					mPaintText);
			// No distance label at i = 0, because the unit text is drawn at x = 85. A 10 km route
			// gets labels 2, 4, 6, 8 and 10.
			if (i > 0) {
				canvas.drawText(
						String.valueOf(mNumberFormat.format(distance / 5.0 * i)),
						(float) (85 + (width / 5.0 * i)),
						(float) (mBitmapDot.getHeight() + height2), mPaintText);
			}
		}
		
		canvas.drawText(mUnit, (float) (85), 
				(float) (mBitmapDot.getHeight() + height2),
				mPaintUnitText);

		// The outline is drawn last so it lies over the grid lines.
		canvas.drawPath(mPath2, mPaint2);
	}

	private void drawdot(Canvas canvas) {
		double height = getHeight() * 0.7;
		double width = getWidth() * 0.9;
		ADElevationPoint point = mElevationPoints.get(mNowPoint);

		double progress = point.getDistance() / mDistanceInMeter;
		if (progress > 1.0)
			progress = 1.0;

		// x is centred on the point. y omits the dotHeight offset that the profile adds, so the
		// bitmap's bottom edge lands on the outline point.
		canvas.drawBitmap(mBitmapDot, (float) (85 - mBitmapDot.getWidth() / 2 + width * progress),
				(float) (height - (int) (mElevationPoints.get(mNowPoint).getElevation() - mMinValue) * height
						/ mAltitudeDifference), null);
	}

	/**
	 * Picks the last point whose distance is strictly below the given one, or index 0 if there is
	 * none. With distances 0, 100 and 200, an input of 150 or 200 gives index 1, and an input of 0
	 * gives index 0.
	 */
	public void setCurrentDistance(double current_distance_in_meter) {
		if (mElevationPoints.size() == 0)
			return;

		ADElevationPoint found = mElevationPoints.get(0);

		for (int i = mElevationPoints.size() - 1; i >= 0; i--) {
			ADElevationPoint point = mElevationPoints.get(i);
			if (current_distance_in_meter > point.getDistance()) {
				found = point;
				break;
			}
		}

		mCurrentDistanceInMeter = current_distance_in_meter;
		// indexOf returns the first element equal to the found point.
		mNowPoint = mElevationPoints.indexOf(found);

		invalidate();
	}

	/**
	 * Throws when the list is empty, as after clearList.
	 */
	public int getAltitude() {
		return (int) mElevationPoints.get(mNowPoint).getElevation();
	}

	/**
	 * Returns the point before the marked one, or the first point when the marker is at the start.
	 */
	public int getPrevAltitude() {
		return (mNowPoint == 0) ? (int) mElevationPoints.get(0).getElevation() : 
									(int) mElevationPoints.get(mNowPoint - 1).getElevation();
	}

	public int getRange() {
		return mAltitudeDifference;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getListSize() {
		return this.mElevationPoints.size();
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	public double getMaxElevation() {
		return mMaxElevation;
	}

	public double getMinElevation() {
		return mMinElevation;
	}

	/**
	 * Consumes every touch so that none pass to views behind.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
