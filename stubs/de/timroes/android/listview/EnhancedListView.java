package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for de.timroes.android EnhancedListView (served by no registry): a ListView whose rows
 * are swiped away (or deleted with delete(position)) through its dismiss callback, keeping the
 * returned Undoables for undo(). No undo popup is drawn; undo() is its button.
 */
public class EnhancedListView extends ListView {

	public interface OnDismissCallback {
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	public static abstract class Undoable {
		public abstract void undo();

		public void discard() {
		}
	}

	public enum SwipeDirection {
		BOTH, START, END
	}

	public enum UndoStyle {
		SINGLE_POPUP, MULTILEVEL_POPUP, COLLAPSED_POPUP
	}

	private OnDismissCallback mDismissCallback;
	private boolean mSwipeEnabled;
	private SwipeDirection mSwipeDirection = SwipeDirection.BOTH;
	private UndoStyle mUndoStyle = UndoStyle.SINGLE_POPUP;
	private final List<Undoable> mUndoables = new ArrayList<Undoable>();
	private float mDownX;
	private int mDownPosition = INVALID_POSITION;

	public EnhancedListView(Context context) {
		super(context);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDismissCallback(OnDismissCallback dismissCallback) {
		mDismissCallback = dismissCallback;
	}

	public void enableSwipeToDismiss() {
		if (mDismissCallback == null) {
			throw new IllegalStateException("Set a dismiss callback before enabling swipe to dismiss.");
		}
		mSwipeEnabled = true;
	}

	public void disableSwipeToDismiss() {
		mSwipeEnabled = false;
	}

	public void setSwipeDirection(SwipeDirection direction) {
		mSwipeDirection = direction;
	}

	public void setUndoStyle(UndoStyle undoStyle) {
		mUndoStyle = undoStyle;
	}

	/** Dismisses the row at position, as a finished swipe does. */
	public void delete(int position) {
		if (mDismissCallback == null) {
			throw new IllegalStateException("No dismiss callback set.");
		}
		Undoable undoable = mDismissCallback.onDismiss(this, position);
		if (undoable != null) {
			// a single popup offers only the latest dismissal
			if (mUndoStyle == UndoStyle.SINGLE_POPUP) {
				discardUndo();
			}
			mUndoables.add(undoable);
		}
	}

	/** Undoes the latest dismissal still offered. */
	public void undo() {
		// Only the latest dismissal is undone whatever the undo style, and nothing is discarded
		// after a delay, unlike EnhancedListView, whose collapsed popup undoes all pending
		// dismissals together and whose popup discards them when it hides.
		if (!mUndoables.isEmpty()) {
			mUndoables.remove(mUndoables.size() - 1).undo();
		}
	}

	public void discardUndo() {
		for (Undoable undoable : mUndoables) {
			undoable.discard();
		}
		mUndoables.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSwipeEnabled) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownPosition != INVALID_POSITION) {
				float dx = ev.getX() - mDownX;
				int position = mDownPosition;
				mDownPosition = INVALID_POSITION;
				boolean allowed = mSwipeDirection == SwipeDirection.BOTH
						|| (mSwipeDirection == SwipeDirection.START ? dx < 0 : dx > 0);
				// a swipe over half the width dismisses the row
				if (allowed && Math.abs(dx) > getWidth() / 2) {
					// the list sees a cancelled touch, not a tap
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					delete(position);
					return true;
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
