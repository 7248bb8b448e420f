/*
 * Editor for a user-made program: two editable ADProgramLoadSeekBar controls set the speed and
 * incline targets. Each seekbar is given its image's size once that image has been laid out.
 * Tapping the name label swaps it for an edit field. Saving needs a non-empty name. It renders
 * both targets into a bitmap, writes it as a PNG with a random file name, appends a profile
 * record, and then starts ADUserProgramSelectionActivity. Back is swallowed, so the only ways out
 * are save and cancel.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.ProgramUtil;
import com.cynovia.irunningplus.views.ADProgramLoadSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ADUserProgramEditActivity extends Activity {
	Activity mContext = null;
	
	ADProgramLoadSeekBar mSpeedSeekbar = null;
	ADProgramLoadSeekBar mInclineSeekbar = null;
	EditText mNameEditText = null;
	TextView mNameTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aduser_program_edit);
		mContext = this;
		
		mContext.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mSpeedSeekbar = (ADProgramLoadSeekBar)findViewById(R.id.speed_seekbar);
		mSpeedSeekbar.setEditable(true);
		
		mInclineSeekbar = (ADProgramLoadSeekBar)findViewById(R.id.incline_seekbar);
		mInclineSeekbar.setEditable(true);
		
		mNameEditText = (EditText)findViewById(R.id.user_program_name_edittext);
		// The name field stays hidden and disabled until the label is tapped; the label's click
		// listener then shows the field and hides the label.
		mNameEditText.setEnabled(false);
		mNameEditText.setVisibility(ImageView.INVISIBLE);
		final ImageView imgincline=(ImageView) findViewById(R.id.imageViewincline);
		final ImageView imgspeed=(ImageView) findViewById(R.id.imageView5);

		    // Views report a size of 0 until layout, so the size is read in a global-layout
		    // callback that removes itself and therefore runs only once.
		    ViewTreeObserver vto = imgincline.getViewTreeObserver(); 
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @SuppressWarnings("deprecation")
				@Override 
		        public void onGlobalLayout() { 
		            	   imgincline.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			                Log.e("imageview4","width: " + imgincline.getWidth()); 
			                Log.e("imageview4","height: " + imgincline.getHeight()); 
			                mInclineSeekbar.setImgView( imgincline.getWidth(),imgincline.getHeight());
		        		} 
		    }); 
		    
		    ViewTreeObserver vto1 = imgspeed.getViewTreeObserver(); 
		    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @SuppressWarnings("deprecation")
				@Override 
		        public void onGlobalLayout() { 
		        	imgincline.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                Log.e("imageview4","width: " + imgincline.getWidth()); 
                Log.e("imageview4","height: " + imgincline.getHeight()); 
                // The speed seekbar is given the size of the speed image, not the incline image.
                mSpeedSeekbar.setImgView( imgspeed.getWidth(),imgspeed.getHeight());
		        } 
		    }); 
		
		Log.e("imgincline.getWidth()",imgincline.getWidth()+"...");
		mNameTextView = (TextView)findViewById(R.id.user_program_name_textview);
		mNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNameTextView.setVisibility(ImageView.INVISIBLE);
				mNameTextView.setEnabled(false);
				mNameEditText.setEnabled(true);
				mNameEditText.setVisibility(ImageView.VISIBLE);
			}
		});
		
	}

	public void btnSaveProgramPressed(View view) {
		// 檢查是不是自取名稱
		if (mNameEditText.getText().length() != 0) {
			Bitmap bmp = ProgramUtil.createUserProgramImage(mSpeedSeekbar
					.getTarget(), mInclineSeekbar.getTarget(), mContext);
			
			//出現字母，數字，混合的亂數
			final char[] str = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p',
					'q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'};
				
				StringBuffer pwd = new StringBuffer("");
				int count = 0;//count表示生成的字串的長度
				int i = 0;    //生成的隨機數
				Random r = new Random();
				// nextInt(36) always returns 0–35, so the range check always passes and the loop
				// makes exactly six passes, for example "k3x9ab".
				while(count < 6){
					//生成    0 到 z 之間的隨機數
					i = Math.abs(r.nextInt(36));

					//如果隨機數在陣列範圍內
					if (i >= 0 && i < str.length) {
						pwd.append(str[i]);
					    count ++;
					    }
				}

			// 產生輸出檔名
			String filename = "upi_"+pwd+(Math.random()*999+1)
					+ System.currentTimeMillis()+ (Math.random() * 999 + 1)
					+ ".png";

			// 儲存圖片
			File path = new File(PathUtil.getUserProgramImagePath(),
					filename);
			// If the write fails, the stack trace is printed and the method goes on, so the
			// profile is still appended with this file name.
			try {
				FileOutputStream out = new FileOutputStream(path);
				// PNG is lossless, so the quality value 90 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 寫入資料庫
			ProgramUtil.appendUserProggramProfile(ProgramUtil
					.createUserProgramProfile(mNameEditText.getText()
							.toString(), filename, mSpeedSeekbar.getTarget(),
							mInclineSeekbar.getTarget()));

			// 回上頁
			Intent intent = new Intent(mContext,
					ADUserProgramSelectionActivity.class);
			startActivity(intent);
			finish();
		} else {
			AlertDialog.Builder warning = new AlertDialog.Builder(this);
			warning.setTitle(R.string.warning);
			warning.setMessage(R.string.you_have_to_name_this_profle_);
			
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			};
			
			warning.setNeutralButton(R.string.ok, OkClick);
			warning.show();
		}
	}

	public void btnCancelPressed(View view) {
		Intent intent = new Intent(mContext,
				ADUserProgramSelectionActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Left empty on purpose so that Back does not close the editor.
	 */
	@Override
	public void onBackPressed() {
		// 防止跳出訓練程式
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
