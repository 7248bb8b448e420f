/*
 * Holds a saved route's summary values together with its full path and elevation point lists.
 * pack() turns it into a RouteBrief: it writes each list as JSON into its own app-private file,
 * gives each file a fresh random name and records both names in the brief.
 * RouteBrief.toRouteFavorite reads those files back to rebuild the lists. The id is created on
 * first read, so a packed brief always carries one.
 */
package com.cynovia.irunningplus.baidu;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.utils.RouteBrief;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class RouteFavorite {
	String uuid = "";
	String routeName = "untitled";
	double totalDistance = 0.0;
	double maxElevation = 0.0;
	double minElevation = 0.0;
	List<ADPathPoint> pathPoints = null;
	List<ADElevationPoint> elevationPoints = null;

	public String getUuid() {
		// The id is created on first read when it is null or empty. Later reads return that same
		// value, so the id stays stable once observed.
		if (uuid == null || uuid.length() == 0)
			uuid = UUID.randomUUID().toString();

		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRouteName() {
		return routeName;
	}

	/**
	 * Null or empty names are ignored, which keeps "untitled" or the name set before.
	 */
	public void setRouteName(String routeName) {
		if (routeName == null || routeName.length() == 0)
			return;

		this.routeName = routeName;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public double getMaxElevation() {
		return maxElevation;
	}

	public void setMaxElevation(double maxElevation) {
		this.maxElevation = maxElevation;
	}

	public double getMinElevation() {
		return minElevation;
	}

	public void setMinElevation(double minElevation) {
		this.minElevation = minElevation;
	}

	public List<ADPathPoint> getPathPoints() {
		return pathPoints;
	}

	public void setPathPoints(List<ADPathPoint> pathPoints) {
		this.pathPoints = pathPoints;
	}

	public List<ADElevationPoint> getElevationPoints() {
		return elevationPoints;
	}

	public void setElevationPoints(List<ADElevationPoint> elevationPoints) {
		this.elevationPoints = elevationPoints;
	}

	/**
	 * Each call writes a new pair of files under new names, so packing twice leaves two pairs on
	 * disk. Returns null if either file cannot be opened or written.
	 */
	public RouteBrief pack() {
		RouteBrief rb = new RouteBrief();
		rb.setUuid(getUuid());
		rb.setRouteName(getRouteName());
		rb.setTotalDistance(getTotalDistance());
		rb.setMaxElevation(getMaxElevation());
		rb.setMinElevation(getMinElevation());

		rb.setPathPointsFilename(UUID.randomUUID().toString() + ".pp");
		rb.setElevationPointsFilename(UUID.randomUUID().toString() + ".ep");

		try {
			// The anonymous TypeToken subclasses capture the generic list types, so Gson knows the
			// element classes when serializing.
			Type pathpoint_list = new TypeToken<List<ADPathPoint>>() {
			}.getType();
			Type elevationpoint_list = new TypeToken<List<ADElevationPoint>>() {
			}.getType();

			Gson gson = new Gson();
			String pathpoint_json = gson.toJson(pathPoints, pathpoint_list);
			String elevationpoint_json = gson.toJson(elevationPoints, elevationpoint_list);

			// Mode 0 is Context.MODE_PRIVATE, which creates or overwrites the file in the app's
			// own storage.
			FileOutputStream fos = ADApplication.getAppContext()
					.openFileOutput(rb.getPathPointsFilename(), 0);
			IOUtils.write(pathpoint_json, fos);
			fos.close();

			// The path file is already written and closed here, so a failure on this second file
			// returns null but leaves the first file on disk.
			fos = ADApplication.getAppContext().openFileOutput(rb.getElevationPointsFilename(),
					0);
			IOUtils.write(elevationpoint_json, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return rb;
	}

}
