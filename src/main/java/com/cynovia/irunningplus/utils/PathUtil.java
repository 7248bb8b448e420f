/*
 * Supplies app storage directories and Gson-based JSON persistence for training records and route
 * briefs kept in the app's private files. StaticRouteBriefs is a shared in-memory list that
 * loadRouteBriefs fills from its file; each store or remove method changes that list and then
 * rewrites the whole file from it, so after loading the list is what gets saved. Read failures are
 * printed and give an empty result instead of throwing.
 */
package com.cynovia.irunningplus.utils;

import android.content.Context;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.utils.TrainingRecords;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class PathUtil {

	/**
	 * Names of private app files used with openFileInput and openFileOutput, not paths under
	 * getExternalPath.
	 */
	public static final String TRAINING_RECORDS_FILENAME = "dkn_iworld_android_training_records";
	public static final String ROUTE_BRIEFS_FILENAME = "dkn_iworld_android_route_briefs";
	
	/**
	 * Returned directly by the getters, so any change a caller makes to it is written by the next
	 * save.
	 */
	public static final ArrayList<RouteBrief> StaticRouteBriefs = new ArrayList<RouteBrief>();
	
	/**
	 * getExternalFilesDir can return null when external storage is unavailable; the internal
	 * files directory is used then.
	 */
	public static File getExternalPath() {
		File path = ADApplication.getAppContext().getExternalFilesDir(null);
		if (path == null) {
			path = ADApplication.getAppContext().getFilesDir();
		}
		// Creates the directory when absent; the result is ignored because an existing directory
		// also returns false.
		path.mkdirs();
		return path;
	}
	
	/**
	 * Subfolder of getExternalPath, created on demand.
	 */
	public static File getUserProgramImagePath() {
		File path = new File(getExternalPath(), "uprog_images");
		path.mkdirs();
		return path;
	}
	
	/**
	 * Copies in 1 KB chunks, replacing any existing dst; IOExceptions propagate to the caller.
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
	
		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at end of stream, which ends the loop; with a non-empty buffer it does
		// not return 0.
		while ((len = in.read(buf)) > 0) {
		    out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Never returns null: a missing file, a read error, bad JSON, or content Gson parses to null
	 * (such as an empty file) all yield a new empty TrainingRecords.
	 */
	public static TrainingRecords getTrainingRecords() {
		TrainingRecords tr = null;
		try {
			FileInputStream fis = ADApplication.getAppContext().openFileInput(TRAINING_RECORDS_FILENAME);
			String file_content = IOUtils.toString(fis);

			Gson gson = new Gson();
			tr = gson.fromJson(file_content, TrainingRecords.class);

			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		if (tr == null) {
			tr = new TrainingRecords();
		}
		return tr;
	}

	/**
	 * Replaces the file with the full JSON of tr; errors are printed, not thrown.
	 */
	public static void saveTrainingRecords(TrainingRecords tr) {
		try {
			Gson gson = new Gson();
			String json = gson.toJson(tr);
			FileOutputStream fos = ADApplication.getAppContext().openFileOutput(TRAINING_RECORDS_FILENAME, Context.MODE_PRIVATE);
			IOUtils.write(json, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void clearTrainingRecords() {
		ADApplication.getAppContext().deleteFile(TRAINING_RECORDS_FILENAME);
	}
	
	public static List<RouteBrief> loadRouteBriefs() {
		// Cleared first so the list mirrors the file; if the file is missing or invalid the list
		// stays empty and is still returned.
		StaticRouteBriefs.clear();
		
		FileInputStream fis;
		try {
			fis = ADApplication.getAppContext().openFileInput(ROUTE_BRIEFS_FILENAME);
			String file_content = IOUtils.toString(fis);

			Gson gson = new Gson();
			Type listType = new TypeToken<List<RouteBrief>>() {}.getType();
			
			List<RouteBrief> fav = gson.fromJson(file_content, listType);
			if (fav != null) {
				StaticRouteBriefs.addAll(fav);
			}
			
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		
		return StaticRouteBriefs;
	}
	
	public static List<RouteBrief>  getRouteBriefs() {
		// An empty list counts as not yet loaded, so an empty saved list re-reads the file on
		// every call.
		if (StaticRouteBriefs.size() == 0) {
			loadRouteBriefs();
		}
		
		return StaticRouteBriefs;
	}
	
	public static void storeRouteBrief(RouteBrief brief) {
		StaticRouteBriefs.add(brief);
		saveRouteBriefs();
	}
	
	public static void storeRouteBrief(int position, RouteBrief brief) {
		// Inserts at position and shifts later entries; a position past the end throws
		// IndexOutOfBoundsException before anything is saved.
		StaticRouteBriefs.add(position, brief);
		saveRouteBriefs();
	}
	
	public static void storeRouteFavorite(RouteFavorite favorite) {
		RouteBrief brief = favorite.pack();
		// pack() returning null means nothing is added or saved.
		if (brief == null) {
			return;
		}
		StaticRouteBriefs.add(brief);
		saveRouteBriefs();
	}
	
	public static void removeRouteBrief(RouteBrief to_remove) {
		// Matching uses equals; the file is rewritten even when nothing was removed.
		if (StaticRouteBriefs.contains(to_remove)) {
			StaticRouteBriefs.remove(to_remove);
		}
		saveRouteBriefs();
	}
	
	public static void saveRouteBriefs() {
		saveRouteBriefs(StaticRouteBriefs);
	}
	
	public static void saveRouteBriefs(List<RouteBrief> briefs) {
		FileOutputStream fos;
		try {
			// The TypeToken keeps the element type so loadRouteBriefs can read the same JSON back
			// as List<RouteBrief>.
			Type listType = new TypeToken<List<RouteBrief>>() {}.getType();
			Gson gson = new Gson();
			String json = gson.toJson(briefs, listType);  

			fos = ADApplication.getAppContext().openFileOutput(ROUTE_BRIEFS_FILENAME, Context.MODE_PRIVATE);
			IOUtils.write(json, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
