/*
 * Shows twenty program profile images in an OpenGL cover flow and opens the time and target
 * setting screen for the chosen profile. The listener supplies the image count and bitmaps from
 * images. When a tile reaches the top, tileOnTop posts its position to mHandler, which sets the
 * title, and records it in mSelectPosition. Clicking the top tile loads the program for that index
 * into ADSportData.ProgramDict before moving on; clicking any other tile only scrolls to it.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ogl.CoverFlowOpenGL;
import com.cynovia.irunningplus.utils.ImageAdapter;
import com.cynovia.irunningplus.utils.ImageUtil;
import com.cynovia.irunningplus.utils.ProgramUtil;

public class ADProgramSelectionActivity extends Activity {

    Activity mContext = null;

    private CoverFlowOpenGL mCoverFlow;
    ImageAdapter mImageAdapter; 
    TextView mTextView;
    private Handler mHandler = new Handler(){
    	
    	// The message's obj carries the zero-based position as a string, and the title shows it
    	// one-based: position 0 gives "p1". The font is loaded again for each message.
    	public void handleMessage(Message msg){
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf");
    		mTextView.setTypeface(tf);
    		mTextView.setText("p"+(Integer.parseInt((String) msg.obj)+1));
    	}
    };
    /**
     * Starts at 9, so the screen opens on the tenth image, titled "p10".
     */
    int mSelectPosition = 9;

    Integer[] images = {
    		R.drawable.program_profile_p01,
    		R.drawable.program_profile_p02,
    		R.drawable.program_profile_p03,
    		R.drawable.program_profile_p04,
    		R.drawable.program_profile_p05,
    		R.drawable.program_profile_p06,
    		R.drawable.program_profile_p07,
    		R.drawable.program_profile_p08,
    		R.drawable.program_profile_p09,
    		R.drawable.program_profile_p10,
    		R.drawable.program_profile_p11,
    		R.drawable.program_profile_p12,
    		R.drawable.program_profile_p13,
    		R.drawable.program_profile_p14,
    		R.drawable.program_profile_p15,
    		R.drawable.program_profile_p16,
    		R.drawable.program_profile_p17,
    		R.drawable.program_profile_p18,
    		R.drawable.program_profile_p19,
    		R.drawable.program_profile_p20,
    };
    String[] mString = {
    		"Peak",
    		"Longitudinal Valley",
    		"Valley",
    		"Peak Hill",
    		"Hill Cliff",
    		"High Land",
    		"Canyon",
    		"Hill Valley",
    		"Hills",
    		"Mountain",
    		"High Land Valley",
    		"High Land Longitudinal Valley",
    };
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_adprogram_selection);

        mContext = this;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 畫面不要休眠


        mCoverFlow = (CoverFlowOpenGL) findViewById(R.id.Gallery01);
        mCoverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener()  {

			@Override
			public int getCount(CoverFlowOpenGL view) {
				return images.length;
			}

			@Override
			public Bitmap getImage(CoverFlowOpenGL view,int position) {
				Bitmap bmp =  ImageUtil.readBitmap(mContext,images[position]);
				return bmp;
			}

			@Override
			public void tileOnTop(CoverFlowOpenGL view,int position) {
				// The title update goes through mHandler, which was created with the activity and
				// so handles the message on the main thread.
				mHandler.obtainMessage(0, String.valueOf(position)).sendToTarget();
				System.out.println("AAA"+position);
				mSelectPosition = position;
			}

			@Override
			public void topTileClicked(CoverFlowOpenGL view, int position) {
				// Only a click on the current top tile selects the program; that path opens
				// ADTimeTargetSettingActivity and finishes this screen.
				if(mSelectPosition == position){
					ADSportData.ProgramDict = ProgramUtil.getProgramAtIndex(position, getAssets());
					Intent intent = new Intent(ADProgramSelectionActivity.this,ADTimeTargetSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("profile", position);
					startActivity(intent);
					finish();
					System.gc();
					
				}
				// A click on any other tile scrolls it to the top, which triggers tileOnTop for
				// that tile.
				if(position != mSelectPosition){
					mCoverFlow.setSelection(position);
				}
			}

        });
        mCoverFlow.setSelection(mSelectPosition);
        
        mTextView = (TextView) findViewById(R.id.program_profile_title_textview);
    }
    
	@Override
	public void onBackPressed() {
		// Back closes this screen without opening another one.
		finish();
		System.gc();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();

	    System.gc();
	}
}
