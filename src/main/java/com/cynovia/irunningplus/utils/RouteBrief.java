/*
 * A saved route's summary values plus the names of two app-private files holding its path and
 * elevation points as JSON, as written by RouteFavorite.pack. toRouteFavorite goes the other way:
 * it copies the summary and parses both files back into point lists.
 */
package com.cynovia.irunningplus.utils;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.iroute.ADElevationPoint;
import com.cynovia.irunningplus.iroute.ADPathPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RouteBrief {
	String uuid = "";
	String routeName = "untitled";
	double totalDistance = 0.0;
	double maxElevation = 0.0;
	double minElevation = 0.0;
	/**
	 * Null until set; pack sets both names to random ones ending in .pp and .ep.
	 */
	String pathPointsFilename = null;
	String elevationPointsFilename = null;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRouteName() {
		return routeName;
	}

	/**
	 * Null or empty names are ignored, keeping the current one.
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

	public String getPathPointsFilename() {
		return pathPointsFilename;
	}

	public void setPathPointsFilename(String pathPointsFilename) {
		this.pathPointsFilename = pathPointsFilename;
	}

	public String getElevationPointsFilename() {
		return elevationPointsFilename;
	}

	public void setElevationPointsFilename(String elevationPointsFilename) {
		this.elevationPointsFilename = elevationPointsFilename;
	}

	/**
	 * On any I/O error the returned favorite keeps its summary but has null lists. Gson parse
	 * errors are not caught here and propagate to the caller.
	 */
	public RouteFavorite toRouteFavorite() {
		RouteFavorite favorite = new RouteFavorite();
		// Copied as is; if it is empty, the favorite's getUuid will create a new id.
		favorite.setUuid(getUuid());
		favorite.setRouteName(getRouteName());
		favorite.setTotalDistance(getTotalDistance());
		favorite.setMaxElevation(getMaxElevation());
		favorite.setMinElevation(getMinElevation());

		try {
			Type pathpoint_list = new TypeToken<List<ADPathPoint>>() {
			}.getType();
			Type elevationpoint_list = new TypeToken<List<ADElevationPoint>>() {
			}.getType();

			Gson gson = new Gson();
			FileInputStream fis = ADApplication.getAppContext().openFileInput(getPathPointsFilename());
			// IOUtils reads with the platform default charset, the same one pack's IOUtils.write
			// used, so the text round-trips.
			String file_content = IOUtils.toString(fis);
			List<ADPathPoint> path_points = (List<ADPathPoint>) gson.fromJson(file_content, pathpoint_list);
			fis.close();

			fis = ADApplication.getAppContext().openFileInput(getElevationPointsFilename());
			file_content = IOUtils.toString(fis);
			List<ADElevationPoint> elevation_points = (List<ADElevationPoint>) gson.fromJson(file_content,
					elevationpoint_list);
			fis.close();

			// Both lists are set only after both files are read, so a failure on either one leaves
			// both null.
			favorite.setPathPoints(path_points);
			favorite.setElevationPoints(elevation_points);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return favorite;
	}
}
