package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kankan android-wheel widget (served by no registry): the items a wheel shows.
 */
public interface WheelViewAdapter {
	/**
	 * Unlike the library's interface, nothing here covers the empty item or data-set observers.
	 */
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
