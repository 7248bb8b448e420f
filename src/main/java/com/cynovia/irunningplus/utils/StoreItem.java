/*
 * Describes a store entry (its title, price label and the activity class that handles it) with
 * chainable setters. defaultItems() builds the fixed catalog of two free entries. purchasedItems()
 * filters that catalog by the purchase flags PreferenceHelper keeps under each item's getKey().
 */
package com.cynovia.irunningplus.utils;

import android.util.Base64;

import com.cynovia.irunningplus.baidu.ADGymiBaiduActivity;
import com.cynovia.irunningplus.iroute.ADGymiRouteActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class StoreItem {
	String mTitle;
	String mPrice;
	Class<?> mHandler;
	
	public StoreItem() {
		mTitle = "";
		mPrice = "";
		mHandler = null;
	}
	public static ArrayList<StoreItem> defaultItems() {
		ArrayList<StoreItem> list = new ArrayList<StoreItem>();
		list.add(new StoreItem().setTitle("iRoute").setPrice("FREE").setHandler(ADGymiRouteActivity.class));
		list.add(new StoreItem().setTitle("Baidu").setPrice("FREE").setHandler(ADGymiBaiduActivity.class));
		return list;
	}
	public static ArrayList<StoreItem> purchasedItems() {
		PreferenceHelper ph = PreferenceHelper.getInstance();
		ArrayList<StoreItem> all = defaultItems();
		ArrayList<StoreItem> list = new ArrayList<StoreItem>();
		for(StoreItem si: all) {
			if(ph.isPurchased(si.getKey())) list.add(si);
		}
		return list;
	}
	public StoreItem setTitle(String title) {
		// Null becomes an empty string, so the getters and getKey() never see null.
		if(title == null) mTitle = "";
		else mTitle = title;
		return this;
	}
	public String getTitle() {return mTitle;}
	public StoreItem setPrice(String price) {
		if(price == null) mPrice = "";
		else mPrice = price;
		return this;
	}
	public String getPrice() {return mPrice;}
	public StoreItem setHandler(Class<?> handler) {mHandler = handler; return this;}
	public Class<?> getHandler() {return mHandler;}
	/**
	 * The key is the Base64 of the UTF-8 title alone, so entries with the same title share
	 * purchase status; with the DEFAULT flag the encoded text ends in a newline.
	 */
	public String getKey() {
		byte[] data = null;
		try {
			data = mTitle.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String base64 = Base64.encodeToString(data,android.util.Base64.DEFAULT);
		return base64;
	}

}
