package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the kankan android-wheel widget (served by no registry): the numbers min..max,
 * each shown with format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An index outside 0..count-1 still yields a number here; the library's adapter returns
		// null for it.
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
