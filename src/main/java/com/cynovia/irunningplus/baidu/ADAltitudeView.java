/*
 * Draws an elevation profile in a custom view. setAltitudeList loads the points, computes their
 * distance span and elevation range, and resets the current point. Each draw then builds a filled
 * area path and an outline path, scaled to the view, over a grid of five bands labelled with
 * altitude and distance. A marker bitmap is drawn at the current point, which callers move by
 * passing a distance to setCurrentDistance, and the getters report that point's elevation and its
 * predecessor's. While the data flag is false, a message is drawn centred in the view.
 */
package com.cynovia.irunningplus.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ADAltitudeView extends View {
	/**
	 * The last point's distance is taken as the full x span, and setCurrentDistance scans from the
	 * end for the last point below a distance, so the list is read as ordered by distance.
	 */
	ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();

	double mMaxElevation = 0;
	double mMinElevation = 0;

	private static final boolean GESTURE_RENDERING_ANTIALIAS = true;
	private static final boolean DITHER_FLAG = true;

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

	private float mSignatureWidth = 2.0f;
	private int mSignatureColor = 0x666BB374;

	private int mAltitudeDifference = 0;// max altitude - min altitude
	/**
	 * Minimum elevation truncated to an int; it is the label of the bottom grid line and the base
	 * that each point's rise is measured from.
	 */
	private int mMinValue = 0;
	/**
	 * Distance of the last loaded point; each point's x is its distance divided by this.
	 */
	private double mDistanceInMeter = 0;
	private double mCurrentDistanceInMeter = 0;
	/**
	 * Index of the point the marker is drawn at and whose elevation getAltitude returns;
	 * setCurrentDistance moves it.
	 */
	private int mNowPoint = 0;
	private Bitmap mBitmapDot = null;
	/**
	 * True once a non-empty list is loaded; while it is false, onDraw adds the no-data message,
	 * even over a profile that is still held.
	 */
	private boolean mAltitudeData = false;
	/**
	 * Label drawn at the start of the distance axis, chosen from the metric preference in init and
	 * replaceable by setUnit.
	 */
	private String mUnit = null;

	public boolean drawProfile = true;
	
	private boolean mProgress = false;

	public ADAltitudeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ADAltitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADAltitudeView(Context context) {
		super(context);
		init();
	}

	/**
	 * Copies the given points into the view's own list, puts the marker on the first point and
	 * recomputes the range; an empty list changes nothing, so the previous data and flag stay.
	 */
	public void setAltitudeList(List<ADElevationPoint> elevation_points) {
		int size = elevation_points.size();
		if (size > 0) {
			mAltitudeData = true;
			mDistanceInMeter = elevation_points.get(size - 1).getDistance();
			mCurrentDistanceInMeter = 0;
			mNowPoint = 0;

			mElevationPoints.clear();

			mElevationPoints.addAll(elevation_points);

			// Runs after the list is filled because it scans mElevationPoints.
			setRange();
			mPath.reset();
			mPath2.reset();
			invalidate();

		}
	}

	/**
	 * Only clears the flag; the points stay and are still drawn, with the no-data message over
	 * them.
	 */
	public void setNoAltitude() {
		mAltitudeData = false;
	}

	public boolean getAltitudeStatus() {
		return mAltitudeData;
	}

	/**
	 * Leaves mAltitudeData and mNowPoint as they were; with the list empty, onDraw skips both the
	 * profile and the marker.
	 */
	public void clearList() {
		mCurrentDistanceInMeter = 0;
		mDistanceInMeter = 0;

		mElevationPoints.clear();

		mPath.reset();
		mPath2.reset();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// After the second swap, the reported width is the size measured from the width spec and
		// the height the size from the height spec.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec); // reverse w/h

		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth()); // reverse w/h
	}

	private void init() {

		if (PreferenceHelper.getInstance().isMetric()){
			mUnit = getContext().getString(R.string._m_km_);
		}else{
			mUnit = getContext().getString(R.string._ft_ml_);
		}
		
		// Loaded before the paints are set up because every text size below is taken from its
		// width: labels at one width, the no-data message at two.
		mBitmapDot = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.gym_center_incline_dot)).getBitmap();
		mPaint.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint.setColor(mSignatureColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPaint.setDither(DITHER_FLAG);

		mPaint2.setColor(0xff6bb374);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setStrokeJoin(Paint.Join.ROUND);
		mPaint2.setStrokeCap(Paint.Cap.ROUND);
		mPaint2.setStrokeWidth(mSignatureWidth);
		mPaint2.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint2.setDither(DITHER_FLAG);

		mPaintLevel.setStyle(Paint.Style.STROKE);
		mPaintLevel.setColor(0xaaffffff);
		mPaintLevel.setStrokeWidth(2.0f);

		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setColor(0xff3c3c3c);
		mPaintText.setStrokeWidth(1.0f);
		mPaintText.setTextAlign(Paint.Align.RIGHT);
		mPaintText.setTextSize(1.0f * mBitmapDot.getWidth());

		mPaintUnitText.setStyle(Paint.Style.FILL);
		mPaintUnitText.setColor(0xff3c3c3c);
		mPaintUnitText.setStrokeWidth(1.0f);
		mPaintUnitText.setTextAlign(Paint.Align.CENTER);
		mPaintUnitText.setTextSize(1.0f * mBitmapDot.getWidth());

		mPaintDot.setStyle(Paint.Style.FILL);
		mPaintDot.setColor(0xff3c3c3c);
		mPaintDot.setStrokeWidth(5.0f);

		mPaintErrorText.setStrokeWidth(1.0f);
		mPaintErrorText.setTextAlign(Paint.Align.CENTER);
		mPaintErrorText.setTextSize(2.0f * mBitmapDot.getWidth());
		mPaintErrorText.setColor(0xff3c3c3c);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The marker is drawn after the profile so it sits on top of it.
		if (mElevationPoints.size() > 0) {
			drawprofile(canvas);
			drawdot(canvas);
			mPath.close();
		}
		if (!mAltitudeData) {
			canvas.drawText(getContext().getString(R.string.no_altitude_data),
					(getWidth() / 2), getHeight() / 2, mPaintErrorText);
		}
	}

	private void setRange() {
		double max = Double.MIN_VALUE;
		double min = Double.MAX_VALUE;

		double ele = 0;
		for (ADElevationPoint p : mElevationPoints) {
			ele = p.getElevation();

			if (ele > max) {
				max = ele;
			}

			if (ele < min) {
				min = ele;
			}
		}

		mMaxElevation = max;
		mMinElevation = min;
		mMinValue = (int) mMinElevation;
		// Each bound is truncated before subtracting. For example, 12.7 and 3.9 give 12 - 3 = 9. A
		// flat profile gets a range of 1, as the y formulas divide by it.
		mAltitudeDifference = Math.max(1, (int) mMaxElevation - (int) mMinElevation);

		System.out.println("mMinValue : " + mMinValue + " mRange : "
				+ mAltitudeDifference);

	}

	/**
	 * The plot's left edge is x = 85 and it spans 90% of the width; the grid covers 70% of the
	 * height below a top margin of one marker height, with distance labels at 80%. For a view 500
	 * high and a 20 pixel marker, the grid runs from y 20 to 370 and the labels sit at 420.
	 */
	private void drawprofile(Canvas canvas) {
		double height = getHeight() * 0.7;
		double height2 = getHeight() * 0.8;
		double width = getWidth() * 0.9;

		// The y value is the dot height plus height, minus the scaled rise above the minimum. So
		// the minimum sits on the bottom grid line and the maximum on the top one.
		// The paths are built again on each draw of the profile; with drawProfile off they keep
		// what they were last built with.
		if (drawProfile) {
			mPath.reset();
			mPath2.reset();
			// With a minimum of 100, a range of 50, a height of 350 and a 20 pixel marker, an
			// elevation of 125.7 has a rise of (int) 25.7 = 25, giving y = 20 + 350 - 25 * 350 /
			// 50 = 195.
			mPath2.moveTo(85, (float) (mBitmapDot.getHeight() + height - (int) (mElevationPoints
					.get(0).getElevation() - mMinValue)
					* height
					/ mAltitudeDifference));
			// The fill starts on the bottom grid line so its area closes along the bottom.
			mPath.moveTo(85, (float) (mBitmapDot.getHeight() + height));
		}

		ADElevationPoint point;
		double _xPercent = 0;

		if (drawProfile) {
			// This pass adds a segment to the second point and stops; the next loop then adds
			// segments for every point after the first.
			for (int i = 0; i < mElevationPoints.size(); i++) {
				point = mElevationPoints.get(i);
				// A point at 2500 of 5000 m with a plot width of 900 lands at x = 85 + 450 = 535;
				// the cap keeps any point beyond the last one's distance at the right edge.
				_xPercent = point.getDistance() / mDistanceInMeter;
				if (_xPercent > 1.0)
					_xPercent = 1;

				if (i > 0) {
					mPath2.lineTo(
							(float) (85 + width * _xPercent),
							(float) (mBitmapDot.getHeight()
									+ height
									- (int) (mElevationPoints.get(i)
											.getElevation() - mMinValue)
									* height / mAltitudeDifference));
					break;
				}
			}
		}

		if (drawProfile) {
			for (int i = 0; i < mElevationPoints.size(); i++) {

				point = mElevationPoints.get(i);
				_xPercent = point.getDistance() / mDistanceInMeter;
				if (_xPercent > 1.0)
					_xPercent = 1;

				if (i > 0) {
					mPath2.lineTo(
							(float) (85 + width * _xPercent),
							(float) (mBitmapDot.getHeight()
									+ height
									- (int) (mElevationPoints.get(i)
											.getElevation() - mMinValue)
									* height / mAltitudeDifference));
				}
				// Unlike the outline, the fill gets every point including the first, so its top
				// edge follows the profile.
				mPath.lineTo(
						(float) (85 + width * _xPercent),
						(float) (mBitmapDot.getHeight()
								+ height
								- (int) (mElevationPoints.get(i).getElevation() - mMinValue)
								* height / mAltitudeDifference));
			}
		}

		NumberFormat mNumberFormat = NumberFormat.getInstance();
		mNumberFormat.setMaximumFractionDigits(1);

		// Drops the fill to the bottom line at the view's right edge; with the fill style the open
		// path is filled as if closed back to its start.
		if (drawProfile)
			mPath.lineTo(getWidth(),
					(float) (mBitmapDot.getHeight() + height));
		// The fill goes under the grid and labels, while the outline is drawn last so it lies over
		// them.
		canvas.drawPath(mPath, mPaint);

		PreferenceHelper ph = PreferenceHelper.getInstance();

		// Kilometres, or miles after conversion, for the distance labels.
		double distance = mDistanceInMeter / 1000;
		double mAlti = mAltitudeDifference;
		double mAltiMin = mMinValue;
		if (!ph.isMetric()){
			// km to miles, m to ft
			distance = distance*0.621371192;
			mAlti = mAlti*3.281;
			mAltiMin = mAltiMin*3.281;
		}
		
		// Six lines split the plot into five bands; altitude labels count up from the bottom, so a
		// minimum of 100 and a range of 50 give 100, 110, 120, 130, 140 and 150.
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(85,
					(float) (mBitmapDot.getHeight() + (height / 5) * i),
					getWidth(),
					(float) (mBitmapDot.getHeight() + (height / 5) * i),
					mPaintLevel);
			canvas.drawText(String.valueOf((int) (mAlti / 5 * i + mAltiMin)),
					85,
					(float) (mBitmapDot.getHeight() + height - (height / 5) * i),
					mPaintText);
			// The first distance spot is left for the unit label drawn at x = 85 below.
			if (i > 0) {
				canvas.drawText(
						String.valueOf(mNumberFormat.format(distance / 5 * i)),
						(float) (85 + (width / 5) * i),
						(float) (mBitmapDot.getHeight() + height2),
						mPaintText);
			}
		}

		canvas.drawText(mUnit, 85, (float) (mBitmapDot.getHeight() + height2),
				mPaintUnitText);

		canvas.drawPath(mPath2, mPaint2);

	}

	/**
	 * The bitmap is centred on the point's x, and its y leaves out the marker-height offset, so
	 * the bitmap's bottom edge rests on the profile line.
	 */
	private void drawdot(Canvas canvas) {
		double height = getHeight() * 0.7;
		double width = getWidth() * 0.9;

		ADElevationPoint point = mElevationPoints.get(mNowPoint);

		// mNowPoint is reset to the first point whenever a new list is loaded.
		double _xPercent = point.getDistance() / mDistanceInMeter;

		if (_xPercent > 1.0)
			_xPercent = 1;
		canvas.drawBitmap(
				mBitmapDot,
				(float) (85 - mBitmapDot.getWidth() / 2 + width * _xPercent),
				(float) (height - (int) (mElevationPoints.get(mNowPoint)
						.getElevation() - mMinValue) * height / mAltitudeDifference),
				null);

	}

	/**
	 * Scans back from the last point for the first one whose distance is below the argument times
	 * 1000; if none is, the first point is used. With points at 0, 400 and 800 and an argument of
	 * 0.5, 500 exceeds 400, so the point at 400 becomes current. An empty list returns early and
	 * leaves the index unchanged.
	 */
	public void setCurrentDistance(double current_distance_in_meter) {
		if (mElevationPoints.size() == 0) {
			return;
		}

		ADElevationPoint find_point = mElevationPoints.get(0);

		for (int i = mElevationPoints.size() - 1; i >= 0; i--) {
			ADElevationPoint point = mElevationPoints.get(i);
			if (current_distance_in_meter * 1000 > point.getDistance()) {
				find_point = point;
				break;
			}
		}

		mCurrentDistanceInMeter = current_distance_in_meter;
		mNowPoint = mElevationPoints.indexOf(find_point);

		invalidate();
	}

	/**
	 * The current point's elevation truncated to an int; with no points loaded, the get throws
	 * IndexOutOfBoundsException.
	 */
	public int getAltitude() {
		return (int) mElevationPoints.get(mNowPoint).getElevation();
	}

	public int getPrevAltitude() {
		// The first point has no predecessor, so its own elevation is returned.
		if (mNowPoint == 0) {
			return (int) mElevationPoints.get(0).getElevation();

		} else {
			return (int) mElevationPoints.get(mNowPoint - 1).getElevation();
		}
	}

	public int getRange() {
		return mAltitudeDifference;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getListSize() {
		return mElevationPoints.size();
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
	 * Returns true for every event, so the view takes each touch sequence and does nothing with
	 * it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
