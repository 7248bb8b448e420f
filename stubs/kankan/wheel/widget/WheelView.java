package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the kankan android-wheel widget (served by no registry): shows the adapter's items
 * around the current one (the middle row); dragging moves by whole rows, a tap on a row selects
 * it, and every change of the current item is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mCyclic = false;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private float mDownY, mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		int count = viewAdapter.getItemsCount();
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(count - 1, 0);
		}
		rebuild();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		rebuild();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/** An index outside the items wraps round on a cyclic wheel and is clamped on another. */
	public void setCurrentItem(int index) {
		int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamping differs from the kankan wheel, which leaves the current item unchanged when
		// given an out-of-range index on a non-cyclic wheel.
		index = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
			rebuild();
		}
	}

	private void rebuild() {
		removeAllViews();
		int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int half = mVisibleItems / 2;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			int index = mCyclic ? ((i % count) + count) % count : i;
			boolean inRange = index >= 0 && index < count;
			View item = mViewAdapter.getItem(inRange ? index : 0, null, this);
			item.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
			item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
			addView(item);
		}
	}

	private float rowHeight() {
		return getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight()
				: (float) Math.max(getHeight(), 1) / mVisibleItems;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float row = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int rows = (int) ((mLastY - event.getY()) / row);
			if (rows != 0) {
				mLastY -= rows * row;
				setCurrentItem(mCurrentItem + rows);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getY() - mDownY) < row / 2) {
				setCurrentItem(mCurrentItem + (int) (event.getY() / row) - mVisibleItems / 2);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
