/*
 * Reads factory programs from a property-list asset, keeps user programs in a property-list file
 * on external storage, and draws a preview bitmap of a user program. A user profile is a
 * dictionary of name, image file name, and speed and incline arrays. Appending reads the whole
 * file, adds the new profile last and writes everything back. Read and write failures are logged,
 * not thrown.
 */
package com.cynovia.irunningplus.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.InputStream;

public class ProgramUtil {

	public static final String PROGRAMS_FILENAME = "programs.plist";
	public static final String USER_PROGRAMS_FILENAME = "user_programs.plist";

	/**
	 * Profile of the factory program at index 0..19 (p1..p20): "speed" and "incline" arrays of 20
	 * levels. Null when the asset can't be read.
	 */
	public static NSDictionary getProgramAtIndex(int index, AssetManager assets) {
		try {
			// The whole asset is parsed on every call. An index out of range throws inside the try
			// and also gives null.
			InputStream is = assets.open(PROGRAMS_FILENAME);
			NSArray programs = (NSArray) PropertyListParser.parse(is);
			is.close();
			return (NSDictionary) programs.objectAtIndex(index);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Speed bars (upper half) and incline bars (lower half) of levels 1..16, one column per slot.
	 */
	public static Bitmap createUserProgramImage(int[] speeds, int[] inclines, Context context) {
		// Integer layout: with 16 slots each column is 240 / 16 = 15 px wide, and each half is 70
		// px tall. inclines needs at least as many entries as speeds.
		int w = 240, h = 140, col = w / speeds.length, half = h / 2;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(44, 62, 80));
		Paint speed = new Paint();
		speed.setColor(Color.rgb(241, 196, 15));
		Paint incline = new Paint();
		incline.setColor(Color.rgb(46, 204, 113));
		for (int i = 0; i < speeds.length; i++) {
			// Bar height is level × 62 / 16 in integer maths, so level 16 is 62 px (y 66 up to 4)
			// and level 8 is 31 px. Incline bars use the same scale, ending at y 136. The ±1
			// leaves 2 px between bars.
			canvas.drawRect(i * col + 1, half - 4 - speeds[i] * (half - 8) / 16, (i + 1) * col - 1, half - 4, speed);
			canvas.drawRect(i * col + 1, h - 4 - inclines[i] * (half - 8) / 16, (i + 1) * col - 1, h - 4, incline);
		}
		return bmp;
	}

	public static NSDictionary createUserProgramProfile(String name, String imageFileName, int[] speeds, int[] inclines) {
		NSDictionary profile = new NSDictionary();
		profile.put("name", name);
		profile.put("image", imageFileName);
		// The levels become NSNumber arrays so the profile can be saved as a property list.
		profile.put("speed", toArray(speeds));
		profile.put("incline", toArray(inclines));
		return profile;
	}

	public static void appendUserProggramProfile(NSDictionary profile) {
		NSArray old;
		try {
			File file = getUserProgramsFile();
			// A missing file starts an empty list. A file that cannot be parsed stops the append
			// before anything is written, so it isn't overwritten.
			old = file.exists() ? (NSArray) PropertyListParser.parse(file) : new NSArray(0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// One longer than the old array, so the copied entries come first and the new profile goes
		// last.
		NSArray all = new NSArray(old.count() + 1);
		for (int i = 0; i < old.count(); i++)
			all.setValue(i, old.objectAtIndex(i));
		all.setValue(old.count(), profile);
		try {
			// Rewrites the whole file as XML.
			PropertyListParser.saveAsXML(all, getUserProgramsFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The saved user programs in the order they were made; empty when none is saved yet.
	 */
	public static NSArray getUserProgramProfiles() {
		File file = getUserProgramsFile();
		if (file.exists()) {
			try {
				// A parse failure is logged and treated as no saved programs.
				return (NSArray) PropertyListParser.parse(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new NSArray(0);
	}

	private static File getUserProgramsFile() {
		return new File(PathUtil.getExternalPath(), USER_PROGRAMS_FILENAME);
	}

	private static NSArray toArray(int[] values) {
		NSObject[] numbers = new NSObject[values.length];
		for (int i = 0; i < values.length; i++)
			numbers[i] = new NSNumber(values[i]);
		return new NSArray(numbers);
	}
}
