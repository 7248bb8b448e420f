/*
 * A SeekBar laid out and drawn vertically that also shows twenty columns of dots, one per mTarget
 * entry, with each dot's height giving that column's level. Measure and size callbacks hand the
 * base class swapped dimensions and onDraw rotates the canvas, so the stock bar runs
 * bottom-to-top. When the bar is editable, touching or dragging sets the level of the column under
 * the finger. setSelection or a dot hit highlights one column, and all-light-up mode highlights
 * all of them. setTarget or setImgView must supply the drawing size before the first draw, because
 * the dot positions come from it.
 */
package com.cynovia.irunningplus.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cynovia.irunningplus.R;

import java.util.ArrayList;

public class ADProgramLoadSeekBar extends SeekBar {

	
	int imghight, imgwidth;
	
	private OnSeekBarChangeListener onChangeListener;  
	private int lastProgress;						//上一次的进度值
    private int moveprogress;						//移动条位置
    private int mMax;								//内部值的最大值

    private int mClickDot;	
	private int mMin;								//内部值的最小值
	float mDot1Y;
	
	
	ArrayList<Integer> mArrayList = new ArrayList<Integer>();
	int mProgramFile;
	int[]mTarget = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	int x = 0;
	int mMaxLoad = 16;
	int mNowLoad = 0;
	
	final float GAP_X = 27;
	final float LEN_Y = 275;
	final float SHIFT_X = 9;
	final float SHIFT_Y = 25;	
	final float DOT_WIDTH = 32;
	final float DOT_HEIGHT= 30;

	boolean bEditable = false;
	int mSelected = -1;
	float mMoveDistance = 0;
	float mOrigY = -1 ;
	
	int height = 16;
	float y = 270; 
	
	boolean bAllLightUpMode = false;
	
	public ADProgramLoadSeekBar(Context context) {
		super(context);
	}

