/*
 * Reads the stored user program profiles and builds one list row per profile from its name and
 * image file. A tap puts the chosen profile into ADSportData.ProgramDict and moves on to the
 * time-target screen. mProfiles keeps the same order as the rows, so the tapped position picks the
 * matching profile. Every way out finishes this screen instead of leaving it on the back stack.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.ProgramUtil;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved user programs (image and name); a pick trains it like a factory program, "new" opens
 * ADUserProgramEditActivity, which comes back here.
 */
public class ADUserProgramSelectionActivity extends Activity {
	Activity mContext = null;

	/**
	 * In the same order as the rows built in onCreate.
	 */
	NSArray mProfiles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aduser_program_selection);
		mContext = this;

		// Keeps the screen on while this list is shown.
		mContext.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mProfiles = ProgramUtil.getUserProgramProfiles();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mProfiles.count(); i++) {
			NSDictionary profile = (NSDictionary) mProfiles.objectAtIndex(i);
			Map<String, String> row = new HashMap<String, String>();
			// Every profile is expected to hold both a name and an image file name.
			row.put("name", profile.objectForKey("name").toString());
			// The image key holds a file name inside the user program image folder, and
			// SimpleAdapter binds the resulting path string to the row's ImageView.
			row.put("image", new File(PathUtil.getUserProgramImagePath(), profile.objectForKey("image").toString()).getAbsolutePath());
			rows.add(row);
		}

		ListView list = (ListView) findViewById(R.id.user_program_listview);
		// Shown in place of the list when there are no profiles.
		list.setEmptyView(findViewById(R.id.user_program_empty_textview));
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.layout_user_program_row,
				new String[] { "image", "name" },
				new int[] { R.id.user_program_row_imageview, R.id.user_program_row_textview }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen profile travels as static state, which the time-target screen and the
				// training that follows read from ADSportData.
				ADSportData.ProgramDict = (NSDictionary) mProfiles.objectAtIndex(position);
				Intent intent = new Intent(mContext, ADTimeTargetSettingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public void btnNewProgramPressed(View view) {
		Intent intent = new Intent(mContext, ADUserProgramEditActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		System.gc();
	}
}
