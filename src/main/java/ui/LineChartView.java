/*
 * Draws a point-and-line chart of up to five values. Each onDraw allocates an offscreen bitmap.
 * For each point it draws grid lines and labels straight onto the view canvas, then a marker, a
 * rounded speed label and the growing path onto the bitmap. The bitmap is then copied onto the
 * view. The static text array sets each point's height, avgSpeeds supplies its label, and
 * maxvalues sets the vertical scale, with 0 selecting a fixed fallback layout. start runs a
 * four-second animation that updates preX and calls invalidate on every frame.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.math.BigDecimal;

public class LineChartView extends View {
	private Paint linePaint;

	private Paint rectPaint;

	private Paint titlePaint;

	private Paint hLinePaint;

	private Paint paint;

	private Bitmap mBitmap;

	private String[] str = {"", "", "", "", "", "", "", "", ""};
	/**
	 * Per-point heights in units of everyH011; larger values plot lower because canvas y grows
	 * downward. Static, and onDraw overwrites entries with 1 when maxvalues is 0.
	 */
	public static int[] text = {90,50,50,40,50};
	/**
	 * Speeds printed as point labels; a zero speed also pins its point near the bottom edge. Only
	 * the first text.length entries are read.
	 */
	public static double[] avgSpeeds = {0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Number of height units that span the chart; 0 selects the fallback layout.
	 */
	public int maxvalues = 0;
	int preY,preX,y,x;
	private HistogramAnimation ani;
	private int flag;

	public LineChartView(Context context) {
		super(context);
		init(context,null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	private void init(Context context,AttributeSet attrs) {
		ani = new HistogramAnimation();
		ani.setDuration(4000);
		rectPaint = new Paint();
		titlePaint = new Paint();
		
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		linePaint = new Paint();
		//画线
		titlePaint.setAntiAlias(true);
		Rect bounds = new Rect();
		Rect bounds1 = new Rect();
		hLinePaint = new Paint();

		//每份宽度
		int everyW = getWidth()/text.length;
		//每份高度
		int everyH = getHeight()/5;
		int everyH011 = getHeight()/100;
		rectPaint.setColor(Color.WHITE);
		if(maxvalues>0){
			// Example: height 500 and maxvalues 10 give everyH011 = 45, so text[i] = 4 plots at 4
			// * 45 + 40 = 220.
			everyH011 = (getHeight()-45)/maxvalues;
		}



		Path path = new Path();

		// A new bitmap is made on every frame; createBitmap needs a non-zero width and height, so
		// the view must be laid out first.
		mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),  Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBitmap);

		//绘制Y坐标
				for(int i = 0;i<text.length;i++){
					
					
					hLinePaint.setTextAlign(Align.CENTER);
					hLinePaint.setColor(Color.parseColor("#776b5f"));
					y=i*everyH;
					
					// The i == 2 pass draws the full grid: vertical lines at j * everyW + 20 for j
					// 1 to 9, and horizontal lines every everyH, of which those from j = 5 on fall
					// below the view.
					if(i==2){
						hLinePaint.setStrokeWidth(4);
					for( int j = 0;j<10;j++){
						if (j!=0) {
							canvas.drawLine(j*everyW+20,0, j*everyW+20, getHeight(), hLinePaint);
						}
						hLinePaint.setStrokeWidth(1);
						int yy = j*everyH;
					canvas.drawLine(dp2px(30), yy, getWidth(), yy, hLinePaint);
					}
					//设置字体的大小
					titlePaint.setTextSize(this.sp2px(20));
					// All str entries start empty, so no axis labels show until they are filled.
					titlePaint.getTextBounds(str[i-1], 0, str[i-1].length(), bounds);
					//将文字绘制上去
					canvas.drawText(str[i-1], dp2px(25) - bounds.width(), y + bounds.height() / 2, titlePaint);
					}else{
						hLinePaint.setStrokeWidth(1);
						canvas.drawLine(dp2px(30), y, getWidth(), y, hLinePaint);
						// The top line gets no label, and the guard also keeps str[i-1] from
						// reading index -1.
						if(i!=0){
							//设置字体的大小
							titlePaint.setTextSize(this.sp2px(15));
							titlePaint.getTextBounds(str[i-1], 0, str[i-1].length(), bounds1);
							//绘制Y轴上面的标注
							canvas.drawText(str[i-1], dp2px(25) - bounds1.width(), y + bounds1.height() / 2, titlePaint);
						}
					}
					
					
					x =(int) (i * everyW+everyW*0.5);
					// Fallback layout: every point plots at (height - 100) + 40 = height - 60, and
					// 1 is written into the shared static array.
					if(maxvalues == 0){
						text[i] = 1;
						everyH011 = getHeight()-100;

					}
					int yyyyy =  text[i]*everyH011+40;
					if(avgSpeeds[i]==0.0){
						yyyyy = getHeight()-10;
					}
					if(i==0){
						path.moveTo(x,yyyyy);
					}else{
						path.lineTo(x,yyyyy);
					}
					
					
					linePaint.setColor(Color.WHITE);
					linePaint.setStyle(Style.FILL);
					// A white 4dp disc with a 5dp blue ring drawn over it forms the marker.
					if(avgSpeeds[i]==0.0){
						mCanvas.drawCircle(x, getHeight()-10, dp2px(4), linePaint);
					}else{
						mCanvas.drawCircle(x, text[i]*everyH011+40, dp2px(4), linePaint);
					}
					
					linePaint.setColor(Color.parseColor("#1f6c95"));
					linePaint.setAntiAlias(true);// 抗锯齿
					paint = new Paint();
					paint.setColor(Color.parseColor("#1f6c95"));
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(dp2px(3));
					paint.setColor(Color.parseColor("#1f6c95"));
					linePaint.setStrokeWidth(dp2px(2));
					linePaint.setStyle(Style.STROKE);
					if(avgSpeeds[i]==0.0){
						mCanvas.drawCircle(x, getHeight()-10, dp2px(5), linePaint);
					}else{
						mCanvas.drawCircle(x, text[i]*everyH011+40, dp2px(5), linePaint);
					}

					linePaint.setColor(Color.parseColor("#1f6c95"));
					linePaint.setStrokeWidth(dp2px(1));
					linePaint.setTextSize(30);
					if(maxvalues == 0){
						BigDecimal b =new BigDecimal(avgSpeeds[i]);  
						// Rounds half up to one decimal, e.g. 7.28 prints as 7.3; without a scale
						// the label sits 25px above the bottom.
						double f1 = b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();  
						mCanvas.drawText(f1+"",x - 15,getHeight()-25,linePaint);
					}else{
						if(avgSpeeds[i]==0.0){
							BigDecimal b =new BigDecimal(avgSpeeds[i]);  
							double f1 = b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();  
							mCanvas.drawText(f1+"",x - 15,getHeight()-25,linePaint);
						}else{
							BigDecimal b =new BigDecimal(avgSpeeds[i]);  
							double f1 = b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue(); 
							// With a scale, the label sits 15px above its point.
							mCanvas.drawText(f1+"",x - 15,text[i]*everyH011-15+40,linePaint);
						}
						
					}
					
					// DST_OVER paints the path only where the bitmap is still transparent, so the
					// line stays behind markers and labels. The path is redrawn on every pass as
					// it grows.
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
					
					mCanvas.drawPath(path, paint);
					
				}
				
				paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
				paint.setStyle(Style.FILL);
				
				//将内存中的图形显示出来
				canvas.drawBitmap(mBitmap, 0, 0, null);
	}


	private int dp2px(int dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private int sp2px(int spValue) {
		float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}


	
	private class HistogramAnimation extends Animation{
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if(interpolatedTime <1.0f && flag==2){
				// preX grows with time, e.g. at time 0.5 on a 1000px view with 30dp = 90px it is
				// 455.
				preX = (int) ((getWidth()-dp2px(30))*interpolatedTime);

			}else{
				preX = getWidth();
			}
			invalidate();							 
		}

	}
	
	
	public void start(int flag) {
		startAnimation(ani);
		this.flag = flag;
	}
}
