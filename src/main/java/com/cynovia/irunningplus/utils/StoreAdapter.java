/*
 * Backs a store list in which each row shows an item's title and a price button whose state comes
 * from two preference sources. Purchase status is looked up in the PreferenceHelper singleton by
 * the item's key, and a click marks the item purchased there. The button is then enabled only when
 * the Preference login key is non-empty. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.cynovia.irunningplus.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.adapi.Preference;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {
	private ArrayList<StoreItem>mItems = new ArrayList<StoreItem>();

	private Activity mContext;
	
	Preference mPref = null;
    public StoreAdapter(Activity context,ArrayList<StoreItem> items) {
		super();
		mContext = context;
		mItems = items;
		
		mPref = new Preference(mContext.getApplicationContext());
    }
	@Override
	public int getCount() {
		return mItems.size();
	}
	@Override
	public Object getItem(int position) {
		// Positions at or past the end yield null instead of throwing.
		return position<mItems.size()?mItems.get(position):null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their child views cached in the tag, so recycled rows
		// skip the lookups; the price button starts hidden on inflation.
		if(convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.layout_store_block,parent,false);
			holder = new ViewHolder();
			holder.mTextViewname = (TextView) convertView.findViewById(R.id.textView_name);
			holder.mButtonPrice = (Button)convertView.findViewById(R.id.button_price);
			holder.mButtonPrice.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
			
			holder.mTextViewname.setText(mItems.get(position).getTitle());
			
			holder.mTextViewname.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/AndaleMono.ttf")); 
			
			holder.mButtonPrice.setText(mItems.get(position).getPrice());
      	  	
			// Purchased items get the disabled, white-on-highlight purchased look.
			if(PreferenceHelper.getInstance().isPurchased(mItems.get(position).getKey())) {
				holder.mButtonPrice.setFocusable(false);
				holder.mButtonPrice.setEnabled(false);
				holder.mButtonPrice.setText(R.string.purchased);
				holder.mButtonPrice.setTextColor(0xFFFFFFFF);
				holder.mButtonPrice.setBackgroundResource(R.drawable.purchase_button_purchase_highlighted);
				
			}
			
			// The listener closes over this row's holder and position and is replaced on every
			// bind, so a recycled row always acts on the item it currently shows.
			final ViewHolder holder1 = holder;
			holder.mButtonPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The purchased look is applied at once, then the purchase is stored under the
					// item's key, so the next bind shows the row through the purchased branch
					// above.
					holder1.mButtonPrice.setFocusable(false);
					holder1.mButtonPrice.setEnabled(false);
					holder1.mButtonPrice.setText(R.string.purchased);
					holder1.mButtonPrice.setTextColor(0xFFFFFFFF);
					holder1.mButtonPrice.setBackgroundResource(R.drawable.purchase_button_purchase_highlighted);
					
					PreferenceHelper.getInstance().setPurchased(mItems.get(position).getKey());
				}
			});
			// This runs after the purchased branch, so its enabled state is the one the row ends
			// up with.
			if(mPref.getLoginKey().length() == 0)
			{
				holder.mButtonPrice.setEnabled(false);
			}
			else {
				holder.mButtonPrice.setEnabled(true);
			}
		return convertView;
		
	}private static class ViewHolder {
		public TextView mTextViewname;
		public Button mButtonPrice;
	}
}
