/*
 * Serializable result of a route list request, giving its routes by index or as a list, with
 * counts and start record.
 */
package com.velvadex.mmdk.route;

import java.io.Serializable;
import java.util.List;

public interface MmdkRouteList extends Serializable {
	
	public Integer getCount();
	
	public MmdkRoute getRoute(int index);
	
	public List<MmdkRoute> getRoutesList();

	public Integer getStartRecord();

	public Integer getTotalCount();

}
