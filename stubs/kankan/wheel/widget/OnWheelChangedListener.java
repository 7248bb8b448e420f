package kankan.wheel.widget;

/**
 * Stand-in for the kankan android-wheel widget (served by no registry): told of each change of a
 * wheel's current item.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
