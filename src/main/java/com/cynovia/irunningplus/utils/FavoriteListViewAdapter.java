/*
 * Backs a list of favourite route briefs with rows showing the name and distance. setItems builds
 * a filtered copy and swaps it in whole, so the caller's list is never held. getView reads that
 * copy and the metric preference each time a row is bound.
 */
package com.cynovia.irunningplus.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.irunningplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The favourite routes (briefs) of the iRoute list: name and distance in the user's unit. It keeps
 * its own copy of the briefs, optionally only those whose name contains a filter text.
 */
public class FavoriteListViewAdapter extends BaseAdapter {
	private ArrayList<RouteBrief> mItems = new ArrayList<RouteBrief>();

	private Activity mContext;

	public FavoriteListViewAdapter(Activity context) {
		super();
		mContext = context;
	}

	public void setItems(List<RouteBrief> items) {
		setItems(items, null);
	}

	/**
	 * Keeps the briefs whose name contains filter, ignoring case; a null or empty filter keeps all.
	 */
	public void setItems(List<RouteBrief> items, String filter) {
		ArrayList<RouteBrief> list = new ArrayList<RouteBrief>();
		// Both sides are lower-cased with the default locale. An empty filter matches every name,
		// since contains("") is always true.
		String f = filter == null ? "" : filter.toLowerCase(Locale.getDefault());
		for (RouteBrief rb : items) {
			if (rb.getRouteName().toLowerCase(Locale.getDefault()).contains(f)) list.add(rb);
		}
		// The new list replaces the old one in a single assignment.
		mItems = list;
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
		// Ids are positions, so they change whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has none to recycle.
			convertView = mContext.getLayoutInflater().inflate(R.layout.layout_route_list_row, parent, false);
		}
		RouteBrief rb = mItems.get(position);
		PreferenceHelper ph = PreferenceHelper.getInstance();
		// the brief keeps metres
		double distance = rb.getTotalDistance() / 1000.0;
		// Kilometres to miles: 5000 m is 5.0 km, shown as 3.1 mi.
		if (!ph.isMetric()) distance *= 0.621371192;
		((TextView) convertView.findViewById(R.id.route_row_name)).setText(rb.getRouteName());
		((TextView) convertView.findViewById(R.id.route_row_distance)).setText(String.format("%.1f", distance));
		return convertView;
	}
}
