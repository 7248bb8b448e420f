/*
 * Holds one saved route (its name, distance, elevation range and its path and elevation point
 * lists) and turns it into a lightweight RouteBrief. pack() serializes both lists to JSON with
 * Gson and writes each to its own private app file. It returns a brief that carries the scalar
 * fields plus the two file names in place of the lists. The uuid is created lazily on first read,
 * so pack() and later getUuid() calls agree once it has been assigned.
 */
package com.cynovia.irunningplus.utils;

import android.content.Context;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.iroute.ADElevationPoint;
import com.cynovia.irunningplus.iroute.ADPathPoint;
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
	double totalDistance = 0;
	double maxElevation = 0;
	double minElevation = 0;
	List<ADPathPoint> pathPoints = null;
	List<ADElevationPoint> elevationPoints = null;
	
	public String getUuid() {
		// A null or empty id is replaced by a random UUID and stored, so the first read fixes the
		// id for later reads; after setUuid("") the next read generates a new one.
		if (uuid == null || uuid.length()==0) 
			uuid = UUID.randomUUID().toString();
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		// Null or empty names are ignored and the previous name is kept, which starts as
		// "untitled".
		if(routeName != null && routeName.length() != 0)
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
	
	public RouteBrief pack(){
		RouteBrief rb = new RouteBrief();
		rb.setUuid(getUuid());
		rb.setRouteName(getRouteName());
		rb.setTotalDistance(getTotalDistance());
		rb.setMaxElevation(getMaxElevation());
		rb.setMinElevation(getMinElevation());
		// Each call draws fresh random names, so packing the same route twice writes two new file
		// pairs and the two briefs name different files.
		rb.setPathPointsFilename(UUID.randomUUID().toString()+".pp");
		rb.setElevationPointsFilename(UUID.randomUUID().toString()+".ep");
		try{
			// The anonymous TypeToken subclasses keep the generic element types at runtime, so
			// Gson serializes each list with its real element type.
			Type pathpoint_list = new TypeToken<List<ADPathPoint>>(){}.getType();
			Type elevationpoint_list = new TypeToken<List<ADElevationPoint>>(){}.getType();
			Gson gson = new Gson();  
			// Gson writes a null list as the JSON text "null" rather than failing.
			String pathpoint_json = gson.toJson(this.pathPoints ,pathpoint_list);
			String elevationpoint_json = gson.toJson(this.elevationPoints ,elevationpoint_list);
			// If writing fails, null is returned rather than a brief naming missing or partial
			// files.
			FileOutputStream  fos = ADApplication.getAppContext().openFileOutput(rb.getPathPointsFilename(), Context.MODE_PRIVATE);
			IOUtils.write(pathpoint_json, fos);
			fos.close();
			fos = ADApplication.getAppContext().openFileOutput(rb.getElevationPointsFilename(), Context.MODE_PRIVATE);
			IOUtils.write(elevationpoint_json, fos);
			fos.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return null;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
		
		return rb;
	}

}
