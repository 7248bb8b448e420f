package com.velvadex.mmdk.route;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Route List contains meta data and info about a set of routes.
 * This class is wrapper class around a list of routes.
 */
class Mmdk31_RouteList implements MmdkRouteList {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("routes")
	private List<Mmdk31_Route> mRoutes;
	
	@SerializedName("count")
	private Integer mCount;
	@SerializedName("start_record")
	private Integer mStartRecord;
	
	public Mmdk31_RouteList() {
		
	}
	
	public Mmdk31_RouteList(Integer totalCount, Integer startRecord, List<MmdkRoute> routes) {
		mCount = totalCount;
		mStartRecord = startRecord;
		// Each incoming route is wrapped in a new Mmdk31_Route, so the list never shares route
		// objects with the caller's list.
		mRoutes = new ArrayList<Mmdk31_Route>(routes.size());
		for (MmdkRoute route : routes) {
			mRoutes.add(new Mmdk31_Route(route));
		}
	}
	
	/**
	 * Returns the number of items in this route list.
	 * 
	 * @see com.velvadex.mmdk.route.MmdkRouteList#getCount()
	 */
	@SuppressWarnings("boxing")
	@Override
	public Integer getCount() {
		// Prefers the size of the loaded list over the serialized count, so an empty list gives 0
		// even when mCount is 50; the count is used only when no routes were deserialized.
		return mRoutes != null ? mRoutes.size() : mCount != null ? mCount : 0;
	}

	/**
	 * Returns the total count of routes that could be returned.
	 * This is the total number of routes (pagable).
	 * 
	 * @see com.velvadex.mmdk.route.MmdkRouteList#getTotalCount()
	 */
	@SuppressWarnings("boxing")
	@Override
	public Integer getTotalCount() {
		// Unlike getCount, this has no null fallback, so a list built without a "count" field
		// cannot be asked for its total.
		return mCount.intValue();
	}

	/**
	 * Returns the starting record, the current page/offset.
	 * 
	 * @see com.velvadex.mmdk.route.MmdkRouteList#getStartRecord()
	 */
	@SuppressWarnings("boxing")
	@Override
	public Integer getStartRecord() {
		return mStartRecord.intValue();
	}

	/**
	 * Returns the List of Route objects. The route objects are 
	 * copies and can be modified without effecting the other 
	 * objects in this list.
	 * 
	 * @see com.velvadex.mmdk.route.MmdkRouteList#getRoutesList()
	 */
	@Override
	public List<MmdkRoute> getRoutesList() {
		ArrayList<MmdkRoute> routes = null;
		
		if (mRoutes != null) {
			// Returns null, not an empty list, when no routes were loaded; callers must check for
			// null.
			routes = new ArrayList<MmdkRoute>(mRoutes.size());
			for (MmdkRoute route : mRoutes) {
				routes.add(new Mmdk31_Route(route));
			}
		}
		
		return routes;
	}
	
	/**
	 * Returns a copy of the route at the specified position in this Route list.
	 * 
	 * @see com.velvadex.mmdk.route.MmdkRouteList#getRoute(int)
	 */
	@Override
	public MmdkRoute getRoute(int index) {
		MmdkRoute route = null;
		// Negative indexes are not rejected here and reach List.get; an index at or past the end
		// returns null instead of throwing.
		if (mRoutes != null && mRoutes.size() > index) {
			route = new Mmdk31_Route(mRoutes.get(index));
		}
		
		return route;
	}
	
	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        
        // Prints total count, start record, then the number of routes actually held, for example
        // "MmdkRouteList31: 120, 20, 20 routes".
        sb.append("MmdkRouteList31: ")
        	.append(mCount).append(", ")
        	.append(mStartRecord).append(", ")
        	.append(getCount()).append(" routes");
        
        return sb.toString();
    }

}
