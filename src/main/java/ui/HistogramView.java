/*
 * Draws an animated bar chart. start stores up to three scaled values and a bar image, then runs a
 * two-second animation. The animation's applyTransformation fills aniProgress from progress and
 * calls invalidate, so onDraw repaints on every frame. onDraw draws an axis, four grid lines and
 * one bitmap-filled, white-outlined bar per aniProgress entry. The first three bars scale against
 * the static maxvalues and later bars against a fixed 10000. The bitmap in mp is swapped between
 * bars, so which image a bar shows depends on draw order.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.baidu.navisdk.R;

public class HistogramView extends View {
	private Paint xLinePaint;

	private Paint hLinePaint;

	private Paint titlePaint;

	private Paint paint;

	/**
	 * Target bar values, stored in thousandths of the caller's values; start overwrites only
	 * entries 0 to 2, so entries 3 to 6 keep these defaults.
	 */
	private int[] progress = {9000,5000,6000,8000,500,6000,9000};

	private int[] text;

	/**
	 * Values actually drawn; the animation fills them each frame, and they stay zero until it
	 * first runs.
	 */
	private int[] aniProgress;

	private HistogramAnimation ani;

	/**
	 * Bitmap stretched into the current bar rect; replaced by start and between bars in onDraw.
	 */
	private Bitmap mp;
	private int flag;
	/**
	 * Per-bar maximum for the first three bars, in the caller's units; static, so every instance
	 * shares it, and a value equal to it fills the full realH.
	 */
	public static double[] maxvalues = {1,1,1};


	public HistogramView(Context context) {
		super(context);
		init();
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		text = new int[7];
		aniProgress = new int[7];
		ani = new HistogramAnimation();
		ani.setDuration(2000);
		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_common_line_horizontal);

	}
	final private int TRUE = 1;
	int coloerSS = R.drawable.nsdk_drawable_common_line_horizontal;
	int columnCount = 3;
	/**
	 * Values are multiplied by 1000 and truncated, e.g. 2.5678 becomes 2567. color is a drawable
	 * id that is decoded into mp and kept in coloerSS for the image mapping in onDraw; flag 2
	 * makes the bars grow, any other flag shows final heights at once.
	 */
	public void start(int flag,int columns,double value1,double value2,double value3,int string1,int string2,int string3,int color) {
		mp = BitmapFactory.decodeResource(this.getResources(), color);
		this.flag = flag;
		startAnimation(ani);
		coloerSS = color;
		columnCount = columns;
		
		progress[0] = (int) (value1*1000);
		progress[1] = (int) (value2*1000);
		progress[2] = (int) (value3*1000);
		Log.e("aniProgress[i]", "progress[0]"+progress[0]);
		Log.e("aniProgress[i]", "progress[1]"+progress[1]);
		Log.e("aniProgress[i]", "progress[2]"+progress[2]);

	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		// Reserves 50dp at the bottom; height is then the baseline every bar ends at.
		int height = this.getHeight() - dp2px(50);
		//x轴
		canvas.drawLine(dp2px(30), height + dp2px(3), width - dp2px(30),
				height + dp2px(3), xLinePaint);
		//实际高度=高度-5dp
		int realH = height - dp2px(5);
		//将实际高度分成4等份，每等分的高度
		int everyH = realH / 4;
		hLinePaint.setTextAlign(Align.CENTER);

		for (int i = 0; i < 4; i++) {
			canvas.drawLine(dp2px(30), i * everyH + dp2px(10),
					width - dp2px(30), i * everyH + dp2px(10), hLinePaint);
		}
		titlePaint.setTextAlign(Align.RIGHT);
		titlePaint.setTextSize(sp2px(12));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Style.FILL);
		int columCount = columnCount;

		// With a 900px view and 3 columns each column is 300px; aniProgress has 7 entries, so only
		// the first columnCount bars lie inside the view.
		int colomWidth = width/columCount;
		if (aniProgress != null && aniProgress.length > 0) {
			for (int i = 0; i < aniProgress.length; i++) {
				int val = aniProgress[i];
				// 绘制柱状图
				paint.setAntiAlias(true);// 抗锯齿
				// Style and colour are reset on every pass because the outline step below leaves
				// paint as a white stroke.
				paint.setStyle(Style.FILL);
				paint.setTextSize(sp2px(15));
				paint.setColor(Color.parseColor("#6DCAEC"));
				Rect rect = new Rect();
				// For column counts other than 3, each bar takes one image chosen from coloerSS;
				// an id outside these three keeps the current mp.
				if(columnCount != 3){
					if(coloerSS == R.drawable.nsdk_drawable_common_line_horizontal){
						mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_common_loading_drop);
					}else if(coloerSS == R.drawable.nsdk_drawable_common_line_horizontal_night){
						mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_common_text_color_selector);
					}else if(coloerSS == R.drawable.nsdk_drawable_common_loading){
						mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_rg_assist_accident);
					}
				}

				// The 3px inset on each side leaves a 6px gap between neighbouring bars.
				rect.left = i * colomWidth + 3;
				rect.right = (i + 1) * colomWidth - 3;
				int top = 0;
				if(val>0){
					// Bars after the third scale against 10000, e.g. val 5000 with realH 400 gives
					// top 200, a half-height bar.
					top =(int)(realH - realH* (val/10000.0));

				}

				if(i<3){
					// A zero among the first three bars skips the whole pass, including the bitmap
					// switch at the end, so the next bar keeps the current image.
					if(val==0){
						continue;
					}
					// With maxvalues[0] 5, val 2500 and realH 400, top = 400 - 400 * 0.5 = 200; a
					// value above the maximum gives a negative top.
					top =(int)(realH - realH* (val/(maxvalues[i]*1000.0)) );
				}
				Log.e("aniProgress[i]", "ii"+i+"   "+aniProgress[i]+"   "+top);
				rect.top = top+dp2px(10);
				rect.bottom = height + 5;
				canvas.drawBitmap(mp,null, rect, paint);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(2);
				canvas.drawRect(rect,paint);
				// The value label is drawn only when text[i] is 1, at x = (i + 1) * colomWidth,
				// the right edge of the column.
				if(this.text[i] == TRUE){
					// 绘柱的值
					canvas.drawText(((aniProgress[i]) + ""),
							(i + 1) * colomWidth - dp2px(15) + dp2px(15), top
							+ dp2px(5), paint);
				}

				// In three-column mode bar 0 uses the image from start, and each later bar gets
				// the image picked after the bar before it.
				if(columnCount == 3){
					if(i==0){
						mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_common_text_color_selector);
					}else if(i==1){
						mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_rg_assist_accident);
					}else if(i==2){
						mp = BitmapFactory.decodeResource(this.getResources(), R.drawable.nsdk_drawable_common_loading_drop);
					}
				}

			}
		}
	}

	private int dp2px(int dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8.
		return (int) (dpValue * scale + 0.5f);
	}

	private int sp2px(int spValue) {
		float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	private class HistogramAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// With flag 2 values grow linearly, e.g. 5000 at time 0.4 gives 2000. The last frame,
			// or any other flag, copies the targets exactly, so truncation never leaves the final
			// bars short.
			if (interpolatedTime < 1.0f && flag==2) {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = (int) (progress[i] * interpolatedTime);
				}
			} else {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = progress[i];
				}
			}
			invalidate();
		}
	}

}