	public ADProgramLoadSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}    

	public ADProgramLoadSeekBar(Context context, AttributeSet attrs, int defStyle) {    
	    super(context, attrs, defStyle);    
	}
	
	public void setImgView(int w, int H){
		imghight = H;
		imgwidth = w;
	}
	
	public boolean isAllLightUpMode() {
		return bAllLightUpMode;
	}
	public void setAllLightUpMode(boolean mode) {
		bAllLightUpMode = mode;
	}
	
	/**
	 * Levels are clamped to 0..h+1, and h also becomes the row count used to place dots. The array
	 * reference is kept, so later touch edits write into the caller's array.
	 */
	public void setTarget(int[] target, int h, int w, int hi){
		mTarget = target;
		height = h;
		imghight = hi;
		imgwidth = w;
		for (int i =0; i< mTarget.length; i++){
			if(mTarget[i]<=0)
				mTarget[i] = 0;
			if(mTarget[i]>(h+1))
				mTarget[i] = (h + 1);	
		}
	}
	
	public int[] getTarget(){
		return mTarget;
	}

	public void setSelection(int sel) {
		mSelected = sel;
	}
	
	public void setEditable(boolean b) {
		bEditable = b;
	}

	/**
	 * Re-running onSizeChanged forwards swapped dimensions to the base class so that it
	 * recalculates its layout for the current size.
	 */
	public void setTheProgress(int progress) {
	    lastProgress = progress;
	    moveprogress = progress;
	    onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
	
	@Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        // The base class lays its horizontal track along what is really the view's height.
        super.onSizeChanged(h, w, oldh, oldw);  
    }  
		
    @Override  
    protected synchronized void onMeasure(int widthMeasureSpec,  
            int heightMeasureSpec) {  
        // Measures with the specs swapped, then swaps the result back, which gives the view a
        // vertical long side.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);  
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());  
    }  

	@Override  
    protected void onDraw(Canvas c) { 
		// Dots are drawn on the unrotated canvas first; the rotate and translate that follow map
		// the base bar's x axis from the bottom (x = 0) to the top of the view.
		drawdot(c);
		
        c.rotate(-90);  
        c.translate(-getHeight(), 0);  
  
        super.onDraw(c);  
    }  
	
	boolean mStart = false;
	private void drawdot(Canvas canvas) {

		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.program_training_dot_default)).getBitmap();
        Bitmap yellow = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.program_training_dot_ing)).getBitmap();
        Bitmap line = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.ppline)).getBitmap();
        // The guide line is stretched to the full drawing height. Column i sits at imgwidth/21*i +
        // imgwidth/42 in integer maths, which is 20*i + 10 for imgwidth 420. A dot's top is
        // imghight - imghight/50 - level*(imghight - imghight/50)/height; with imghight 320,
        // height 16 and level 5 that gives 314 - 98 = 216.
        line = Bitmap.createScaledBitmap(line, line.getWidth(), imghight, true);
        for (int i = 0; i < 20; i++) {
        	canvas.drawBitmap(line, imgwidth/21*i+imgwidth/42, imghight/height/2, null);
        	if (mSelected == i || bAllLightUpMode)
        		canvas.drawBitmap(yellow, imgwidth/21*i+imgwidth/42, imghight - imghight/50 - mTarget[i]*(imghight - imghight/50)/height, null);
        	else
        		canvas.drawBitmap(bitmap, imgwidth/21*i+imgwidth/42, imghight - imghight/50 - mTarget[i]*(imghight - imghight/50)/height, null);
        } 
	}	
  
	@Override 
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {  
        this.onChangeListener = onChangeListener;  
    } 
	
	 @Override  
	    public boolean onTouchEvent(MotionEvent event) {  
	        // Disabled or read-only bars return false, so the touch goes to other views.
	        if (!isEnabled() || !bEditable)  
	            return false;  
	  
	        switch (event.getAction()) {  
	        case MotionEvent.ACTION_DOWN:  
	        	// A hit on a dot marks a drag in progress and records the start point; the
	        	// listener's start callback fires only on such a hit.
	        	if (touchDot(event)) {
	        		mProgress = true;
		        	if (onChangeListener != null) {  
		                onChangeListener.onStartTrackingTouch(this);  
		            
		            }  
		        	mMoveDistance = 0;				
	                mOrigY = event.getY();
	        	}
	        	else {
	        		mProgress = false; 
	        	}
	            /* 
	             * The user started to drag. Set the pressed state. 
	             * This state change will change the thumb to a pressed thumb image. 
	             */  
	            setPressed(true);  
	            setSelected(true); 
	            
	            if(bEditable) {
					float x = event.getX();
					float y = event.getY();
					Bitmap board = ((BitmapDrawable) getResources().getDrawable(
				                R.drawable.ge_incline_metalboard1)).getBitmap();
					float h = board.getHeight();
					float w = board.getWidth();
					// Touch columns use the same 21-slot grid with a half-slot offset as the drawing;
					// rows are imghight/16 high, counted up from the bottom.
					int c = (int) ((x - imgwidth/42)/(imgwidth/21));
					int r = (int) ((imghight - y - imghight/16)/(imghight/16));
					
					// Rows at or below 0 become 1 and rows above 16 become 16, so a touch always
					// sets a level in 1..16 whatever height setTarget used. For imgwidth 420,
					// imghight 320 and a touch at (55, 200): c = (55 - 10)/20 = 2 and r = (320 -
					// 200 - 20)/20 = 5, so mTarget[2] becomes 5. Touches less than one slot left
					// of the first column truncate to column 0.
					if(c>=0 && c<20 && r>0 && r<=16)
						mTarget[c] = r;
					else if(c>=0 && c<20 && r <= 0)
						mTarget[c] = 1;
					else if(c>=0 && c<20 && r > 16)
						mTarget[c] = 16;
	            }
	            
				invalidate();
	  
	            break;  
	        case MotionEvent.ACTION_MOVE:  
	        	if(bEditable) {
					float x = event.getX();
					float y = event.getY();
					Bitmap board = ((BitmapDrawable) getResources().getDrawable(
				                R.drawable.ge_incline_metalboard1)).getBitmap();
					float h = board.getHeight();
					float w = board.getWidth();
					// This uses the same mapping and clamping as ACTION_DOWN, so dragging keeps
					// updating whichever column is under the finger.
					int c = (int) ((x - imgwidth/42)/(imgwidth/21));
					int r = (int) ((imghight - y - imghight/16)/(imghight/16));
					
					
					if(c>=0 && c<20 && r>0 && r<=16)
						mTarget[c] = r;
					else if(c>=0 && c<20 && r <= 0)
						mTarget[c] = 1;
					else if(c>=0 && c<20 && r > 16)
						mTarget[c] = 16;
	        	}
				invalidate();
	  
	            setPressed(true);  
	            setSelected(true); 
	            
	            break;  
	        case MotionEvent.ACTION_UP:  
	        	
	        	super.onTouchEvent(event);
	        	invalidate();
	        	
	            // Clearing the selection removes the highlight once the finger lifts.
	            mSelected = -1;
	            mMoveDistance = 0;
	            mProgress = false;
	            
	            setPressed(false);  
	            setSelected(false);  
	  
	            break;  
	  
	        case MotionEvent.ACTION_CANCEL:  
	        	super.onTouchEvent(event);
	            setPressed(false);  
	            setSelected(false);  
	            break;  
	        }  
	        return true;  
	    }  
	    
	    public synchronized void setProgressAndThumb(int progress){  
	        setProgress(progress);  
	        onSizeChanged(getWidth(), getHeight(), 0, 0);  
	        if (progress != lastProgress) {  
	            lastProgress = progress;  
	            // Notifies the listener, if one has been set, when the progress changed.
	            if (onChangeListener != null)
	                onChangeListener.onProgressChanged(this, progress, true);  
	        }  
	    }  
	    
	    public synchronized void setMaximum(int maximum) {  
	        setMax(maximum);  
	    }  
	  
	    public synchronized int getMaximum() {  
	        return getMax();  
	    }  
	    
	    private ArrayList<Float> DotY = new ArrayList<Float>();
	    
	    private boolean mProgress = false;
	    private boolean touchDot(MotionEvent event) {
	    	boolean ret_flag = false;
	    	
	    	float x = event.getX();
	    	float y = event.getY();
	    	
	    	// Hit testing uses fixed pixel constants that do not depend on imgwidth or imghight.
	    	// Column i starts at 9 + 27*i and is 32 px wide. A level t puts the dot's top at 25 +
	    	// 275 - (t - 1)/15*275, so level 1 gives 300 and level 16 gives 25, each 30 px high.
	    	// The first column hit becomes the selection.
	    	for(int i=0;i<20;i++) {
	    		float dotX = SHIFT_X + GAP_X * i;										
	        	float dotY = SHIFT_Y + (LEN_Y - ((float)(mTarget[i] - 1)/15)*LEN_Y);
	        	if((x > dotX) && (x < (dotX + DOT_WIDTH)) && (y > dotY) && (y < (dotY + DOT_HEIGHT))) {
	        		ret_flag = true;
	        		mSelected = i;
	            	break;
	            }
	    	}
	    	
	        return ret_flag;
	    }
}
