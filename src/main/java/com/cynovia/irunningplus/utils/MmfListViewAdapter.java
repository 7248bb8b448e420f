/*
 * Backs a list of SDK routes with rows showing the name and the distance with its unit. setItems
 * stores a snapshot, and getView reads it along with the unit preference on each bind.
 */
package com.cynovia.irunningplus.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.irunningplus.R;
import com.velvadex.mmdk.route.MmdkRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * The fitness platform's routes found near a place: name and distance in the user's unit. It keeps
 * its own copy of the list, as the list is handed over off the UI thread.
 */
public class MmfListViewAdapter extends BaseAdapter {
	private List<MmdkRoute> mItems = new ArrayList<MmdkRoute>();

	private Activity mContext;

	public MmfListViewAdapter(Activity context) {
		super();
		mContext = context;
	}

	public void setItems(List<MmdkRoute> items) {
		// Copies the element references, so later changes to the caller's list don't reach the
		// rows.
		mItems = new ArrayList<MmdkRoute>(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range gives null instead of throwing.
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to recycle.
			convertView = mContext.getLayoutInflater().inflate(R.layout.layout_route_list_row, parent, false);
		}
		MmdkRoute route = mItems.get(position);
		PreferenceHelper ph = PreferenceHelper.getInstance();
		// the platform gives metres
		double distance = route.getRouteDistance() == null ? 0 : route.getRouteDistance() / 1000.0;
		if (!ph.isMetric()) distance *= 0.621371192;
		((TextView) convertView.findViewById(R.id.route_row_name)).setText(route.getRouteName());
		((TextView) convertView.findViewById(R.id.route_row_distance)).setText(String.format("%.1f%s", distance, ph.getDistanceUnit()));
		return convertView;
	}
}
